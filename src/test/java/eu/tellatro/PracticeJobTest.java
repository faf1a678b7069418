package eu.tellatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eu.tellatro.core.Settings;
import standin.Phone;
import standin.server.GameServer;

/**
 * Practise a patient, from meeting them through the feed, the examinations, the result
 * cards and the diagnosis or referral, to the score; and the game states that lead back into it.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobTest {

    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    /**
     * A new account the way the app brings it to the main screen: role, details skipped, e-mail
     * verified (its link opened), privacy saved.
     */
    static Phone userOnTheMainScreen() {
        String email = "practice" + System.nanoTime() + "@example.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        new Settings(RuntimeEnvironment.getApplication()).setAuthToken("from-an-earlier-login");
        Phone phone = new Phone().launch(null);
        phone.tap("Physician").tap("skipButton");
        FirebaseAuth.markEmailVerified(email);
        phone.tap("firstButton").tap("saveButton");
        assertEquals(MainActivity_.class, phone.current().getClass());
        return phone;
    }

    /** The app started again, as after its task was swiped away. */
    static Phone relaunch(Phone phone, String link) {
        phone.close();
        return new Phone().launch(link);
    }

    /** The views on screen with this id name, in order (for a row that is not the first). */
    static List<View> all(Phone phone, String idName) {
        List<View> found = new ArrayList<>();
        collect(phone.current().getWindow().getDecorView(), idName, found);
        return found;
    }

    private static void collect(View view, String idName, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0
                && idName.equals(view.getResources().getResourceEntryName(view.getId()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), idName, found);
            }
        }
    }

    /** Starts the met patient; the feed's first tip, if the device still shows tips, turns them off. */
    static void start(Phone phone) {
        phone.tap("yourPatientStartPracticingButton");
        if (phone.find("Hide tips") != null) {
            phone.tap("Hide tips");
        }
    }

    /** Asserts that these texts are on screen. */
    static void shows(Phone phone, String... texts) {
        assertTrue(phone.describe(), phone.texts().containsAll(List.of(texts)));
    }

    static void pickDiagnosis(Phone phone, String chapter, String block, String diagnosis) {
        phone.tap("fab").tap("Diagnoses").tap(chapter).tap(block).tap(diagnosis);
        shows(phone, "Your diagnosis");
        phone.tap("rightButton");
        // The server's first answer is a dry run: the app asks whether to keep this diagnosis.
        shows(phone, diagnosis);
        phone.tap("Keep");
    }

    @Test
    public void practisesAPatientFromTheHomeScreenToTheScore() {
        Phone phone = userOnTheMainScreen();
        phone.tap("random_patient_fab");
        assertEquals(PracticeActivity_.class, phone.current().getClass());
        shows(phone, "Meet your patient", "Peter Novak", "Chest pain", "Severe");

        start(phone);
        phone.tap("complaintsButton");
        assertEquals(CardActivity_.class, phone.current().getClass());
        shows(phone, "Left arm and jaw");
        phone.back();

        // One test: its card opens at once and its row joins the feed.
        phone.tap("fab").tap("History").tap("Current complaints").tap("orderIconView");
        assertEquals(CardActivity_.class, phone.current().getClass());
        shows(phone, "Used resources: 0.0 EUR, 12 min");
        phone.tap("OK");
        phone.tap("History of present illness");
        shows(phone, "The pain began while he was watching television. Rest did not ease it."
                + " He has never felt anything like it before.");
        phone.back();

        // Laboratory: two tests in one order; the result has one sub-item each.
        phone.tap("fab").tap("Laboratory").menu("multi_select").tap("Cardiac markers");
        List<View> boxes = all(phone, "itemCheckBox");
        boxes.get(0).performClick();
        boxes.get(1).performClick();
        phone.settle();
        shows(phone, "Cost: 50.00");
        phone.tap("basketOrderButtonView");
        assertEquals(MiniFeedActivity_.class, phone.current().getClass());
        shows(phone, "Laboratory order", "Troponin I", "CK-MB");
        phone.tap("Troponin I");
        assertEquals(CardActivity_.class, phone.current().getClass());
        shows(phone, "2.8");
        phone.back().back();

        phone.tap("fab").tap("search").type("search_src_text", "ecg");
        phone.tap("orderIconView");
        shows(phone, "2-3 mm elevation in II, III and aVF");
        phone.tap("OK");
        shows(phone, "75.0 EUR", "History of present illness", "Troponin I", "CK-MB", "12-lead ECG");

        pickDiagnosis(phone, "Diseases of the circulatory system", "Ischaemic heart diseases", "Acute myocardial infarction, unspecified");
        List<String> score = phone.texts();
        assertTrue(score.toString(), score.containsAll(List.of("Right diagnosis", "Acute myocardial infarction, unspecified",
                "75.0 EUR", "Nothing missed")));
        assertFalse(score.contains("No tests ordered"));

        phone.tap("correctDiagnosisIcon");
        assertEquals(MarkdownInfoActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().get(0).startsWith("Acute myocardial infarction"));
        phone.back();
        shows(phone, "Right diagnosis");
    }

    @Test
    public void gameStatesResumeThePatientAndAWrongDiagnosisScoresNothing() {
        Phone phone = userOnTheMainScreen();
        phone.tap("random_patient_fab");

        // Met but not started: the game state brings the patient back, and back skips them.
        phone = relaunch(phone, null);
        assertEquals(PracticeActivity_.class, phone.current().getClass());
        shows(phone, "Peter Novak");
        phone.back();
        assertEquals(MainActivity_.class, phone.current().getClass());

        phone.tap("random_patient_fab");
        start(phone);
        phone.tap("fab").tap("Other tests").tap("Heart").tap("orderIconView").tap("OK");

        // In progress: the feed comes back from the server with what was ordered.
        phone = relaunch(phone, null);
        shows(phone, "Peter Novak", "12-lead ECG", "25.0 EUR");

        // "Change" keeps the patient open; "Keep" sends the diagnosis for good.
        phone.tap("fab").tap("Diagnoses").tap("Diseases of the respiratory system").tap("Influenza and pneumonia")
                .tap("Pneumonia, unspecified organism").tap("rightButton").tap("Change");
        shows(phone, "12-lead ECG");
        assertNotNull(phone.find("fab"));
        // The breadcrumb climbs back up; the search keeps the titles of this level that match.
        phone.tap("fab").tap("Diagnoses").tap("Diseases of the respiratory system").tap("Influenza and pneumonia")
                .tap("Diseases of the respiratory system");
        shows(phone, "Chronic lower respiratory diseases", "Influenza and pneumonia");
        phone.tap("search").type("search_src_text", "pneumonia");
        shows(phone, "Influenza and pneumonia");
        assertFalse(phone.texts().contains("Chronic lower respiratory diseases"));
        phone.tap("Influenza and pneumonia").tap("Pneumonia, unspecified organism").tap("rightButton").tap("Keep");
        List<String> score = phone.texts();
        assertTrue(score.toString(), score.containsAll(List.of("Wrong diagnosis", "Pneumonia, unspecified organism",
                "Acute myocardial infarction, unspecified", "12-lead ECG", "Troponin I", "25.0 EUR")));

        // Scored: the game state shows the same score again.
        phone = relaunch(phone, null);
        assertEquals(PracticeActivity_.class, phone.current().getClass());
        shows(phone, "Wrong diagnosis", "Troponin I");
    }

    @Test
    public void passesAPatientWithImagesAndATimerOnToASpecialist() {
        Phone phone = relaunch(userOnTheMainScreen(), "https://tellatro.example/nextPatient?specialization=2");
        shows(phone, "Daniel Weiss");
        start(phone);
        assertTrue(phone.describe(), phone.texts().stream().anyMatch(text -> text.startsWith("Sputum culture ready in 0:")));

        // Ordering an empty basket is refused on the phone.
        phone.tap("fab").tap("Laboratory").menu("multi_select").tap("basketOrderButtonView");
        assertEquals("No examination selected.", phone.lastToast());
        phone.tap("basketCancelButtonView").back();

        phone.tap("Imaging").tap("X-ray").tap("orderIconView");
        shows(phone, "Dense consolidation in the right lower lobe with air bronchograms");
        phone.tap("Chest X-ray, PA view").tap("imageView");
        shows(phone, "Right lower zone consolidation");
        phone.back().back().tap("OK");

        // When the timer runs out, its result joins the feed.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        phone.settle();
        shows(phone, "Sputum culture");

        phone.tap("fab").tap("Diagnoses").tap("pass");
        shows(phone, "Pass the patient?");
        phone.tap("upperButton").tap("Internal medicine").tap("Pulmonology").tap("Keep");
        shows(phone, "Right referral", "Referral: Pulmonology", "Pneumonia, unspecified organism");

        // A free player's score offers the subscription; leaving it returns to the score.
        phone.tap("optimalSpendingButton");
        assertEquals(SubscriptionActivity_.class, phone.current().getClass());
        phone.tap("skipButton");
        shows(phone, "Right referral");
    }
}
