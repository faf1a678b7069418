package eu.tellatro;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    private static long t0;

    private static Phone step(Phone phone, String what, Runnable action) {
        long t = System.currentTimeMillis();
        action.run();
        System.out.println("STEP " + what + " took " + (System.currentTimeMillis() - t) + " ms\n" + phone.describe());
        return phone;
    }

    static void dump(android.view.View v, String ind) {
        String id = null;
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null; } catch (Exception e) { }
        System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " id=" + id + " click=" + v.isClickable() + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() {
        String email = "p" + System.nanoTime() + "@test.cd";
        Phone phone = new Phone();
        step(phone, "launch", () -> phone.launch(null));
        step(phone, "signup", () -> phone.tap("letsStartButtonView"));
        step(phone, "email", () -> phone.type("emailEditText", email));
        step(phone, "pw", () -> phone.type("passwordEditText", "secret12"));
        step(phone, "pw2", () -> phone.type("passwordAgainEditText", "secret12"));
        step(phone, "signUp", () -> phone.tap("singUpButton"));
        step(phone, "role", () -> phone.tap("button4"));
        step(phone, "name", () -> phone.type("titleTextView", "Ada"));
        step(phone, "next", () -> phone.tap("nextButton"));
        step(phone, "unit", () -> phone.tap("button2"));
        step(phone, "complete", () -> phone.tap("completeButton"));
        step(phone, "newsletter", () -> phone.tap("newsLetterSettingsSaveButton"));
        step(phone, "skipverify", () -> phone.tap("thirdButton"));
        step(phone, "consent", () -> phone.tap("largeButton"));
        step(phone, "fab", () -> phone.tap("random_patient_fab"));
        step(phone, "start", () -> phone.tap("yourPatientStartPracticingButton"));
        step(phone, "hidetips", () -> phone.tap("leftButtonView"));
        step(phone, "plus", () -> phone.tap("fab"));
        step(phone, "diagnoses", () -> phone.tap("Diagnoses"));
        step(phone, "circ", () -> phone.tap("Diseases of the circulatory system"));
        step(phone, "isch", () -> phone.tap("Ischaemic heart diseases"));
        step(phone, "mi", () -> phone.tap("Acute myocardial infarction, unspecified"));
        step(phone, "confirm", () -> phone.tap("rightButton"));
        step(phone, "keep", () -> phone.tap("rightButton"));
        step(phone, "next", () -> phone.tap("resultFragmentButton"));
        step(phone, "answer", () -> phone.tap("button2"));
        step(phone, "qnext", () -> phone.tap("nextButton"));
        step(phone, "fnext", () -> phone.tap("bottomButton"));
        step(phone, "funok", () -> phone.tap("firstButton"));
        step(phone, "cont", () -> phone.tap("firstButton"));
        step(phone, "profile", () -> phone.tap("profile"));
        step(phone, "patients", () -> phone.tap("Patients you solved"));
        step(phone, "patient", () -> phone.tap("Peter Novak"));
        step(phone, "ecg", () -> phone.tap("12-lead ECG"));
        step(phone, "back", () -> phone.back());
        step(phone, "complaints", () -> phone.tap("complaints"));
        step(phone, "back", () -> phone.back());
        step(phone, "ok", () -> phone.tap("resultFragmentButton"));
        step(phone, "first", () -> phone.tap("First patient"));
        step(phone, "share", () -> phone.tap("upperButton"));
        step(phone, "spinner", () -> phone.tap("spinner"));
        step(phone, "month", () -> phone.tap("This month"));
    }
}
