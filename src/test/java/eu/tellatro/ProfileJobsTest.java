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

    static void dumpFab(android.view.View v) {
        if (v instanceof androidx.viewpager.widget.ViewPager) System.out.println("PAGER scrollX=" + v.getScrollX() + " w=" + v.getWidth() + " cur=" + ((androidx.viewpager.widget.ViewPager) v).getCurrentItem());
        if (v.getId() > 0 && "random_patient_fab".equals(v.getResources().getResourceEntryName(v.getId()))) {
            android.graphics.Rect r = new android.graphics.Rect(); boolean b = v.getGlobalVisibleRect(r);
            int[] loc = new int[2]; v.getLocationOnScreen(loc);
            System.out.println("FAB " + b + " " + r + " loc=" + loc[0] + "," + loc[1] + " w=" + v.getWidth());
        }
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dumpFab(((android.view.ViewGroup) v).getChildAt(i));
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
        step(phone, "role", () -> phone.tap("button2"));
        step(phone, "name", () -> phone.type("titleTextView", "Ada"));
        step(phone, "last", () -> phone.type("Last name", "Lovelace"));
        step(phone, "country", () -> phone.tap("Country of residence"));
        step(phone, "hungary", () -> phone.tap("Hungary"));
        step(phone, "next", () -> phone.tap("nextButton"));
        step(phone, "unit", () -> phone.tap("button2"));
        step(phone, "complete", () -> phone.tap("completeButton"));
        step(phone, "newsletter", () -> phone.tap("newsLetterSettingsSaveButton"));
        step(phone, "skipverify", () -> phone.tap("thirdButton"));
        step(phone, "consent", () -> phone.tap("largeButton"));
        step(phone, "profile", () -> phone.tap("profile"));
        step(phone, "edit", () -> phone.tap("random_patient_fab"));
        step(phone, "photo", () -> phone.tap("profileImage"));
        step(phone, "pick", () -> phone.pick("src/main/res/drawable/first_saved_life.png"));
        step(phone, "save", () -> phone.tap("saveButton"));
        step(phone, "edit2", () -> phone.tap("random_patient_fab"));
        try { java.lang.reflect.Field f = eu.tellatro.shared.model.UserDTO.class.getDeclaredField("photoUri"); f.setAccessible(true);
        System.out.println("PHOTO " + f.get(eu.tellatro.registration.controller.RoleManager_.getInstance_(phone.current()).getCurrentUser())); } catch (Exception e) { throw new RuntimeException(e); }
    }
}
