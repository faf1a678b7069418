/*
 * Drives the app end to end under Robolectric through a Phone helper, tapping and typing by view
 * or label name. It then checks the screen reached and what Firebase, the stored settings and the
 * game server hold afterwards. The server is started once for the whole class, and each test makes
 * a fresh e-mail address so that accounts from different tests on that shared server do not
 * collide. Shared helpers sign up to the role screen, flip newsletter switches and read settings.
 * Another helper calls the server directly with a raw auth token, which lets a test tell a live
 * session (200) from an ended one (401).
 */
package eu.tellatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellatro.patientapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import eu.tellatro.core.Settings;
import eu.tellatro.net.RESTWebService;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.new_login.ChooseBloodGlucoseUnitActivity_;
import eu.tellatro.new_login.ChooseLocationActivity_;
import eu.tellatro.new_login.ChooseMedicalStudentLevelActivity_;
import eu.tellatro.new_login.ChooseRoleActivity_;
import eu.tellatro.new_login.ChooseUnitActivity_;
import eu.tellatro.new_login.NewLoginActivity_;
import eu.tellatro.new_login.NewRegistrationActivity_;
import eu.tellatro.new_login.NewsLetterSettingsScreenActivity_;
import eu.tellatro.new_login.PersonalizationCompletedActivity_;
import eu.tellatro.new_login.model.EmailPreferenceDTO;
import eu.tellatro.onboarding.fragment.WelcomeFragment;
import eu.tellatro.onboarding.fragment.WelcomeFragment_;
import eu.tellatro.shared.model.UserDTO;
import standin.Phone;
import standin.server.GameServer;

/**
 * The welcome screen, sign-up and personalisation, log-in, the forgotten password and log-out,
 * each reached the way a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Seven characters, so it passes the six-character minimum that sign-up requires, while "abc"
     * in the weak-password test does not.
     */
    private static final String PASSWORD = "secret1";

    /**
     * Runs before the first test; every test talks to this server, both through the app and
     * through serverGet.
     */
    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Built anew on each call. The tests use it to read the stored auth token, Firebase token,
     * practice screen id and selected tab.
     */
    private static Settings settings() {
        return new Settings(app());
    }

    private static String newEmail() {
        return "account-" + System.nanoTime() + "@example.com";
    }

    private static String text(int id) {
        return app().getString(id);
    }

    /**
     * The failure message is phone.describe(), so a failed check shows the screen actually
     * reached. The comparison is on the exact class, so a subclass of the expected activity also
     * fails.
     */
    private static void assertScreen(Phone phone, Class<?> screen) {
        assertEquals(phone.describe(), screen, phone.current().getClass());
    }

    /** Sign-up through the welcome screen's Sign up button; ends on the role choice. */
    private static Phone signUp(String email) {
        Phone phone = new Phone().launch(null);
        phone.tap("letsStartButtonView");
        // Both password fields match and the password is long enough, so the tap gets past every
        // local check and on to account creation.
        phone.type("emailEditText", email).type("passwordEditText", PASSWORD).type("passwordAgainEditText", PASSWORD);
        phone.tap("singUpButton");
        assertScreen(phone, ChooseRoleActivity_.class);
        return phone;
    }

    /** Turns a newsletter option's switch by the option's name. */
    private static void flip(Phone phone, String option) {
        ((View) phone.find(option).getParent()).findViewById(R.id.newsLetterOptionSwitch).performClick();
        // The switch is reached through the label's parent row, because the view found by the
        // option's name is the label, not the switch. settle is called after the click and before
        // the next step.
        phone.settle();
    }

    /** What the server answers a plain call with this auth token: status, then body. */
    private static String[] serverGet(String path, String authToken) throws IOException {
        URI base = URI.create(System.getProperty("tellatro.loadBalancer", "http://127.0.0.1:18080"));
        HttpURLConnection call = (HttpURLConnection) new URL(base.getScheme() + "://" + base.getHost() + ":" + base.getPort()
                + "/patient_api/" + path).openConnection();
        // The only header set is xAuthToken; an old or missing token is what lets a caller see the
        // server's refusal.
        call.setRequestProperty("xAuthToken", authToken);
        int status = call.getResponseCode();
        // HttpURLConnection throws from getInputStream for error statuses, so codes of 400 and
        // above are read from getErrorStream instead. That stream may be null, which yields an
        // empty body.
        try (InputStream in = status < 400 ? call.getInputStream() : call.getErrorStream()) {
            // Index 0 holds the status as text, which is why callers compare it with "200" or
            // "401"; index 1 holds the body.
            return new String[] {String.valueOf(status), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    // ---- the welcome screen

    @Test
    public void welcomeScreenShowsTheServersTextAndLeadsToSignUpLogInAndTheLegalPages() throws IOException {
        Phone phone = new Phone().launch(null);
        // A launch with no intent opens onboarding. Its welcome fragment is looked up by the
        // WelcomeFragment simple name as its tag, yet the instance found is the underscore
        // subclass.
        assertScreen(phone, OnBoardingActivity_.class);
        assertTrue(((FragmentActivity) phone.current()).getSupportFragmentManager()
                .findFragmentByTag(WelcomeFragment.class.getSimpleName()) instanceof WelcomeFragment_);
        // The expected text is read from the server's game.json data file, relative to the working
        // directory, so the check follows whatever text is configured there.
        String configured = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/server/data/game.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().get("welcomeScreenStaticText").getAsString();
        assertTrue(phone.describe(), phone.texts().contains(configured));

        // The legal links leave the app: each tap yields an outgoing ACTION_VIEW intent whose URL
        // comes from the string resources, and back returns to the welcome screen.
        phone.tap("thermsOfService");
        assertEquals(Intent.ACTION_VIEW, phone.outside().getAction());
        assertEquals(text(R.string.SignUp_informationText_preThermsOfService_url), phone.outside().getDataString());
        phone.back();
        phone.tap("privacyPolicy");
        assertEquals(Intent.ACTION_VIEW, phone.outside().getAction());
        assertEquals(text(R.string.SignUp_informationText_privacyPolicy_url), phone.outside().getDataString());
        phone.back();

        phone.tap("loginButtonView");
        assertScreen(phone, NewLoginActivity_.class);
        phone.back();
        assertScreen(phone, OnBoardingActivity_.class);
        phone.tap("letsStartButtonView");
        assertScreen(phone, NewRegistrationActivity_.class);
    }

    // ---- sign up, then personalise

    @Test
    public void signUpStoresTheServersTokenAndADoctorsChoicesComeBackFromTheServer() throws IOException {
        String email = newEmail();
        Phone phone = signUp(email);
        // The account now exists in Firebase under the typed address.
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // Sign-up has stored an auth token the server accepts, which the 200 from gameState
        // proves.
        String token = settings().getAuthToken();
        assertEquals("200", serverGet("gameState", token)[0]);

        phone.tap("Doctor");
        assertScreen(phone, ChooseLocationActivity_.class);
        phone.type("FirstName", "Ann").type("LastName", "Lee");
        phone.tap("CountryOfResidence").tap("Austria");
        phone.tap("nextButton");
        assertScreen(phone, ChooseBloodGlucoseUnitActivity_.class);
        // For this doctor, mmol/L leads straight to the completed screen and reads back as
        // METRIC_ENUM. The student below picks mg/dL and passes through the unit screen as well.
        phone.tap("mmol/L");
        assertScreen(phone, PersonalizationCompletedActivity_.class);
        phone.tap("completeButton");
        assertScreen(phone, NewsLetterSettingsScreenActivity_.class);
        flip(phone, "News and updates");
        flip(phone, "Offers");
        phone.tap("newsLetterSettingsSaveButton");
        // Next is what the game state names: the new account's e-mail is not verified yet.
        assertScreen(phone, MessageActivity_.class);

        // Reads the profile back through the app's REST client rather than serverGet, so the
        // parsed enums and fields can be compared directly.
        RESTWebService api = WebServerService_.getInstance_(app()).call();
        UserDTO user = api.getCurrentUser().execute().body();
        assertEquals(UserDTO.UserRole.DOCTOR, user.getUserRole());
        assertEquals("Ann", user.getFirstName());
        assertEquals("Lee", user.getLastName());
        assertEquals("Austria", user.getCounryOfResidance());
        assertEquals(UserDTO.MeasurementSystem.METRIC_ENUM, user.getMeasurementSystem());
        // The two flipped options are expected back as news off and offers on. The untouched
        // options are expected as cases on and cases-hard off.
        Map<String, Boolean> newsletter = new HashMap<>();
        for (EmailPreferenceDTO option : api.getNewsLetterSettingsScreen().execute().body().getOptions()) {
            newsletter.put(option.getId(), option.isOnByDefault());
        }
        assertEquals(Map.of("news", false, "cases", true, "cases-hard", false, "offers", true), newsletter);
    }

    @Test
    public void aStudentsUniversityLevelAndUnitsReachTheServer() throws IOException {
        Phone phone = signUp(newEmail());
        phone.tap("Medical student");
        // The country of residence and the university's country are picked separately, so they can
        // differ, as Hungary and Germany do here.
        phone.tap("CountryOfResidence").tap("Hungary");
        // The university is picked by the country it is in, then from that country's schools.
        phone.tap("University").tap("Germany").tap("Heidelberg University");
        phone.tap("nextButton");
        assertScreen(phone, ChooseMedicalStudentLevelActivity_.class);
        // button3 picks the level the server stores as "2". The raw JSON is read for it at the
        // end, since UserDTO has no level field.
        phone.tap("button3");
        assertScreen(phone, ChooseBloodGlucoseUnitActivity_.class);
        phone.tap("mg/dL");
        assertScreen(phone, ChooseUnitActivity_.class);
        // button1 picks the unit that reads back as US_CUSTOMARY_ENUM.
        phone.tap("button1");
        assertScreen(phone, PersonalizationCompletedActivity_.class);

        UserDTO user = WebServerService_.getInstance_(app()).call().getCurrentUser().execute().body();
        assertEquals(UserDTO.UserRole.STUDENT, user.getUserRole());
        assertEquals("Hungary", user.getCounryOfResidance());
        assertEquals("Heidelberg University", user.getUniversity());
        assertEquals(UserDTO.MeasurementSystem.US_CUSTOMARY_ENUM, user.getMeasurementSystem());
        JsonObject sent = JsonParser.parseString(serverGet("currentUser", settings().getAuthToken())[1]).getAsJsonObject();
        assertEquals("2", sent.get("level").getAsString());
    }

    @Test
    public void signUpRefusesAnEmptyPasswordMismatchedPasswordsAndAWeakPassword() {
        Phone phone = new Phone().launch(null);
        phone.tap("letsStartButtonView");
        // Three taps on the same screen, each fixing the last error and making a new one: first no
        // password, then passwords that differ, then "abc", which is under six characters.
        phone.type("emailEditText", newEmail()).tap("singUpButton");
        assertEquals(text(R.string.Contact_support_empty_fields_message), phone.lastToast());
        phone.type("passwordEditText", PASSWORD).type("passwordAgainEditText", PASSWORD + "x").tap("singUpButton");
        assertEquals(text(R.string.Password_not_the_same), phone.lastToast());
        phone.type("passwordEditText", "abc").type("passwordAgainEditText", "abc").tap("singUpButton");
        assertEquals(text(R.string.Weak_password_message), phone.lastToast());
        // The screen, the still-enabled button and the absent token together show that none of the
        // three attempts started a sign-up.
        assertScreen(phone, NewRegistrationActivity_.class);
        assertTrue(phone.find("singUpButton").isEnabled());
        assertNull(settings().getAuthToken());
    }

    // ---- log in

    @Test
    public void logInRefusesAnEmptyFieldAWrongPasswordAndAnUnknownUserThenFollowsTheGameState() {
        String email = newEmail();
        // The account is created straight in Firebase, not through the app, so only log-in is
        // exercised and the server has no role for it yet.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        Phone phone = new Phone().launch(null);
        phone.tap("loginButtonView");
        assertScreen(phone, NewLoginActivity_.class);

        // With only the e-mail typed, the password field is empty.
        phone.type("emailEditText", email).tap("signInButton");
        assertEquals(text(R.string.Empty_email_or_password), phone.lastToast());
        phone.type("passwordEditText", "wrong-" + PASSWORD).tap("signInButton");
        assertEquals(text(R.string.Invalid_email_or_password_message), phone.lastToast());
        // A fresh address with the right password is an account Firebase does not know.
        phone.type("emailEditText", newEmail()).type("passwordEditText", PASSWORD).tap("signInButton");
        assertEquals(text(R.string.Invalid_user_message), phone.lastToast());
        assertScreen(phone, NewLoginActivity_.class);
        assertNull(settings().getAuthToken());

        phone.type("emailEditText", email).type("passwordEditText", PASSWORD).tap("signInButton");
        // The server has no role for this account yet, so its game state asks for one.
        assertScreen(phone, RegisterRoleActivity_.class);
        assertNotNull(settings().getAuthToken());
    }

    // ---- a forgotten password

    @Test
    public void forgottenPasswordSendsTheResetEmailToTheTypedAddress() {
        String email = newEmail();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        Phone phone = new Phone().launch(null);
        phone.tap("loginButtonView");

        // The count is taken before the taps, so an unchanged count proves that the empty-email
        // tap sent no reset.
        int sent = FirebaseAuth.PASSWORD_RESETS_SENT.size();
        phone.tap("forgotPasswordText");
        assertEquals(text(R.string.Forgot_password_empty_email), phone.lastToast());
        assertEquals(sent, FirebaseAuth.PASSWORD_RESETS_SENT.size());

        phone.type("emailEditText", email).tap("forgotPasswordText");
        assertEquals(text(R.string.Forgot_password_success), phone.lastToast());
        // The newest recorded reset must be for the typed address.
        assertEquals(email, FirebaseAuth.PASSWORD_RESETS_SENT.get(FirebaseAuth.PASSWORD_RESETS_SENT.size() - 1));
        assertScreen(phone, NewLoginActivity_.class);
    }

    // ---- log out

    /** A signed-up user through the game state's screens (role, details skipped, consent) to the home screen. */
    private static Phone homeScreenUser(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        // Marked verified so the game state does not stop at the unverified-e-mail message, as it
        // does after sign-up in the earlier test.
        FirebaseAuth.markEmailVerified(email);
        Phone phone = new Phone().launch(null);
        phone.tap("loginButtonView");
        phone.type("emailEditText", email).type("passwordEditText", PASSWORD).tap("signInButton");
        phone.tap("Physician").tap("skipButton").tap("saveButton");
        assertScreen(phone, MainActivity_.class);
        return phone;
    }

    private static void assertLoggedOut(Phone phone, String oldToken) throws IOException {
        assertScreen(phone, OnBoardingActivity_.class);
        assertNull(settings().getAuthToken());
        // The Firebase token is cleared along with the auth token.
        assertNull(settings().getFirebaseToken());
        assertEquals("main", settings().getPracticeScreenId()); // cleared: the default again
        assertEquals(0, settings().getSelectedTab());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The server has ended the session: the old token no longer opens it.
        assertEquals("401", serverGet("gameState", oldToken)[0]);
    }

    @Test
    public void logOutEndsTheSessionOnlyOnceTheServerHasAndByTheLogoutGameState() throws IOException {
        String email = newEmail();
        Phone phone = homeScreenUser(email);
        // Kept so that, after log-out, the old token can be shown to give 401.
        String token = settings().getAuthToken();

        phone.menu("settings");
        assertScreen(phone, SettingsActivity_.class);
        phone.tap("Log out");
        assertTrue(phone.describe(), phone.texts().contains(text(R.string.Log_out_dialog_message)));
        // The next call to the logout endpoint fails once with status 500, so the first Yes meets
        // a server error.
        GameServer.failNext("/patient_api/logout", 1, 500);
        phone.tap("Yes");
        // The server did not log out: the user stays signed in, with the server's error in front.
        assertScreen(phone, SettingsActivity_.class);
        assertEquals(token, settings().getAuthToken());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // Retry repeats the log-out, and this time the server accepts it.
        phone.tap("Retry");
        assertLoggedOut(phone, token);

        // Logged in again; the server's LOGOUT game state logs this phone out the same way.
        phone.tap("loginButtonView");
        phone.type("emailEditText", email).type("passwordEditText", PASSWORD).tap("signInButton");
        assertScreen(phone, MainActivity_.class);
        // Re-read because the new log-in stores a new token; the previous one already gives 401.
        token = settings().getAuthToken();
        // No confirmation is tapped on this path. assertLoggedOut checks the same cleared
        // settings, signed-out Firebase user and 401 for the new token.
        phone.menu("settings").tap("Log out on every device");
        assertLoggedOut(phone, token);
    }
}
