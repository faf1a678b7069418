/*
 * Robolectric tests drive the app through a Phone helper against a game server that is started
 * once for the class. Each test begins with home(), which creates a verified account, logs in
 * through the app's own screens and passes the role, details and consent screens to reach
 * MainActivity. The checks then read the current activity class, the action bar title, the
 * ViewPager's selected item, the extras of the intent that opened PracticeActivity, and how many
 * lines were logged under the Analytics tag.
 */
package eu.tellatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.Phone;
import standin.server.GameServer;

/** The home screen, choosing what to practise, taking a challenge. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Runs before any test in the class, so every test talks to the same running server and keeps
     * its own data apart through a unique account.
     */
    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    /**
     * A new player on the home screen: an account that exists and whose e-mail is verified, logged
     * in through the app, then the role, the skipped details and the saved consent the server asks
     * for before the main screen.
     */
    private static Phone home() {
        // The nanoTime suffix gives each call a new address, so tests never meet an account or
        // server state left by another test.
        String email = "home" + System.nanoTime() + "@b.cd";
        // Creating a user in FirebaseAuth also signs it in; the sign-out that follows makes the
        // app go through its own login screen instead of finding a current user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123");
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.markEmailVerified(email);
        // The taps follow the order in which the screens appear: login, then role, then the
        // skipped details, then consent.
        Phone phone = new Phone().launch(null)
                .tap("loginButtonView").type("emailEditText", email).type("passwordEditText", "secret123").tap("signInButton")
                .tap("Physician").tap("skipButton").tap("saveButton");
        // phone.describe() is the failure message, so a run that ends on another screen reports
        // what that screen showed.
        assertEquals(phone.describe(), MainActivity_.class, phone.current().getClass());
        return phone;
    }

    private static String title(Phone phone) {
        // String.valueOf turns a null title into the text "null" rather than throwing, so a
        // missing title fails the equality check instead of crashing the test.
        return String.valueOf(((AppCompatActivity) phone.current()).getSupportActionBar().getTitle());
    }

    private static int tab(Phone phone) {
        // Reads MainActivity's viewPager field directly; the cast throws when the current screen
        // is anything else, so call this only on the home screen.
        return ((MainActivity) phone.current()).viewPager.getCurrentItem();
    }

    private static long logged(String event) {
        // The space after the event name makes the match exact, so an event whose name merely
        // starts with the same word is not counted.
        return ShadowLog.getLogsForTag("Analytics").stream().filter(log -> log.msg.startsWith(event + " ")).count();
    }

    /**
     * The -1 defaults mean a missing extra fails the check, since every expected value passed in
     * is 0 or more.
     */
    private static void assertMeets(Phone phone, int specialization, int mode) {
        Activity practice = phone.current();
        assertEquals(phone.describe(), PracticeActivity_.class, practice.getClass());
        Intent intent = practice.getIntent();
        assertEquals(specialization, intent.getIntExtra("specialization", -1));
        assertEquals(mode, intent.getIntExtra("specializationMode", -1));
        assertTrue(phone.texts().contains("Meet your patient"));
    }

    @Test
    public void usesTheHomeScreen() {
        Phone phone = home();
        assertEquals("Practice", title(phone));
        assertTrue(phone.texts().contains("Cardiology"));
        // Exactly one line: the first open of the home screen is logged once for the new player.
        assertEquals(1, logged("main_screen_first_open"));

        phone.tap("challenges");
        assertEquals(1, tab(phone));
        assertEquals("Challenges", title(phone));
        phone.tap("reports");
        // Tab indices follow the pager order, not the tap order: challenges is 1, profile is 2 and
        // reports is 3.
        assertEquals(3, tab(phone));
        phone.tap("profile");
        assertEquals(2, tab(phone));

        phone.menu("settings");
        assertEquals(SettingsActivity_.class, phone.current().getClass());
        assertEquals("settings", phone.current().getIntent().getStringExtra("id"));
        phone.back();
        // Leaving the settings sets the saved tab back to practice, which the refresh on resume
        // selects; that refresh finds the event acknowledged and does not log it again.
        assertEquals(MainActivity_.class, phone.current().getClass());
        assertEquals(0, tab(phone));
        assertEquals("Practice", title(phone));
        assertEquals(1, logged("main_screen_first_open"));

        // The timed refresh keeps the tab that the user chose.
        phone.tap("Got it").tap("profile");
        // idleFor advances the main looper's clock by five minutes so that delayed work posted to
        // it, such as the timed refresh, runs now; settle then handles what that work started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        phone.settle();
        assertEquals(2, tab(phone));
    }

    @Test
    public void choosesWhatToPractise() {
        Phone phone = home();
        // A locked specialisation refuses with its lock text and opens nothing.
        phone.tap("Emergency medicine");
        // The locked specialisation only shows a toast, so the assertion on the current class
        // proves that nothing was opened.
        assertEquals("Reach the Resident rank (250 XP) to unlock.", phone.lastToast());
        assertEquals(MainActivity_.class, phone.current().getClass());

        phone.scroll().tap("Internal medicine");
        assertEquals("Internal medicine", title(phone));
        assertTrue(phone.texts().contains("Heart and lungs"));
        assertFalse(phone.texts().contains("Emergency medicine"));

        phone.tap("Pulmonology");
        // Pulmonology opens the practice screen with specialization 2 and specializationMode 0.
        assertMeets(phone, 2, 0);
    }

    @Test
    public void takesAChallenge() {
        Phone phone = home().tap("challenges").scroll().tap("Fever clinic");
        assertEquals(ConfirmationActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().contains("Read the clinic's rules before you start."));

        phone.tap("Clinic rules");
        assertEquals(WebViewActivity_.class, phone.current().getClass());
        WebView page = phone.current().findViewById(com.tellatro.patientapp.R.id.webView);
        // Only the end of the URL is checked, so the test does not depend on the host the WebView
        // is given.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/challenges/fever-clinic"));

        phone.back().tap("Start");
        // The same specialization 2 as Pulmonology, but the challenge starts it with
        // specializationMode 3.
        assertMeets(phone, 2, 3);
    }

    @Test
    public void challengeDialogsAndInvitation() {
        Phone phone = home().tap("challenges");
        phone.tap("Breathless");
        assertTrue(phone.texts().contains("Reach the Intern rank (100 XP) to unlock this challenge."));
        phone.tap("Back");
        assertEquals(MainActivity_.class, phone.current().getClass());
        // Back closes the lock dialog, so its text is gone from the screen.
        assertFalse(phone.texts().contains("Reach the Intern rank (100 XP) to unlock this challenge."));

        phone.tap("Heart sprint");
        assertTrue(phone.texts().contains("Only the diagnosis counts for the bonus. Good luck!"));
        phone.tap("Back");
        assertEquals(MainActivity_.class, phone.current().getClass());

        phone.scroll().tap("Fever clinic").tap("Not now");
        assertEquals(MainActivity_.class, phone.current().getClass());

        // Tapping the subtitle of the challenges header opens the invitation screen.
        phone.tap("challengeHeaderSubTitleTextView");
        assertEquals(InviteFriendsActivity_.class, phone.current().getClass());
        phone.back();

        phone.tap("Heart sprint").tap("Start");
        // Heart sprint opens the practice screen with specialization 1 and mode 1.
        assertMeets(phone, 1, 1);
    }

    @Test
    public void tabAndPracticeScreenOutliveARestart() {
        Phone phone = home().scroll().tap("Internal medicine").tap("challenges");
        // Leaving the app and starting it again opens the saved tab and the practice screen chosen.
        phone.back().launch(null);
        assertEquals(phone.describe(), MainActivity_.class, phone.current().getClass());
        assertEquals(1, tab(phone));
        // Back on the practice tab, the server's tip about specialisations shows first.
        phone.tap("practice").tap("Got it");
        assertEquals("Internal medicine", title(phone));
        phone.scroll().tap("All fields");
        assertEquals("Practice", title(phone));
        assertTrue(phone.texts().contains("Emergency medicine"));
    }
}
