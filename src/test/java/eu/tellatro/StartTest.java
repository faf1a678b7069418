/*
 * Runs the app end to end under Robolectric: a first launch, a launch with an auth token stored
 * from before, and an image pack whose download fails. Each test builds a new Phone, which closes
 * the screens of the Phone before it and clears the app's static singletons, so a test does not
 * meet state left by another.
 */
package eu.tellatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import eu.tellatro.core.Settings;
import eu.tellatro.db.AssetManager_;
import eu.tellatro.shared.model.ImageAsset;
import standin.Phone;
import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before any test of this class; the launches below reach the server for the user's game
     * state.
     */
    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    @Test
    public void newUserReachesTheWelcomeScreen() {
        // launch(null) starts the manifest's launcher activity with no link and settles, so
        // current() is the screen the app rests on.
        Phone phone = new Phone().launch(null);
        assertEquals(OnBoardingActivity_.class, phone.current().getClass());
    }

    @Test
    public void userWithAStoredTokenIsLoggedInAndReachesTheScreenItsGameStateNames() {
        // nanoTime makes the address new on each run, so the account created here was not made by
        // an earlier one.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("stored" + System.nanoTime() + "@example.com", "secret1");
        new Settings(RuntimeEnvironment.getApplication()).setAuthToken("from-an-earlier-login");

        Phone phone = new Phone().launch(null);

        // A user the server has not seen has no role yet: the server's game state asks for it.
        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());
        // The launch logged in again and stored a new token in place of the old one.
        assertNotEquals("from-an-earlier-login", new Settings(RuntimeEnvironment.getApplication()).getAuthToken());
    }

    @Test
    public void anImagePackThatFailsToDownloadKeepsThePackBeforeAndIsTriedAgain() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // A file where the earlier pack version's icon sits, to show it outlives the failed
        // download.
        File before = new File(app.getFilesDir(), "image_asset/icChallenge/icons_v1/xhdpi/icChallenge.png");
        // mkdirs and createNewFile both return true only when the directories and file did not
        // exist, so this also checks the files directory started without them.
        assertTrue(before.getParentFile().mkdirs() && before.createNewFile());
        String missing = System.getProperty("tellatro.loadBalancer") + "/packs/icons_v2.zip";
        ImageAsset pack = new Gson().fromJson("{\"name\": \"icChallenge\", \"url\": \"" + missing + "\"}", ImageAsset.class);

        AssetManager_.getInstance_(app).fetchImageAsset(pack, app);

        assertTrue(before.exists());
        // No URL is stored for the pack after the failure, so a later fetch sees it as not yet
        // loaded and tries again.
        assertNull(new Settings(app).getImageAssetUrl("icChallenge"));
    }
}
