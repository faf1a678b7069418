/*
 * Drives one onboarding activity through its lifecycle with Robolectric's controller and checks
 * that it counts as active and is registered on the default EventBus only between start and stop.
 */
package eu.tellatro.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import eu.tellatro.OnBoardingActivity_;
import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {

    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    @Test
    public void activitiesReceiveEventsOnlyWhileStarted() {
        // setup() runs create, start, postCreate, resume and visible in turn.
        ActivityController<OnBoardingActivity_> controller = Robolectric.buildActivity(OnBoardingActivity_.class).setup();
        OnBoardingActivity_ activity = controller.get();
        assertTrue(activity.isActive());
        assertTrue(EventBus.getDefault().isRegistered(activity));

        controller.pause().stop();
        assertFalse(activity.isActive());
        assertFalse(EventBus.getDefault().isRegistered(activity));

        // restart runs onRestart and onStart, so registration is expected back without a resume.
        controller.restart();
        assertTrue(EventBus.getDefault().isRegistered(activity));
        // The full teardown leaves no subscriber on the default bus for later tests.
        controller.pause().stop().destroy();
    }
}
