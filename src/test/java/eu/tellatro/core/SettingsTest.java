/*
 * Checks that Settings keeps what it writes where a second instance on the same context reads it
 * back, for the auth token and a tool-tip flag.
 */
package eu.tellatro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void keepsValuesInTheAppPreferencesAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = new Settings(context);
        // Robolectric gives each test a new application, so no token is stored yet.
        assertNull(settings.getAuthToken());
        assertTrue(settings.setAuthToken("token-1"));
        settings.saveToolTip("practice_tip", true);

        Settings again = new Settings(context);
        assertEquals("token-1", again.getAuthToken());
        assertTrue(again.toolTipShouldBeShowed("practice_tip"));
        // A key never saved reads as false.
        assertFalse(again.toolTipShouldBeShowed("never_saved"));
    }
}
