/*
 * Drives the app under Robolectric through `Phone` against a game server started once for the
 * class, covering sign-in, re-authentication, e-mail verification, role and details, and the
 * privacy consent. Each test first creates a fresh account with a unique address and stores an
 * auth token in `Settings`, so that launching the app goes to the server's game state. The helpers
 * chain: `atTheVerification` builds on a launch, and `atTheMainScreen` builds on
 * `atTheVerification`. Results are checked on screen and also on the server, through `read` with
 * whatever token the app holds at that moment.
 */
package eu.tellatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Checkable;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellatro.patientapp.AuthenticationActivity_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import eu.tellatro.core.Settings;
import standin.Phone;
import standin.server.GameServer;

/**
 * Signing in from the settings, re-authenticating, verifying the e-mail address, giving role and
 * details, and the privacy consent.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAndProfileSetupJobsTest {
    /**
     * The same password is used for every account made here, so later sign-ins and
     * re-authentications type this value; changing it changes what "the old password" means in the
     * re-authentication test.
     */
    private static final String PASSWORD = "secret1";

    /**
     * The server must be up before the first test, because both the launched app and `read` call
     * it.
     */
    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    /** A Firebase account the server has not seen, signed in on this phone after an earlier login: opening the app asks for the role. */
    private static String accountWithoutRole() {
        // `nanoTime` keeps each address unique, so tests in one run never reuse an account another
        // test created.
        String email = "user" + System.nanoTime() + "@example.org";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        // A stored token makes the app start as a logged-in user and ask the server where to go,
        // instead of opening a sign-in screen.
        new Settings(RuntimeEnvironment.getApplication()).setAuthToken("from-an-earlier-login");
        return email;
    }

    /** Opens the app and skips the role and the details: the e-mail verification is next. */
    private static Phone atTheVerification() {
        Phone phone = new Phone().launch(null);
        // `largeButton` picks "none of the above" and `skipButton` skips its details, so a user
        // reaching the verification this way has role `"3"`.
        phone.tap("largeButton").tap("skipButton");
        // Asserting inside the helper makes a broken step fail here, not as a confusing mismatch
        // later in the test.
        assertEquals(MessageActivity_.class, phone.current().getClass());
        return phone;
    }

    /** From the verification: skipping it opens the privacy consent, and accepting it all the main screen. */
    private static Phone atTheMainScreen() {
        // Skipping the verification opens the consent, and "Accept all" saves it, which leads on
        // to the main screen.
        Phone phone = atTheVerification().tap("Skip").tap("Accept all");
        assertEquals(MainActivity_.class, phone.current().getClass());
        return phone;
    }

    /** What the server answers the app's current token for GET /patient_api/NAME. */
    private static JsonObject read(String name) throws IOException {
        // The system property overrides the server address; without it the local default is used.
        URL url = new URL(System.getProperty("tellatro.loadBalancer", "http://127.0.0.1:18080") + "/patient_api/" + name);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The token is read from `Settings` when the request is made, so it is the one the app
        // stored after its own login.
        connection.setRequestProperty("xAuthToken", new Settings(RuntimeEnvironment.getApplication()).getAuthToken());
        try (InputStream in = connection.getInputStream()) {
            // The reply must be a JSON object. A non-success status makes `getInputStream` throw
            // `IOException` before parsing.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The selected index of each element of the privacy consent, as the server keeps it. */
    private static String savedConsent() throws IOException {
        // Indices are appended group by group, then element by element. For example, three
        // elements with indices 1, 0 and 2 give `"102"`.
        StringBuilder selections = new StringBuilder();
        for (com.google.gson.JsonElement group : read("consentScreen?id=privacy").getAsJsonArray("elementGroups")) {
            JsonArray elements = group.getAsJsonObject().getAsJsonArray("elements");
            for (com.google.gson.JsonElement element : elements) {
                selections.append(element.getAsJsonObject().get("selectedIndex").getAsInt());
            }
        }
        return selections.toString();
    }

    // ---- role and detailed information

    @Test
    public void roleAndDetailsPickedOnTheFormReachTheServerAndTheNextStateFollows() throws IOException {
        // The returned address is not needed; only a signed-in account without a role matters
        // here.
        accountWithoutRole();
        Phone phone = new Phone().launch(null);
        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());

        phone.tap("Physician");
        phone.tap("Country of residence").tap("Hungary");
        phone.tap("Specialization").tap("Cardiology");
        // A university is chosen through its country first, then by name.
        phone.tap("University").tap("Hungary").tap("University of Szeged");
        // The year is typed into the picker's input field and then confirmed with
        // `timePickerButton`.
        phone.tap("Year of graduation").type("numberpicker_input", "2015").tap("timePickerButton");
        phone.type("Health care institution (optional)", "Heart Centre");
        phone.tap("saveButton");

        // The next state: the e-mail verification.
        assertEquals(MessageActivity_.class, phone.current().getClass());
        // Read after the save, so each field below reflects what the form sent; Physician is
        // stored as role `"1"`.
        JsonObject user = read("currentUser");
        assertEquals("1", user.get("userRole").getAsString());
        assertEquals("Hungary", user.get("counryOfResidance").getAsString());
        assertEquals("Cardiology", user.get("specialization").getAsString());
        assertEquals("University of Szeged", user.get("university").getAsString());
        assertEquals(2015, user.get("gradYear").getAsInt());
        assertEquals("Heart Centre", user.get("institution").getAsString());
    }

    @Test
    public void backCannotLeaveTheRoleAndSkippingBothScreensGivesNoneOfTheAbove() throws IOException {
        accountWithoutRole();
        Phone phone = new Phone().launch(null);
        // Back on the role screen does not close it: the role list is still shown.
        phone.back();
        assertTrue(phone.texts().contains("Physician"));

        phone.tap("largeButton");
        // The details of "none of the above".
        assertTrue(phone.find("Profession") != null && phone.find("Why are you interested in this app?") != null);
        phone.tap("skipButton");

        assertEquals(MessageActivity_.class, phone.current().getClass());
        // Skipping both the role and its details still saves a role, `"3"`.
        assertEquals("3", read("currentUser").get("userRole").getAsString());
    }

    // ---- privacy consent

    @Test
    public void consentSavedFromTheGameStateComesBackInTheSettingsWhereAcceptAllAndBackSaveIt() throws IOException {
        accountWithoutRole();
        Phone phone = atTheVerification().tap("Skip");
        assertEquals(ConsentActivity_.class, phone.current().getClass());
        // Opened by the game state, the consent cannot be left without saving it.
        phone.back();
        assertEquals(ConsentActivity_.class, phone.current().getClass());

        // These two changes plus the default third element give the `"000"` checked after saving.
        phone.tap("switchButton#1");                 // usage statistics: off
        phone.tap("selectorSpinner").tap("Never");    // e-mails: never
        phone.tap("Save");
        assertEquals(MainActivity_.class, phone.current().getClass());
        // Three elements, each saved with index 0.
        assertEquals("000", savedConsent());

        phone.menu("settings").tap("Privacy settings");
        // Reopened from the settings, the screen shows the saved choices rather than defaults.
        assertFalse(((Checkable) phone.find("switchButton#1")).isChecked());
        assertTrue(phone.texts().contains("Never"));
        phone.tap("Accept all");
        assertEquals(MainActivity_.class, phone.current().getClass());
        // "Accept all" sets the two switches to 1 and the e-mail selector to index 2.
        assertEquals("112", savedConsent());

        // Unlike the game-state consent, this one can be left with back, and leaving it saves:
        // turning the second switch off turns `"112"` into `"102"`.
        phone.menu("settings").tap("Privacy settings").tap("switchButton#2").back();
        assertEquals(MainActivity_.class, phone.current().getClass());
        assertEquals("102", savedConsent());
    }

    @Test
    public void aLinkInTheConsentTextShowsItsWordsAndOpensItsAddress() {
        accountWithoutRole();
        Phone phone = atTheVerification().tap("Skip");
        TextView footer = (TextView) phone.find("consentFooterText");
        assertEquals("We never sell your data. Read our privacy policy.", footer.getText().toString());

        Spanned text = (Spanned) footer.getText();
        // Only the first clickable span is checked; it must cover exactly the words "privacy
        // policy".
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("privacy policy", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Calling `onClick` on the span acts as a tap on those words; `settle` lets the resulting
        // view intent be recorded before `outside()` reads it.
        links[0].onClick(footer);
        phone.settle();
        assertEquals(Intent.ACTION_VIEW, phone.outside().getAction());
        assertEquals("https://example.org/privacy", phone.outside().getDataString());
    }

    // ---- verify the e-mail address

    @Test
    public void theAddressVerifiedThroughTheEmailLinkLetsTheUserOn() {
        String email = accountWithoutRole();
        Phone phone = atTheVerification();
        assertTrue(phone.texts().contains(email));

        // The address is verified on the account's side, but the app only learns of it when the
        // user taps the button.
        FirebaseAuth.markEmailVerified(email);
        phone.tap("I have verified it");

        // The next state: the privacy consent.
        assertEquals(ConsentActivity_.class, phone.current().getClass());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
    }

    @Test
    public void unverifiedTheUserStaysAfterTwoResendsSupportOpensAndSkipGoesOn() {
        accountWithoutRole();
        Phone phone = atTheVerification();

        // While still unverified, this tap leaves the user on the verification screen.
        phone.tap("I have verified it");
        assertEquals(MessageActivity_.class, phone.current().getClass());

        phone.tap("secondButton");
        assertEquals("Verification e-mail sent.", phone.lastToast());
        // After two resends, the third press of the same button opens support instead of sending
        // again.
        phone.tap("secondButton").tap("secondButton");
        assertEquals(ContactSupportActivity_.class, phone.current().getClass());
        phone.back();
        assertEquals(MessageActivity_.class, phone.current().getClass());

        phone.tap("Skip");
        assertEquals(ConsentActivity_.class, phone.current().getClass());
    }

    @Test
    public void aNewAddressIsToBeVerifiedAgainAndSkippingThenOpensTheProfileOverTheMainScreen() {
        accountWithoutRole();
        String newEmail = "moved" + System.nanoTime() + "@example.org";
        Phone phone = atTheMainScreen().menu("settings").tap("Edit profile");
        // The changed address is unverified, so closing and relaunching the app brings the
        // verification back, showing the new address.
        phone.tap("changeEmailAddressButton").type("editEmailAddress", newEmail).tap("Confirm");
        phone.close();

        phone.launch(null);
        assertEquals(MessageActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().contains(newEmail));
        phone.tap("Skip");

        // Skipping now returns to the profile screen that was open, with the main screen still
        // below it.
        assertEquals(EditProfileActivity_.class, phone.current().getClass());
        phone.back();
        assertEquals(MainActivity_.class, phone.current().getClass());
    }

    // ---- re-authenticate

    @Test
    public void afterAPasswordChangeElsewhereTheAppAsksForTheNewPassword() {
        String email = accountWithoutRole();
        Phone phone = new Phone().launch(null);
        // The password changes after the app has started; closing and relaunching makes the app
        // face the stale sign-in.
        FirebaseAuth.changePassword(email, "secret2");
        phone.close();

        phone.launch(null);
        assertEquals(AuthenticationActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().contains("Your password was changed. Please log in again."));
        // The e-mail field is disabled, so only the password can be entered.
        assertFalse(phone.find("titleTextView").isEnabled());

        phone.type("password", PASSWORD).tap("signInButton");
        // The old password is refused; only the new one gets past this screen, and the game state
        // then asks for the role.
        assertEquals("Invalid e-mail or password.", phone.lastToast());
        phone.type("password", "secret2").tap("signInButton");

        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());
    }

    @Test
    public void changingTheEmailLongAfterSignInAsksForThePasswordFirstAndThenChangesIt() {
        accountWithoutRole();
        String newEmail = "moved" + System.nanoTime() + "@example.org";
        Phone phone = atTheMainScreen().menu("settings").tap("Edit profile");
        // Six minutes later the sign-in is no longer recent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));

        // The first attempt after the delay needs a fresh log-in. Backing out of it cancels the
        // change and returns to the profile with a toast.
        phone.tap("changeEmailAddressButton").type("editEmailAddress", newEmail).tap("Confirm");
        assertEquals(AuthenticationActivity_.class, phone.current().getClass());
        phone.back();
        assertEquals(EditProfileActivity_.class, phone.current().getClass());
        assertEquals("Log-in cancelled.", phone.lastToast());

        phone.tap("changeEmailAddressButton").type("editEmailAddress", newEmail).tap("Confirm");
        assertTrue(phone.texts().contains("Please log in again to continue."));
        // After re-entering the password, the pending change goes through without the user
        // confirming it again.
        phone.type("password", PASSWORD).tap("signInButton");

        assertEquals(EditProfileActivity_.class, phone.current().getClass());
        assertEquals("Your e-mail address was changed.", phone.lastToast());
        assertEquals(newEmail, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    // ---- sign in

    /** A guest of an earlier version of the app, signed in anonymously with a stored login: the server asks them to sign in. */
    private static Phone guestAtTheSignIn() {
        // An anonymous user with a stored token is sent straight to the sign-in screen by the
        // server.
        FirebaseAuth.getInstance().signInAnonymously();
        new Settings(RuntimeEnvironment.getApplication()).setAuthToken("from-an-earlier-login");
        Phone phone = new Phone().launch(null);
        assertEquals(AuthenticationActivity_.class, phone.current().getClass());
        return phone;
    }

    @Test
    public void aGuestAskedToSignInSignsUpAndKeepsTheGuestsAccount() {
        Phone phone = guestAtTheSignIn();
        // The guest's ID is kept so the test can show that signing up adds an e-mail to this same
        // account instead of replacing it.
        String guest = FirebaseAuth.getInstance().getUid();
        String email = "guest" + System.nanoTime() + "@example.org";
        // Back does not leave this sign-in screen.
        phone.back();
        assertEquals(AuthenticationActivity_.class, phone.current().getClass());

        phone.type("titleTextView", email).type("password", PASSWORD).tap("signUpButton");

        // The account the guest played with, now with an e-mail: the server asks for the role.
        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());
        assertEquals(guest, FirebaseAuth.getInstance().getUid());
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void aGuestIsWarnedBeforeSigningInToAnotherAccountAndMaySkip() {
        String other = accountWithoutRole();
        Phone phone = guestAtTheSignIn();
        phone.type("titleTextView", other).type("password", PASSWORD).tap("signInButton");
        // Signing in to an existing account from a guest asks first; Cancel keeps the guest signed
        // in.
        assertTrue(phone.texts().contains("This account is already in use. Log in with it instead?"));
        phone.tap("Cancel");
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        // The typed address and password are still in the fields, so tapping again and confirming
        // signs in to the other account.
        phone.tap("signInButton").tap("Log in");
        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());
        assertEquals(other, FirebaseAuth.getInstance().getCurrentUser().getEmail());

        phone.close();
        // A new anonymous guest, this time skipping the sign-in, goes on to the role as the guest.
        phone = guestAtTheSignIn().tap("skipButton");
        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    @Test
    public void aGuestSigningUpWithAnAddressInUseIsOfferedTheOtherAccount() {
        String other = accountWithoutRole();
        Phone phone = guestAtTheSignIn();
        // Signing up, rather than signing in, with an address already in use offers a merge
        // instead; Yes leaves the other account signed in.
        phone.type("titleTextView", other).type("password", PASSWORD).tap("signUpButton");
        assertTrue(phone.texts().contains("This sign-in belongs to another account. Merge the accounts?"));

        phone.tap("Yes");
        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());
        assertEquals(other, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    /** Two accounts on the phone, the second signed in and at the main screen; the settings' log-in screen is open. */
    private static Phone atTheSignInWithAnotherAccount(String other) {
        // The account created last is the one signed in when the app launches, and it is walked to
        // the main screen before the settings' log-in screen opens.
        Phone phone = atTheMainScreen().menu("settings").tap("Log in with another account");
        assertEquals(AuthenticationActivity_.class, phone.current().getClass());
        return phone;
    }

    @Test
    public void anotherAccountSignedInFromTheSettingsGoesOnWhereItsGameStateSays() throws IOException {
        String other = accountWithoutRole();
        // Created after `other`, so this account, not `other`, is the one signed in at launch.
        accountWithoutRole();
        Phone phone = atTheSignInWithAnotherAccount(other);

        phone.type("titleTextView", other).type("password", PASSWORD).tap("signInButton");

        // The other account has no role yet.
        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());
        assertEquals(other, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The server's user record has no `userRole` field until a role is saved.
        assertFalse(read("currentUser").has("userRole"));
    }

    @Test
    public void theSignInRefusesEmptyFieldsAWrongPasswordAndASecondAddressAndBackLeavesIt() {
        String other = accountWithoutRole();
        String me = accountWithoutRole();
        Phone phone = atTheSignInWithAnotherAccount(other);

        // Checks run in order: empty fields, a wrong password, a password reset for the typed
        // address, then a sign-up that would add a second address.
        phone.tap("signInButton");
        assertEquals("Enter e-mail and password.", phone.lastToast());
        phone.type("titleTextView", other).type("password", "wrong1").tap("signInButton");
        assertEquals("Invalid e-mail or password.", phone.lastToast());
        phone.tap("forgotPasswordText");
        assertEquals("Password reset e-mail sent.", phone.lastToast());
        // A signed-in account has its e-mail already: a second one cannot be added to it.
        phone.type("titleTextView", "new" + System.nanoTime() + "@example.org").type("password", PASSWORD).tap("signUpButton");
        assertEquals("User has already been linked to the given provider.", phone.lastToast());
        // None of the refused attempts changed the signed-in account.
        assertEquals(me, FirebaseAuth.getInstance().getCurrentUser().getEmail());

        phone.back();
        // Opened from the settings, this screen returns there on back.
        assertEquals(SettingsActivity_.class, phone.current().getClass());
    }
}
