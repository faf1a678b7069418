/*
 * Robolectric tests follow the paths a user takes to links, error dialogs, one-off screens after
 * solved patients, support, tips, push messages and the developer menu. storedUser() creates a
 * verified account and saves an auth token in Settings so that the next launch logs in by itself,
 * and toHomeScreen() taps through the screens the server's game state asks for. solvePatients()
 * advances the server state through the REST API without touching the UI, so a fresh launch then
 * shows the one-off screens that state unlocks. The error tests call GameServer.failNext before a
 * launch to make given paths answer with an error status a given number of times.
 */
package eu.tellatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.tellatro.patientapp.AuthenticationActivity_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.Settings;
import eu.tellatro.net.RESTWebService;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.shared.MyFirebaseMessagingService;
import eu.tellatro.shared.model.ServerConfiguration;
import standin.Phone;
import standin.server.GameServer;

/**
 * Links, error recovery, invitations, server messages, rating, support, tips, push messages and
 * developer tools, each reached the way a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksErrorsAndSupportJobsTest {
    /**
     * Base address for the deep links handed to launch; each test appends the path of the screen
     * it wants.
     */
    private static final String SITE = "https://tellatro.example";

    @BeforeClass
    public static void server() {
        GameServer.startOnce();
    }

    private static Application app() {
        // The Robolectric application, shared by Settings, the app's file storage and the package
        // manager queries below.
        return RuntimeEnvironment.getApplication();
    }

    /** A new account that has logged in before: the next start logs it in again. */
    private static String storedUser() {
        // The nanoTime suffix keeps each account apart from those of other tests.
        String email = "links-" + System.nanoTime() + "@example.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.markEmailVerified(email);
        // A saved token is what makes the next launch act as for a user who has logged in before,
        // so no login screen appears.
        new Settings(app()).setAuthToken("from-an-earlier-login");
        return email;
    }

    /** Through the screens the server's game state asks for first: role, details (skipped), consent. */
    private static Phone toHomeScreen(Phone phone) {
        // The order of these taps is the order the screens appear; a different order would tap a
        // view that is not yet shown.
        phone.tap("Physician");
        phone.tap("skipButton");
        phone.tap("saveButton");
        assertEquals(phone.describe(), MainActivity_.class, phone.current().getClass());
        return phone;
    }

    private static Phone homeScreenUser() {
        storedUser();
        return toHomeScreen(new Phone().launch(null));
    }

    /** Plays patients to the end with the calls the practice screens make (meet, start, diagnose, finish). */
    private static void solvePatients(int count) throws IOException {
        // execute() runs each call synchronously on the test thread, so the server state has
        // changed before the next launch.
        RESTWebService api = WebServerService_.getInstance_(app()).call();
        for (int i = 0; i < count; i++) {
            // Each patient goes through meet, start, diagnose and finish in that order, and every
            // response must be successful or the test stops here.
            assertTrue(api.nextPatient(0, 0, new Object()).execute().isSuccessful());
            assertTrue(api.startPatient(0, 0, new Object()).execute().isSuccessful());
            assertTrue(api.submitDiagnoses("I21.9", true, "terms", new Object()).execute().isSuccessful());
            // A null first argument finishes the patient without a rating.
            assertTrue(api.finishPatient(null, "Android 15", new Object()).execute().isSuccessful());
        }
    }

    private static void assertScreen(Phone phone, Class<?> screen) {
        assertEquals(phone.describe(), screen, phone.current().getClass());
    }

    private static void assertShows(Phone phone, String text) {
        assertTrue(phone.describe(), phone.texts().contains(text));
    }

    // ---- deep and dynamic links

    @Test
    public void linksOpenTheScreenTheyNameOnceTheUserIsOnTheHomeScreen() {
        storedUser();
        // Not yet on the home screen: the game state decides, the link waits.
        Phone phone = new Phone().launch(SITE + "/mainScreen/profile/leaderboard");
        assertScreen(phone, RegisterRoleActivity_.class);
        toHomeScreen(phone);

        // The same link again, now that the user is past the first screens, opens the profile with
        // its leaderboard.
        phone = new Phone().launch(SITE + "/mainScreen/profile/leaderboard");
        assertScreen(phone, ProfileActivity_.class);
        assertShows(phone, "Leaderboard");
        phone.back();
        // Back returns to MainActivity, so the screen a link opens sits on top of the home screen.
        assertScreen(phone, MainActivity_.class);

        phone = new Phone().launch(SITE + "/inviteFriends");
        assertScreen(phone, InviteFriendsActivity_.class);

        // A solved patient's link, with no patient solved yet: the empty list of solved patients.
        phone = new Phone().launch(SITE + "/profile/solvedPatients/open?id=none");
        // With no solved patients the id matches nothing, and the profile screen still opens.
        assertScreen(phone, ProfileActivity_.class);

        // A path the app does not know falls back to the home screen.
        phone = new Phone().launch(SITE + "/no/such/screen");
        assertScreen(phone, MainActivity_.class);

        // Dynamic links: the stand-in hands on the link parameter of a page.link address.
        phone = new Phone().launch("https://tellatro.page.link/?link=" + SITE + "/emailVerification");
        assertScreen(phone, EditProfileActivity_.class);
        phone = new Phone().launch("https://tellatro.page.link/?link=" + SITE + "/resetPassword");
        assertScreen(phone, AuthenticationActivity_.class);
    }

    // ---- errors

    @Test
    public void aServerErrorOffersRetryAndAfterRepeatedFailuresContactSupport() {
        homeScreenUser();

        // One 500 on the game state: the launch shows the error with Retry, and because only one
        // failure was set, the retry succeeds.
        GameServer.failNext("/patient_api/gameState", 1, 500);
        Phone phone = new Phone().launch(null);
        assertShows(phone, "Server error");
        phone.tap("Retry");
        assertScreen(phone, MainActivity_.class);

        // The home screen's first load fails: its error offers Retry too, not a spinner alone.
        GameServer.failNext("/patient_api/mainScreen", 1, 500);
        phone = new Phone().launch(null);
        assertShows(phone, "Server error");
        phone.tap("Retry");
        assertShows(phone, "Cardiology");

        // Four 503 answers: the launch and three retries each meet one, with 45 seconds passing
        // before the last retry and after it; by then the dialog offers only Contact support.
        GameServer.failNext("/patient_api/gameState", 4, 503);
        phone = new Phone().launch(null);
        phone.tap("Retry");
        phone.tap("Retry");
        waitSeconds(phone, 45);
        phone.tap("Retry");
        waitSeconds(phone, 45);
        assertShows(phone, "Contact support");
        assertFalse(phone.texts().contains("Retry"));
        phone.tap("Contact support");
        assertScreen(phone, ContactSupportActivity_.class);
    }

    private static void waitSeconds(Phone phone, int seconds) {
        // idleFor advances the main looper's clock so that delayed posts come due and run; settle
        // then handles what they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        phone.settle();
    }

    @Test
    public void anOutdatedAppIsAskedToUpdate() {
        homeScreenUser();

        // A 404 from the server URL lookup makes the app ask for an update instead of starting.
        GameServer.failNext("/load_balancer/serverUrl", 1, 404);
        Phone phone = new Phone().launch(null);
        assertScreen(phone, AlertHandlerActivity_.class);
        assertShows(phone, "Update available");
        phone.tap("Update");
        // outside() holds the intent the app sent to another app, here the store page opened by
        // Update.
        assertNotNull(phone.describe(), phone.outside());
        assertEquals("market://details?id=com.tellatro.patientapp", phone.outside().getDataString());
    }

    @Test
    public void aBrokenDatabaseDownloadOpensItsDialogAndANewDownloadRestartsTheApp() {
        homeScreenUser();
        String diagnoses = null;
        // Every file in the app's storage is deleted, so the next start must download the database
        // again; the name of the file starting with diagnoses_v is kept so its download path can
        // be made to fail.
        for (String name : app().fileList()) {
            diagnoses = name.startsWith("diagnoses_v") ? name : diagnoses;
            app().deleteFile(name);
        }
        // The download breaks while the server answers with an error, so the start waits.
        GameServer.failNext("/db/" + diagnoses, 1, 500);
        GameServer.failNext("/patient_api/gameState", 1, 500);
        Phone phone = new Phone().launch(null);
        assertScreen(phone, AlertHandlerActivity_.class);
        assertShows(phone, "Downloading");
        phone.tap("Retry");
        assertScreen(phone, MainActivity_.class);
        assertTrue(java.util.Arrays.asList(app().fileList()).contains(diagnoses));
    }

    // ---- one-off screens after solved patients

    @Test
    public void afterTheFirstPatientTheServerMessageShowsOnce() throws IOException {
        homeScreenUser();
        // One patient solved through the API; the next launch shows the server's message, and the
        // launch after it goes straight to the home screen.
        solvePatients(1);
        Phone phone = new Phone().launch(null);
        assertScreen(phone, MessageActivity_.class);
        assertShows(phone, "Well done!");
        phone.tap("Continue");
        assertScreen(phone, MainActivity_.class);
        phone = new Phone().launch(null);
        assertScreen(phone, MainActivity_.class);
    }

    @Test
    public void rateThisAppLaterComesBackAfterTheNextPatientNeverDoesNot() throws IOException {
        homeScreenUser();
        // After two patients the launch first shows a message to continue from, then the rating
        // request.
        solvePatients(2);
        Phone phone = new Phone().launch(null);
        phone.tap("Continue");
        assertScreen(phone, MessageActivity_.class);
        assertShows(phone, "Rate this app");
        phone.tap("Later");
        assertScreen(phone, MainActivity_.class);

        // One more patient brings back the rating request that Later put off.
        solvePatients(1);
        phone = new Phone().launch(null);
        assertShows(phone, "Rate this app");
        phone.tap("Rate");
        assertEquals("market://details?id=com.tellatro.patientapp", phone.outside().getDataString());
        phone.back();
        // Rated: the next one-off screen, the invitation after three patients.
        assertScreen(phone, InviteFriendsActivity_.class);
    }

    @Test
    public void invitationsCanBeSkippedInTheGameAndNeedAValidAddressInEveryField() throws IOException {
        homeScreenUser();
        // From the game: the invitation comes after three patients, with a skip and no way back.
        solvePatients(3);
        Phone phone = new Phone().launch(null);
        phone.tap("Continue");
        phone.tap("No, thanks");
        assertScreen(phone, InviteFriendsActivity_.class);
        // Back does not leave an invitation opened from the game; only the skip menu item does.
        phone.back();
        assertScreen(phone, InviteFriendsActivity_.class);
        phone.menu("skip");
        assertScreen(phone, MainActivity_.class);

        // From a link (or the challenges tab): no skip; sending needs a valid address in each field.
        phone = new Phone().launch(SITE + "/inviteFriends");
        assertScreen(phone, InviteFriendsActivity_.class);
        View send = phone.find("sendInvitesButton");
        List<View> fields = fields(phone);
        // The screen offers two address fields.
        assertEquals(2, fields.size());
        ((android.widget.EditText) fields.get(0)).setText("ann@example.com");
        ((android.widget.EditText) fields.get(1)).setText("bob@example");
        phone.settle();
        // The second address has no dot after the at sign, so the send button stays disabled and
        // tapping it leaves the screen open.
        assertFalse(send.isEnabled());
        phone.tap("sendInvitesButton");
        assertScreen(phone, InviteFriendsActivity_.class);
        ((android.widget.EditText) fields.get(1)).setText("bob@example.com");
        phone.settle();
        assertTrue(send.isEnabled());
        phone.tap("sendInvitesButton");
        assertScreen(phone, MainActivity_.class);
    }

    private static List<View> fields(Phone phone) {
        // Collects the EditText views under emailFieldsHolder depth-first in child order, so index
        // 0 is the first field shown.
        List<View> fields = new java.util.ArrayList<>();
        collectFields(phone.find("emailFieldsHolder"), fields);
        return fields;
    }

    private static void collectFields(View view, List<View> out) {
        // An EditText is kept; any other ViewGroup is searched through its children, and other
        // views are ignored.
        if (view instanceof android.widget.EditText) {
            out.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectFields(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    // ---- contact support

    @Test
    public void contactSupportIsPrefilledChecksItsFieldsAndFallsBackToAMailDraft() {
        Phone phone = homeScreenUser();
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        phone.menu("settings");
        phone.tap("Contact support");
        assertScreen(phone, ContactSupportActivity_.class);
        // The address field is filled in beforehand with the logged-in user's e-mail.
        assertEquals(email, ((android.widget.EditText) phone.find("emailAddressEditText")).getText().toString());

        phone.tap("supportSendButton");
        // With subject and message empty, sending only shows this toast.
        assertEquals("Please fill in all fields.", phone.lastToast());

        phone.type("subjectEditText", "Cannot order tests");
        phone.type("messageEditText", "The order button does nothing.");
        // An address whose top-level domain is longer than four letters is valid.
        phone.type("emailAddressEditText", "zoe@clinic.health");
        phone.tap("supportSendButton");
        assertEquals("Your message was sent.", phone.lastToast());
        assertScreen(phone, SettingsActivity_.class);

        phone.tap("Contact support");
        phone.type("subjectEditText", "Again");
        phone.type("messageEditText", "Still broken.");
        // When the support request fails on the server, the app falls back to a mail draft:
        // outside() is a chooser whose EXTRA_INTENT is an ACTION_SENDTO mailto intent.
        GameServer.failNext("/patient_api/submitSupportRequest", 1, 500);
        phone.tap("supportSendButton");
        assertScreen(phone, SettingsActivity_.class);
        Intent mail = phone.outside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // In the mailto data the at sign is percent-encoded as %40, and the subject typed in
        // appears as a query parameter.
        assertTrue(mail.getDataString(), mail.getDataString().contains("support%40example.com"));
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:support"));
        assertTrue(mail.getDataString(), mail.getDataString().contains("subject=Again"));
    }

    // ---- tips

    @Test
    public void tipsFromTheServerShowTheirButtonsActAndHidingAndResumingIsKept() {
        Phone phone = homeScreenUser();
        phone.tap("challenges");
        phone.tap("practice");
        assertShows(phone, "Pick a specialisation");
        phone.tap("Hide tips");
        phone.tap("challenges");
        phone.tap("practice");
        // describe() contains "+ dialog" while a dialog is showing, so this checks that hidden
        // tips no longer open one.
        assertFalse(phone.describe(), phone.describe().contains("+ dialog"));

        phone.menu("settings");
        phone.tap("Show tips again");
        phone.tap("Yes");
        // Confirming in the settings clears the hidden state of the tips, and the practice tab
        // shows its next tip again.
        assertEquals("Tips will be shown again.", phone.lastToast());
        phone.back();
        phone.tap("challenges");
        phone.tap("practice");
        assertShows(phone, "Tap here to meet a patient from any specialisation.");
        phone.tap("Got it");
        assertFalse(phone.describe().contains("+ dialog"));
    }

    // ---- push

    @Test
    public void pushMessagesReachTheMessagingServiceAndOneSignalKnowsTheUser() {
        // The manifest must declare exactly one service in this package for Firebase messaging
        // events, and it must be MyFirebaseMessagingService.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        List<ResolveInfo> services = app().getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, services.size());
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        // Clearing the log first means only lines written during this login can match.
        ShadowLog.clear();
        homeScreenUser();
        String uid = FirebaseAuth.getInstance().getUid();
        // The login tags the push messaging service with the Firebase uid, as seen in the log
        // under the OneSignal tag.
        assertTrue(logged("OneSignal", "tag user_id=" + uid));

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        Bundle data = new Bundle();
        // A new message id for each run; gcm.n.e set to 1 marks the message as a notification with
        // the title and body that follow.
        data.putString("google.message_id", "m-" + System.nanoTime());
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "A new patient");
        data.putString("gcm.n.body", "Someone is waiting for you.");
        message.putExtras(data);
        service.handleIntent(message);
        // The service overrides nothing: with the app in front, Firebase's default hands the
        // message to onMessageReceived, which does nothing, so no notification shows.
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * True when any line logged under the tag contains the text anywhere, unlike an exact match on
     * the start of the line.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    // ---- developer tools

    @Test
    public void switchModeInTheDeveloperMenuSetsTheServerModeAndKeepsTheApp() throws Exception {
        Phone phone = homeScreenUser();
        phone.menu("settings");
        phone.tap("Developer tools");
        phone.tap("Switch to the UI-test mode");
        assertScreen(phone, SettingsActivity_.class);
        // A one-element array lets the lambda store the configuration; the done callback runs only
        // once settle has processed the pending work, so the value is read after it.
        final ServerConfiguration[] config = new ServerConfiguration[1];
        CoreApplication_.getInstance().getServerConfiguration().done(c -> config[0] = c);
        phone.settle();
        assertEquals("standin-uitest", config[0].getId());
    }
}
