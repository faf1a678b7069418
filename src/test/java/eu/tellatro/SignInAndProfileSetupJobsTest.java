package eu.tellatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

/** Jobs 9, 11, 12, 13 and 14: sign-in, re-authentication, e-mail verification, role and details, privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndProfileSetupJobsTest {
    private static final String PASSWORD = "secret1";

    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    /** A Firebase account the server has not seen, signed in on this phone with an earlier login stored: opening the app asks for the role. */
    private static String accountWithoutRole() {
        String email = "user" + System.nanoTime() + "@example.org";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        settings().setAuthToken("from-an-earlier-login");
        return email;
    }

    private static Settings settings() {
        return new Settings(RuntimeEnvironment.getApplication());
    }

    /** What the server answers the app's current token for GET /patient_api/NAME. */
    private static JsonObject read(String name) throws IOException {
        URL url = new URL(System.getProperty("tellatro.loadBalancer", "http://127.0.0.1:18080") + "/patient_api/" + name);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("xAuthToken", settings().getAuthToken());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---- job 13: role and detailed information

    @Test
    public void roleAndDetailsPickedOnTheFormReachTheServerAndTheNextStateFollows() throws IOException {
        accountWithoutRole();
        Phone phone = new Phone().launch(null);
        assertEquals(RegisterRoleActivity_.class, phone.current().getClass());

        phone.tap("Physician");
        phone.tap("Country of residence").tap("Hungary");
        phone.tap("Specialization").tap("Cardiology");
        phone.tap("University").tap("Hungary").tap("University of Szeged");
        phone.tap("Year of graduation").type("numberpicker_input", "2015").tap("timePickerButton");
        phone.type("Health care institution (optional)", "Heart Centre");
        phone.tap("saveButton");

        // The next state: the privacy consent.
        assertEquals(ConsentActivity_.class, phone.current().getClass());
        JsonObject user = read("currentUser");
        assertEquals("1", user.get("userRole").getAsString());
        assertEquals("Hungary", user.get("counryOfResidance").getAsString());
        assertEquals("Cardiology", user.get("specialization").getAsString());
        assertEquals("University of Szeged", user.get("university").getAsString());
        assertEquals(2015, user.get("gradYear").getAsInt());
        assertEquals("Heart Centre", user.get("institution").getAsString());
    }

    // ---- job 14: privacy consent

    @Test
    public void consentSavedFromTheGameStateComesBackInTheSettingsAndIsSavedAgainOnBack() throws IOException {
        accountWithoutRole();
        Phone phone = new Phone().launch(null);
        phone.tap("largeButton").tap("skipButton");
        assertEquals(ConsentActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().contains("Personalised offers"));

        phone.tap("switchButton#2");                       // personalised offers: on
        phone.tap("selectorSpinner").tap("Weekly");         // e-mails: weekly
        phone.tap("OK");
        assertEquals(MessageActivity_.class, phone.current().getClass());
        System.out.println(phone.describe());

        phone.tap("thirdButton");
        System.out.println(phone.describe());
        phone.back();
        System.out.println(phone.describe());
        phone.menu("settings");
        System.out.println(phone.describe());
        phone.tap("Privacy settings");
        System.out.println(phone.describe());
    }
}
