package eu.tellatro;

import static eu.tellatro.PracticeJobTest.all;
import static eu.tellatro.PracticeJobTest.pickDiagnosis;
import static eu.tellatro.PracticeJobTest.relaunch;
import static eu.tellatro.PracticeJobTest.shows;
import static eu.tellatro.PracticeJobTest.userOnTheMainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import standin.Phone;
import standin.server.GameServer;

/**
 * Job 20: from the score to the next game state: the bonus question, the feedback with progress,
 * achievements and the rating, the fun fact and finishPatient.
 */
@RunWith(RobolectricTestRunner.class)
public class FinishPatientJobTest {

    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    /** The first patient (Peter Novak) started, with the feed's tips hidden. */
    private static Phone firstPatientStarted() {
        Phone phone = userOnTheMainScreen();
        phone.tap("random_patient_fab").tap("yourPatientStartPracticingButton").tap("Hide tips");
        return phone;
    }

    /** The relevant tests, then the right diagnosis. */
    private static void solveRight(Phone phone) {
        phone.tap("fab").tap("search").type("search_src_text", "ecg").tap("orderIconView").tap("OK");
        phone.tap("fab").tap("search").type("search_src_text", "troponin").tap("orderIconView").tap("OK");
        pickDiagnosis(phone, "Diseases of the circulatory system", "Ischaemic heart diseases", "Acute myocardial infarction, unspecified");
        shows(phone, "Right diagnosis", "Nothing missed");
    }

    /** Whether the app logged this call (its analytics event names the call, its answer and its query). */
    private static boolean sent(String call, String... parts) {
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith(call + " ")
                && log.msg.contains("status_code=200") && java.util.Arrays.stream(parts).allMatch(log.msg::contains));
    }

    @Test
    public void skippingForeverEndsBonusQuestionsAndTheFeedbackStateFinishesThePatient() {
        Phone phone = firstPatientStarted();
        pickDiagnosis(phone, "Diseases of the respiratory system", "Influenza and pneumonia", "Pneumonia, unspecified organism");
        phone.tap("Next").tap("Skip");
        shows(phone, "Skip this question?");
        phone.tap("Forever");
        shows(phone, "0 XP", "First patient");
        assertFalse(phone.texts().contains("Right on"));

        // Feedback seen, app closed: the game state finishes the patient, with no rating.
        phone = relaunch(phone, null);
        assertTrue(sent("POST_finishPatient", "OSVersion=Android"));
        assertFalse(sent("POST_finishPatient", "rating="));
        shows(phone, "Well done!");
        phone.tap("Continue").tap("random_patient_fab");
        shows(phone, "Maria Berger");
        phone.tap("yourPatientStartPracticingButton");
        pickDiagnosis(phone, "Diseases of the circulatory system", "Other forms of heart disease", "Atrial fibrillation, unspecified");

        // No bonus question any more: Next goes straight to the feedback.
        phone.tap("Next");
        assertEquals(PracticeActivity_.class, phone.current().getClass());
        shows(phone, "+100 XP", "Right on");
        phone.tap("bottomButton").tap("OK");
        assertEquals(MessageActivity_.class, phone.current().getClass());
        assertFalse(phone.texts().contains("Well done!"));
    }

}
