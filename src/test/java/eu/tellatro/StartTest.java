package eu.tellatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.tellatro.core.Settings;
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
        assertEquals(OnBoardingActivity_.class, phone.current().getClass());
    }

    @Test
    public void userWithAStoredTokenIsLoggedInAndReachesTheScreenItsGameStateNames() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("stored" + System.nanoTime() + "@example.com", "secret1");
        new Settings(RuntimeEnvironment.getApplication()).setAuthToken("from-an-earlier-login");

        Phone phone = new Phone().launch(null);

        // A user the server has not seen has no role yet: the server's game state asks for it.
        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());
        assertNotEquals("from-an-earlier-login", new Settings(RuntimeEnvironment.getApplication()).getAuthToken());
    }
}
