package eu.tellatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;
import com.tellatro.patientapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import eu.tellatro.core.Settings;
import org.solovyev.android.checkout.TestStore;
import standin.Phone;
import standin.server.GameServer;

/** Settings and in-game menus, server-defined calls, About, sharing, subscribing, purchases and promo codes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    // ---- settings and in-game options

    @Test
    public void settingsFromTheMainScreenMenuToggleConfirmAndOpenASubMenu() {
        String email = "settings" + System.nanoTime() + "@example.com";
        Phone phone = mainScreen(email).menu("settings");
        assertEquals(SettingsActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().containsAll(List.of("Settings", "Account", "Edit profile", "Log out", email)));

        // A switch tells the server at once; the server reads it back when the menu is opened again.
        phone.tap("Sounds");
        assertEquals("Off", summaryUnder(phone, "Sounds"));
        phone.back().menu("settings");
        phone.find("Sounds");
        assertEquals("Off", summaryUnder(phone, "Sounds"));

        // An item with a confirmation acts only on its OK label.
        phone.tap("Show tips again");
        assertTrue(phone.texts().contains("Show every tip again?"));
        phone.tap("No");
        assertFalse("Tips will be shown again.".equals(phone.lastToast()));
        phone.tap("Show tips again").tap("Yes");
        assertEquals("Tips will be shown again.", phone.lastToast());

        // OpenMenu opens the menu it names on top; an OpenUrl item hands its address to the browser.
        phone.tap("Developer tools");
        assertTrue(phone.texts().containsAll(List.of("Developer tools", "Server calls", "Show the welcome text")));
        phone.back().tap("Terms of use");
        assertEquals(Uri.parse("https://example.org/terms"), phone.outside().getData());
        assertEquals(SettingsActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().contains("Settings"));
    }

    @Test
    public void aSignedInUserOpensTheSettingsFromTheirDeepLink() {
        mainScreen("link" + System.nanoTime() + "@example.com");
        Phone phone = new Phone().launch("https://tellatro.example/mainScreen/practice/settings");
        assertEquals(SettingsActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().containsAll(List.of("Settings", "Edit profile")));
    }

    // ---- the in-game menu and server-defined menu actions

    @Test
    public void theInGameMenuTogglesHintsAndRunsItsServerCalls() {
        Phone phone = mainScreen("ingame" + System.nanoTime() + "@example.com");
        phone.tap("random_patient_fab").tap("yourPatientStartPracticingButton");
        if (phone.find("leftButtonView") != null) {
            phone.tap("leftButtonView");
        }
        assertTrue(phone.texts().contains("Tap + to examine the patient"));

        phone.tap("ingameButton");
        assertEquals(SettingsActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().containsAll(List.of("Patient menu", "Hints", "Hints are on")));
        // Switching hints off on the in-game menu refreshes the feed behind it: its hint is gone.
        phone.tap("Hints");
        assertEquals("Hints are off", summaryUnder(phone, "Hints"));
        phone.back();
        assertEquals(PracticeActivity_.class, phone.current().getClass());
        assertFalse(phone.texts().contains("Tap + to examine the patient"));

        // POST DiagnosticTestResult: the ordered result opens on the card screen, the menu closes and the feed shows it.
        phone.tap("ingameButton").tap("Check the vital signs");
        assertEquals(CardActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().contains("Vital signs"));
        phone.tap("OK");
        assertEquals(PracticeActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().contains("Vital signs"));

        // GET RefreshFeed: the menu closes back to the feed.
        phone.tap("ingameButton").tap("Refresh the results");
        assertEquals(PracticeActivity_.class, phone.current().getClass());
    }

    @Test
    public void developerMenuCallsEachDomainTheCodeHandles() {
        Phone phone = mainScreen("api" + System.nanoTime() + "@example.com").menu("settings").tap("Developer tools");

        // StringResponse: the reply as a toast, and the menu stays.
        phone.tap("Show the welcome text");
        assertTrue(phone.lastToast().startsWith("Welcome!"));
        assertTrue(phone.texts().contains("Server calls"));
        // DoNothing and GET DiagnosticTestResult: nothing changes.
        phone.tap("Acknowledge a test event").tap("Fetch a sample result");
        assertTrue(phone.texts().contains("Server calls"));
        // StringResponse+MenuUp: the reply as a toast, back to the menu above.
        phone.tap("Use metric units and go back");
        assertEquals("Saved", phone.lastToast());
        assertTrue(phone.texts().contains("Settings"));
        assertFalse(phone.texts().contains("Server calls"));
        // MenuUp: back to the menu above.
        phone.tap("Developer tools").tap("Go back");
        assertTrue(phone.texts().contains("Settings"));
        assertFalse(phone.texts().contains("Server calls"));
        // GameState: where the server's game state says.
        phone.tap("Developer tools").tap("Go where the game state says");
        assertEquals(MainActivity_.class, phone.current().getClass());
    }

    // ---- About, licences and the user ID

    @Test
    public void aboutShowsTheUserIdCopiesItAndOpensPrivacyAndLicences() {
        Phone phone = mainScreen("about" + System.nanoTime() + "@example.com").menu("settings").tap("About");
        assertEquals(AboutActivity_.class, phone.current().getClass());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(phone.texts().contains("UID: " + uid));

        phone.tap("copyUIDButton");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to Clipboard", phone.lastToast());

        phone.tap("privacyButton");
        assertEquals(Intent.ACTION_VIEW, phone.outside().getAction());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Privacy_url), phone.outside().getDataString());

        phone.tap("licensesButton");
        assertTrue(phone.texts().contains("Licenses"));
    }

    // ---- sharing the app

    @Test
    public void shareTheAppWritesTheImageAndOffersTheText() throws IOException {
        Phone phone = mainScreen("share" + System.nanoTime() + "@example.com").menu("settings").tap("Share the app");
        assertEquals("Please wait...", phone.lastToast());
        for (int i = 0; i < 20 && phone.outside() == null; i++) {
            phone.settle();
        }
        Intent chooser = phone.outside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Practise clinical cases with me!", share.getStringExtra(Intent.EXTRA_TEXT));
        // Handed on through the app's file provider, as another app can read only a content URI.
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.tellatro.patientapp.eu.tellatro.shared.GenericFileProvider", image.getAuthority());
        byte[] png = new byte[2];
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image)) {
            assertEquals(2, in.read(png));
        }
        assertEquals(0x89, png[0] & 0xff);
        assertEquals('P', png[1]);
    }

    // ---- subscribing

    @Test
    public void subscribingShowsThePlansAndWithoutAStoreNothingIsPaid() {
        Phone phone = mainScreen("subscribe" + System.nanoTime() + "@example.com").menu("settings").tap("Subscribe");
        assertEquals(SubscriptionActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().containsAll(List.of("Go Premium", "Choose a plan", "Every specialisation", "Not now")));

        // A plan goes to the store; with no store the purchase is not completed and nothing unlocks.
        phone.tap("mainRoot");
        assertEquals("The purchase could not be completed.", phone.lastToast());
        phone.tap("skipButton");
        assertEquals(SettingsActivity_.class, phone.current().getClass());
        assertNotNull(phone.find("Subscribe"));

        // The reports banner offers the same screen while the plan is free.
        phone.back().tap("reports").tap("reportBanner");
        assertEquals(SubscriptionActivity_.class, phone.current().getClass());
        phone.tap("skipButton");
        assertEquals(MainActivity_.class, phone.current().getClass());
    }

    @Test
    public void withAStoreThePlansArePricedAndAPaidPlanIsSentToTheServer() {
        TestStore.install(billing()).price("premium_monthly", 4_990_000, "EUR").price("premium_yearly", 35_880_000, "EUR");
        Phone phone = mainScreen("paid" + System.nanoTime() + "@example.com").menu("settings").tap("Subscribe");
        assertTrue(phone.texts().containsAll(List.of("Monthly", "per month", "Yearly", "per year", "4.99 EUR")));

        phone.tap("Yearly");
        SubscriptionActivity subscription = (SubscriptionActivity) phone.current();
        assertNotNull(org.robolectric.Shadows.shadowOf(subscription).getLastIntentSenderRequest());
        // The store's answer: the plan is bought. The receipt goes to the server, and the app goes on with the game state.
        subscription.onActivityResult(51966, Activity.RESULT_OK, TestStore.bought("premium_yearly", "token-yearly"));
        phone.settle();
        assertEquals(MainActivity_.class, phone.current().getClass());
        assertFalse(phone.texts().contains("Premium members get a new report every week."));
    }

    @Test
    public void theScoreScreenOffersPremiumThroughTheGameStateAndNotNowGoesBackToTheScore() {
        Phone phone = signedIn("score" + System.nanoTime() + "@example.com",
                "startPatient?specialization=1&mode=0", "submitDiagnosis?code=I21.9&confirmed=true&diagnosisListId=terms");
        assertEquals(PracticeActivity_.class, phone.current().getClass());

        // The server answers the score screen's offer with SHOW_SUBSCRIPTION_OPTIONS.
        phone.tap("optimalSpendingButton");
        assertEquals(SubscriptionActivity_.class, phone.current().getClass());
        assertTrue(phone.texts().contains("Go Premium"));
        // Not now tells the server the offer was skipped, and the app goes where the game state says.
        phone.tap("skipButton");
        assertEquals(PracticeActivity_.class, phone.current().getClass());
        assertTrue(phone.find("optimalSpendingButton") != null);
    }

    // ---- restoring purchases

    @Test
    public void restoringPurchasesWithoutAStoreSaysBillingIsNotAvailable() {
        Phone phone = mainScreen("restore" + System.nanoTime() + "@example.com").menu("settings").tap("Restore purchases");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Restore_purchases_nobilling), phone.lastToast());
        assertEquals(SettingsActivity_.class, phone.current().getClass());
        assertNotNull(phone.find("Restore purchases"));
    }

    @Test
    public void restoringFromAStoreSendsEachPurchaseConsumesTheConsumableAndReloadsTheMenu() {
        TestStore store = TestStore.install(billing()).purchased("premium_monthly", "token-premium").purchased("hints_consumable", "token-hints");
        Phone phone = mainScreen("restored" + System.nanoTime() + "@example.com").menu("settings");
        assertNotNull(phone.find("Subscribe"));

        phone.tap("Restore purchases");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Restore_purchases_success), phone.lastToast());
        // The server took the receipts: the reloaded menu is a subscriber's.
        assertNotNull(phone.find("Manage subscription"));
        assertEquals(List.of("token-hints"), store.consumed());
    }

    @Test
    public void restoringFromAStoreWithNoPurchasesSaysThereIsNothingToRestore() {
        TestStore.install(billing());
        Phone phone = mainScreen("norestore" + System.nanoTime() + "@example.com").menu("settings").tap("Restore purchases");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Restore_purchases_noproduct), phone.lastToast());
        assertNotNull(phone.find("Subscribe"));
    }

    // ---- promo codes

    @Test
    public void aKnownPromoCodeIsAnsweredOnceAndLeavesThePlanAndAnUnknownOneIsRefused() {
        Phone phone = mainScreen("promo" + System.nanoTime() + "@example.com").menu("settings").tap("Apply promo code");
        Button ok = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        // An empty code cannot be sent.
        assertFalse(ok.isEnabled());
        phone.type("referralCodeEditText", "NOPE");
        assertTrue(ok.isEnabled());
        phone.type("referralCodeEditText", "");
        assertFalse(ok.isEnabled());

        phone.type("referralCodeEditText", "NOPE").tap("OK");
        assertEquals("This promo code is not valid.", phone.lastToast());
        assertNotNull(phone.find("Subscribe"));

        phone.tap("Apply promo code").type("referralCodeEditText", "ALLSPECS").tap("OK");
        assertEquals("All specialisations are unlocked.", phone.lastToast());
        phone.tap("Apply promo code").type("referralCodeEditText", "ALLSPECS").tap("OK");
        assertEquals("You have already applied this promo code.", phone.lastToast());
        // A promo code is no purchase: the plan stays free.
        assertNotNull(phone.find("Subscribe"));
        assertNull(phone.find("Manage subscription"));
    }

    // ---- helpers

    private static org.solovyev.android.checkout.Billing billing() {
        return ((eu.tellatro.core.CoreApplication) RuntimeEnvironment.getApplication()).getBilling();
    }

    /** The summary shown under a menu item's title. */
    private static String summaryUnder(Phone phone, String title) {
        List<String> texts = phone.texts();
        return texts.get(texts.indexOf(title) + 1);
    }

    /**
     * A user past the game states before the main screen, made with the fewest steps the server
     * allows (an account whose e-mail is verified, a role, a name and a saved consent), then the
     * app from its launcher with the user signed in.
     */
    static Phone mainScreen(String email) {
        Phone phone = signedIn(email);
        assertEquals(MainActivity_.class, phone.current().getClass());
        return phone;
    }

    /** As mainScreen, with the given calls made for the user before the app starts. */
    static Phone signedIn(String email, String... calls) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, "secret12");
        FirebaseAuth.markEmailVerified(email);
        String idToken = auth.getCurrentUser().getIdToken(true).getResult().getToken();
        String login = call("login", "{\"firebaseToken\":\"" + idToken + "\"}", null);
        String xAuthToken = login.replaceAll(".*\"xAuthToken\":\"([^\"]+)\".*", "$1");
        call("saveUserProfile", "{\"userRole\":\"3\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}", xAuthToken);
        call("saveConsentScreen", "{\"elementGroups\":[]}", xAuthToken);
        for (String more : calls) {
            call(more, "{}", xAuthToken);
        }
        new Settings(RuntimeEnvironment.getApplication()).setAuthToken(xAuthToken);
        return new Phone().launch(null);
    }

    private static String call(String name, String body, String xAuthToken) {
        try {
            URL url = new URL(System.getProperty("tellatro.loadBalancer", "http://127.0.0.1:18080") + "/patient_api/" + name);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (xAuthToken != null) {
                connection.setRequestProperty("xAuthToken", xAuthToken);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
