package eu.tellatro;

import static eu.tellatro.PracticeJobTest.all;
import static eu.tellatro.PracticeJobTest.pickDiagnosis;
import static eu.tellatro.PracticeJobTest.relaunch;
import static eu.tellatro.PracticeJobTest.shows;
import static eu.tellatro.PracticeJobTest.start;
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
 * From the score to the next game state: the bonus question, the feedback with progress,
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
        phone.tap("random_patient_fab");
        start(phone);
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
    public void answersTheBonusQuestionRatesThePatientAndGoesOn() {
        Phone phone = firstPatientStarted();
        solveRight(phone);

        phone.tap("Next");
        assertEquals(QuestionScreenActivity_.class, phone.current().getClass());
        shows(phone, "Which coronary artery is most often blocked in an inferior myocardial infarction?");
        phone.tap("Right coronary artery");
        assertFalse(phone.find("button2").isEnabled());
        assertNull(phone.find("skipButton"));
        phone.tap("nextButton");

        // The right answer adds the bonus to the patient's XP: a rank up, one specialisation, three new achievements.
        shows(phone, "0 XP", "+120 XP", "Medical student", "Intern", "Cardiology", "First patient", "Right on", "By the book");
        phone.tap("First patient");
        shows(phone, "Finish your first patient.");
        phone.tap("Share");
        // The share waits for the image to load (Picasso's own threads), then offers a chooser.
        for (int i = 0; i < 20 && phone.outside() == null; i++) {
            phone.settle();
        }
        Intent chooser = phone.outside();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.tellatro.patientapp.eu.tellatro.shared.GenericFileProvider", image.getAuthority());
        phone.back();

        // Four stars of five: the right half of the fourth star.
        all(phone, "rightStarSide").get(3).performClick();
        phone.settle();
        shows(phone, "Thank you for your rating!");
        phone.tap("bottomButton");
        assertEquals(MessageActivity_.class, phone.current().getClass());
        shows(phone, "Did you know?");
        phone.tap("OK");
        assertTrue(sent("POST_finishPatient", "rating=8"));

        // The game state after the first solved patient: a message, then the home screen with the XP.
        shows(phone, "Well done!");
        phone.tap("Continue");
        assertEquals(MainActivity_.class, phone.current().getClass());
        shows(phone, "120 XP", "Intern");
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
        start(phone);
        pickDiagnosis(phone, "Diseases of the circulatory system", "Other forms of heart disease", "Atrial fibrillation, unspecified");

        // No bonus question any more: Next goes straight to the feedback.
        phone.tap("Next");
        assertEquals(PracticeActivity_.class, phone.current().getClass());
        shows(phone, "+100 XP", "Right on");
        phone.tap("bottomButton").tap("OK");
        assertEquals(MessageActivity_.class, phone.current().getClass());
        assertFalse(phone.texts().contains("Well done!"));
    }

    @Test
    public void aQuestionLeftUnansweredGivesNoBonus() {
        Phone phone = firstPatientStarted();
        solveRight(phone);
        phone.tap("Next");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        phone.settle();
        assertTrue(sent("POST_answerQuestion", "answerId=timesUp"));
        assertFalse(phone.find("Right coronary artery").isEnabled());
        phone.tap("nextButton");
        shows(phone, "+100 XP");
    }
}
