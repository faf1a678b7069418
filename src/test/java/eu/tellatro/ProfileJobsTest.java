/*
 * Drives the app, run under Robolectric, through the Phone helper against a GameServer, from the
 * launcher onward. Each test signs up a new account with signUp, using an address from email(). It
 * then taps views by id name or visible text and asserts the current activity class and the texts
 * on screen. solveAPatient plays one patient to the right diagnosis, so tests that read solved
 * patients, XP or the solved-patients report have data to find. photoUri reads a UserDTO field
 * that has no public getter.
 */
package eu.tellatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import eu.tellatro.main.model.SolvedPatientDTO;
import eu.tellatro.registration.controller.RoleManager_;
import eu.tellatro.shared.model.UserDTO;
import standin.Phone;
import standin.server.GameServer;

/**
 * Solved patients, progress and achievements, the leaderboard, reports and the profile editor,
 * each reached through the app from its launcher with a user who signed up on its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * The same value goes into both password fields, so the sign-up form sees them agree.
     */
    private static final String PASSWORD = "secret12";

    /**
     * Runs once before the class's tests; every test here signs up and plays against this server.
     */
    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    /** Signs a new user up through the app's screens (role button 2 = doctor, 4 = none of these) up to the home screen. */
    private static Phone signUp(String email, String role) {
        // A null link launches the app the way its launcher icon would.
        Phone phone = new Phone().launch(null);
        phone.tap("letsStartButtonView").type("emailEditText", email).type("passwordEditText", PASSWORD)
                .type("passwordAgainEditText", PASSWORD).tap("singUpButton");
        // role is the id name of the role button to tap: "button2" or "button4", as the doc
        // comment says.
        phone.tap(role).type("titleTextView", "Ada").type("Last name", "Lovelace");
        // Only the "button2" path picks a country; editsTheProfileAndReadsItBack later expects
        // "Hungary" back in the editor.
        if (role.equals("button2")) {
            phone.tap("Country of residence").tap("Hungary");
        }
        phone.tap("nextButton").tap("button2").tap("completeButton").tap("newsLetterSettingsSaveButton");
        // The e-mail is left unverified for now (Skip), then privacy consent is given.
        phone.tap("thirdButton").tap("largeButton");
        // Passing describe() as the message prints the screen when sign-up ends anywhere but the
        // home screen.
        assertEquals(phone.describe(), MainActivity_.class, phone.current().getClass());
        return phone;
    }

    private static String email() {
        return "p" + System.nanoTime() + "@test.cd";
    }

    /** Plays a patient through: random patient, the ICD list, the right diagnosis, bonus question, feedback, fun fact. */
    private static void solveAPatient(Phone phone) {
        // The chosen diagnosis is the one the later tests read back as right, worth "+120 XP".
        phone.tap("practice").tap("random_patient_fab").tap("yourPatientStartPracticingButton").tap("leftButtonView");
        phone.tap("fab").tap("Diagnoses").tap("Diseases of the circulatory system").tap("Ischaemic heart diseases")
                .tap("Acute myocardial infarction, unspecified").tap("rightButton").tap("rightButton");
        phone.tap("resultFragmentButton").tap("button2").tap("nextButton").tap("bottomButton").tap("firstButton");
        phone.tap("firstButton");
        // Every caller continues from the home screen, so the run must end there.
        assertEquals(phone.describe(), MainActivity_.class, phone.current().getClass());
    }

    private static void assertShows(Phone phone, String... texts) {
        // Each text is checked on its own, so a failure names the missing text and dumps the
        // screen.
        for (String text : texts) {
            assertTrue("no '" + text + "' on\n" + phone.describe(), phone.texts().contains(text));
        }
    }

    // ---- one test a job

    @Test
    public void reviewsASolvedPatientAndItsCards() {
        Phone phone = signUp(email(), "button4");
        solveAPatient(phone);
        phone.tap("profile").tap("Patients you solved");
        assertEquals(ProfileActivity_.class, phone.current().getClass());
        // "Right" marks the diagnosis solveAPatient picked as correct.
        assertShows(phone, "Peter Novak", "+120 XP", "Acute myocardial infarction, unspecified", "Right");

        phone.tap("Peter Novak");
        assertEquals(SolvedPatientActivity_.class, phone.current().getClass());
        assertShows(phone, "Right diagnosis", "Your diagnosis", "Correct diagnosis", "12-lead ECG", "Troponin I");

        phone.tap("12-lead ECG");
        // The ECG card opens from the solved patient, so ordered results stay viewable after
        // scoring.
        assertEquals(phone.describe(), CardActivity_.class, phone.current().getClass());
        phone.back();
        phone.tap("resultFragmentButton");
        assertEquals(ProfileActivity_.class, phone.current().getClass());
    }

    @Test
    public void seesProgressAndSharesAnAchievement() {
        Phone phone = signUp(email(), "button4");
        solveAPatient(phone);
        phone.tap("profile");
        assertShows(phone, "120 XP", "Intern", "Achievements");

        phone.tap("Your achievements");
        assertEquals(ProfileActivity_.class, phone.current().getClass());
        // A locked achievement opens nothing; an unlocked one its pop-up, whose upper button shares it.
        phone.tap("Busy shift");
        // describe() contains "+ dialog" while a dialog is open, so its absence shows the locked
        // achievement opened nothing.
        assertFalse(phone.describe(), phone.describe().contains("+ dialog"));
        phone.tap("First patient");
        assertShows(phone, "First patient", "Finish your first patient.", "Share");
        phone.tap("upperButton");
        // The share waits for the image to load (Picasso's own threads), then offers a chooser.
        for (int i = 0; i < 20 && phone.outside() == null; i++) {
            phone.settle();
        }
        Intent chooser = phone.outside();
        assertNotNull(phone.describe(), chooser);
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is a content URI served through the app's file provider authority.
        assertEquals("com.tellatro.patientapp.eu.tellatro.shared.GenericFileProvider", image.getAuthority());
    }

    @Test
    public void comparesOnTheLeaderboards() {
        Phone phone = signUp(email(), "button4");
        phone.tap("profile").tap("Compare with others");
        // The weekly board's numbers come from the server; "All time" below must show different
        // totals for the same players.
        assertShows(phone, "This week", "Dr. Lena Hart", "180 XP", "Dr. Omar Reyes", "140 XP");

        phone.tap("spinner").tap("All time");
        assertShows(phone, "All time", "Dr. Lena Hart", "4120 XP", "Dr. Omar Reyes", "2890 XP");
    }

    @Test
    public void readsAReportAndOpensTheSubscriptionFromItsBanner() {
        Phone phone = signUp(email(), "button4");
        phone.tap("reports");
        // Reports for solved patients open once there is one.
        phone.tap("Solved patients");
        assertEquals(MainActivity_.class, phone.current().getClass());

        phone.tap("Progress");
        assertEquals(ReportActivity_.class, phone.current().getClass());
        // As used here, webPage() returns the loaded URL at index 0 and the page's text at index
        // 1.
        String[] page = phone.webPage();
        assertTrue(page[0], page[0].contains("/reports/progress"));
        // A user who has solved nothing starts at 0 XP in each listed track.
        assertTrue(page[1], page[1].startsWith("Medical student 0 XP Cardiology 0 XP"));

        // The banner sits on the reports screen reached after leaving the report.
        phone.back().tap("reportBanner");
        assertEquals(SubscriptionActivity_.class, phone.current().getClass());
        assertShows(phone, "Go Premium");
    }

    @Test
    public void editsTheProfileAndReadsItBack() {
        Phone phone = signUp(email(), "button2");
        // On the profile screen, the view with this id name opens the profile editor.
        phone.tap("profile").tap("random_patient_fab");
        assertEquals(EditProfileActivity_.class, phone.current().getClass());
        assertShows(phone, "Ada", "Lovelace", "Hungary");

        phone.tap("Specialization").tap("Cardiology");
        phone.tap("University").tap("Austria").tap("Medical University of Graz");
        // The year is typed into the picker's input and confirmed with the picker's button.
        phone.tap("Year of graduation").type("numberpicker_input", "2010").tap("timePickerButton");
        phone.type("Health care institution (optional)", "City Hospital");
        phone.tap("spinner").tap("US units");
        // pick hands this drawable file to the app as the chosen photo.
        phone.tap("profileImage").pick("src/main/res/drawable/first_saved_life.png");
        phone.tap("saveButton");
        // The toast text is the only sign on this screen that the save went through.
        assertEquals("Profile saved.", phone.lastToast());

        phone.tap("profile").tap("random_patient_fab");
        assertShows(phone, "Cardiology", "Medical University of Graz", "2010", "City Hospital", "US units");
        UserDTO user = RoleManager_.getInstance_(phone.current()).getCurrentUser();
        // The stored photo URI must contain "/images/", showing the picked file was replaced by a
        // server path.
        assertTrue(String.valueOf(photoUri(user)), String.valueOf(photoUri(user)).contains("/images/"));
    }

    // ---- rules, branches and error paths

    @Test
    public void aSolvedPatientOpensFromALinkAndEnablesItsReport() {
        Phone phone = signUp(email(), "button4");
        solveAPatient(phone);
        phone.tap("profile").tap("Patients you solved");
        // The session id comes straight from the activity's field, because the link below needs it
        // and the screen does not show it.
        List<SolvedPatientDTO> solved = ((ProfileActivity) phone.current()).solvedPatients;
        assertEquals(1, solved.size());
        String session = solved.get(0).getPatientSessionId();
        phone.back();

        // A link to the patient opens it over the profile's patients, which opens over the home screen.
        phone.launch("https://tellatro.example/profile/solvedPatients/open?id=" + session);
        assertEquals(phone.describe(), SolvedPatientActivity_.class, phone.current().getClass());
        assertShows(phone, "Peter Novak", "Right diagnosis");
        phone.tap("resultFragmentButton");
        assertEquals(ProfileActivity_.class, phone.current().getClass());

        // With a patient solved, its report is no longer disabled.
        phone.back().tap("reports").tap("Solved patients");
        assertEquals(ReportActivity_.class, phone.current().getClass());
        // The check mark (U+2713) follows the diagnosis on the report row of a right answer.
        assertTrue(phone.webPage()[1], phone.webPage()[1].startsWith("Peter Novak Acute myocardial infarction, unspecified \u2713"));
    }

    @Test
    public void leavingTheEditorWithUnsavedChangesAsksFirst() {
        Phone phone = signUp(email(), "button4");
        phone.tap("profile").tap("random_patient_fab");
        // Nothing changed: back leaves at once.
        phone.back();
        assertEquals(MainActivity_.class, phone.current().getClass());

        phone.tap("random_patient_fab").type("Profession", "Nurse").back();
        assertShows(phone, "Unsaved changes", "Leave without saving?");
        // In this dialog, rightButton stays in the editor and keeps the typed text; leftButton,
        // used below, leaves and discards it.
        phone.tap("rightButton");
        assertEquals(EditProfileActivity_.class, phone.current().getClass());
        assertShows(phone, "Nurse");

        phone.back().tap("leftButton");
        assertEquals(MainActivity_.class, phone.current().getClass());
        phone.tap("random_patient_fab");
        // The reopened editor lacks "Nurse", proving leaving did not save it.
        assertFalse(phone.describe(), phone.texts().contains("Nurse"));
    }

    @Test
    public void changingTheEmailChecksTheAddressAndARecentSignInChangesItAtOnce() {
        String email = email();
        Phone phone = signUp(email, "button4");
        phone.tap("profile").tap("random_patient_fab");

        // A harmless mistake: the dialog stays open for another try.
        phone.tap("changeEmailAddressButton").type("editEmailAddress", "ada-at-home").tap("rightButton");
        // A malformed address is refused with a toast, and the dialog below must still be open.
        assertEquals("Not a valid e-mail address.", phone.lastToast());
        assertTrue(phone.describe(), phone.describe().contains("+ dialog"));

        // Signed up a moment ago: no new log-in is asked for (an old sign-in: SignInAndProfileSetupJobsTest).
        String newEmail = "new-" + email;
        // Typed into the same open dialog, overwriting the rejected text.
        phone.type("editEmailAddress", newEmail).tap("rightButton");
        assertEquals(phone.describe(), EditProfileActivity_.class, phone.current().getClass());
        assertEquals("Your e-mail address was changed.", phone.lastToast());
        assertShows(phone, newEmail);
    }

    /**
     * Reads the private photoUri field by reflection; any reflective failure becomes an
     * AssertionError, so the test fails instead of passing silently.
     */
    private static Object photoUri(UserDTO user) {
        try {
            java.lang.reflect.Field field = UserDTO.class.getDeclaredField("photoUri");
            field.setAccessible(true);
            return field.get(user);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
