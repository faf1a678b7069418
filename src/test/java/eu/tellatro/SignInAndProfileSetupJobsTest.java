package eu.tellatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import eu.tellatro.core.Settings;
import standin.Phone;
import standin.server.GameServer;

/**
 * Jobs 9, 11, 12, 13 and 14: signing in from the settings, re-authenticating, verifying the
 * e-mail address, giving role and details, and the privacy consent.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAndProfileSetupJobsTest {
    private static final String PASSWORD = "secret1";

    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    /** A Firebase account the server has not seen, signed in on this phone after an earlier login: opening the app asks for the role. */
    private static String accountWithoutRole() {
        String email = "user" + System.nanoTime() + "@example.org";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        new Settings(RuntimeEnvironment.getApplication()).setAuthToken("from-an-earlier-login");
        return email;
    }

    /** Opens the app, skips the role and the details and accepts all of the consent: the e-mail verification is next. */
    private static Phone atTheVerification() {
        Phone phone = new Phone().launch(null);
        phone.tap("largeButton").tap("skipButton").tap("Accept all");
        assertEquals(MessageActivity_.class, phone.current().getClass());
        return phone;
    }

    /** From the verification: skipping it opens the main screen with the profile on top; back shows the main screen. */
    private static Phone atTheMainScreen() {
        Phone phone = atTheVerification().tap("thirdButton").back();
        assertEquals(MainActivity_.class, phone.current().getClass());
        return phone;
    }

    /** What the server answers the app's current token for GET /patient_api/NAME. */
    private static JsonObject read(String name) throws IOException {
        URL url = new URL(System.getProperty("tellatro.loadBalancer", "http://127.0.0.1:18080") + "/patient_api/" + name);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("xAuthToken", new Settings(RuntimeEnvironment.getApplication()).getAuthToken());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The selected index of each element of the privacy consent, as the server keeps it. */
    private static String savedConsent() throws IOException {
        StringBuilder selections = new StringBuilder();
        for (com.google.gson.JsonElement group : read("consentScreen?id=privacy").getAsJsonArray("elementGroups")) {
            JsonArray elements = group.getAsJsonObject().getAsJsonArray("elements");
            for (com.google.gson.JsonElement element : elements) {
                selections.append(element.getAsJsonObject().get("selectedIndex").getAsInt());
            }
        }
        return selections.toString();
    }

    // ---- job 13: role and detailed information

    // ---- job 14: privacy consent

    // ---- job 12: verify the e-mail address

    // ---- job 11: re-authenticate

    @Test
    public void afterAPasswordChangeElsewhereTheAppAsksForTheNewPassword() {
        String email = accountWithoutRole();
        Phone phone = new Phone().launch(null);
        FirebaseAuth.changePassword(email, "secret2");
        phone.close();

        phone.launch(null);
        assertEquals(AuthenticationActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().contains("Your password was changed. Please log in again."));
        assertFalse(phone.find("titleTextView").isEnabled());

        phone.type("password", PASSWORD).tap("signInButton");
        assertEquals("Invalid e-mail or password.", phone.lastToast());
        phone.type("password", "secret2").tap("signInButton");

        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());
    }

    // ---- job 9: sign in

    /** A guest of an earlier version of the app, signed in anonymously with a stored login: the server asks them to sign in. */
    private static Phone guestAtTheSignIn() {
        FirebaseAuth.getInstance().signInAnonymously();
        new Settings(RuntimeEnvironment.getApplication()).setAuthToken("from-an-earlier-login");
        Phone phone = new Phone().launch(null);
        assertEquals(AuthenticationActivity_.class, phone.current().getClass());
        return phone;
    }

    @Test
    public void aGuestAskedToSignInSignsUpAndKeepsTheGuestsAccount() {
        Phone phone = guestAtTheSignIn();
        String guest = FirebaseAuth.getInstance().getUid();
        String email = "guest" + System.nanoTime() + "@example.org";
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
        assertTrue(phone.texts().contains("This account is already in use. Log in with it instead?"));
        phone.tap("Cancel");
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        phone.tap("signInButton").tap("Log in");
        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());
        assertEquals(other, FirebaseAuth.getInstance().getCurrentUser().getEmail());

        phone.close();
        phone = guestAtTheSignIn().tap("skipButton");
        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    @Test
    public void aGuestSigningUpWithAnAddressInUseIsOfferedTheOtherAccount() {
        String other = accountWithoutRole();
        Phone phone = guestAtTheSignIn();
        phone.type("titleTextView", other).type("password", PASSWORD).tap("signUpButton");
        assertTrue(phone.texts().contains("This sign-in belongs to another account. Merge the accounts?"));

        phone.tap("Yes");
        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());
        assertEquals(other, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    /** Two accounts on the phone, the second signed in and at the main screen; the settings' log-in screen is open. */
    private static Phone atTheSignInWithAnotherAccount(String other) {
        Phone phone = atTheMainScreen().menu("settings").tap("Log in with another account");
        assertEquals(AuthenticationActivity_.class, phone.current().getClass());
        return phone;
    }

}
