package eu.tellatro;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    @Test
    public void newUserReachesTheWelcomeScreen() {
        Phone phone = new Phone().launch(null);
        System.out.println(phone.describe());
        assertEquals(OnBoardingActivity_.class, phone.current().getClass());
    }
}
