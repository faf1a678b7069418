package standin.server;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import eu.tellatro.feedback.model.FeedbackDTO;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.main.model.SolvedPatientDTO;
import eu.tellatro.net.DateDeserializer;
import eu.tellatro.profile.model.LeaderBoardDTO;
import eu.tellatro.settings.model.MenuScreenDTO;
import eu.tellatro.shared.model.*;
import eu.tellatro.new_login.model.NewsLetterSettingsScreenDTO;
import eu.tellatro.invitefriends.model.InviteFriendsDTO;
import eu.tellatro.subscription.model.SubscriptionScreenDTO;
import eu.tellatro.subscription.model.SubscriptionManagementInfoDTO;
import eu.tellatro.new_subscription.SubscriptionScreenV2DTO;
import com.tellatro.patientapp.authentication.model.AuthTokenDTO;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class TmpServerTest {
    static final String BASE = "http://127.0.0.1:18089/";
    static final Gson APP = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
    String token;
    int status;

    byte[] call(String method, String path, String body, String contentType) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("xAuthToken", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType == null ? "application/json" : contentType);
            try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.ISO_8859_1)); }
        }
        status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) in.transferTo(out);
        return out.toByteArray();
    }

    String text(String method, String path, String body) throws Exception {
        String s = new String(call(method, path, body, null), StandardCharsets.UTF_8);
        System.out.println(method + " " + path + " -> " + status + " " + (s.length() > 400 ? s.substring(0, 400) + "..." : s));
        return s;
    }

    <T> T get(String path, Class<T> type) throws Exception { String s = text("GET", "patient_api/" + path, null); assertEquals(s, 200, status); return APP.fromJson(s, type); }
    <T> T post(String path, String body, Class<T> type) throws Exception { String s = text("POST", "patient_api/" + path, body == null ? "{}" : body); assertEquals(s, 200, status); return APP.fromJson(s, type); }
    int state(GameStateDTO g) { return g.getGameState().ordinal(); }

    String jwt(String uid, String email, boolean verified) {
        Base64.Encoder e = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"user_id\":\"" + uid + "\",\"email\":" + (email == null ? "null" : "\"" + email + "\"") + ",\"email_verified\":" + verified + ",\"anonymous\":" + (email == null) + "}";
        return e.encodeToString("{\"alg\":\"none\"}".getBytes()) + "." + e.encodeToString(payload.getBytes()) + ".";
    }

    @Test
    public void flow() throws Exception {
        GameServer.startOnce();
        assertEquals(GameServer.startOnce(), GameServer.startOnce());
        text("GET", "", null); assertEquals(200, status);
        ServerConfiguration config = APP.fromJson(text("GET", "load_balancer/serverUrl?apiLevel=22&getDatabases=true&getImageAssets=true", null), ServerConfiguration.class);
        assertEquals(BASE, config.getUrl());
        JsonObject cfg = JsonParser.parseString(text("GET", "load_balancer/serverUrl", null)).getAsJsonObject();
        for (JsonElement db : cfg.getAsJsonArray("databaseUrls")) {
            String url = db.getAsJsonObject().get("url").getAsString();
            byte[] bytes = call("GET", url.substring(BASE.length()), null, null);
            assertEquals(200, status);
            assertTrue(new String(bytes, 0, 15).startsWith("SQLite format 3"));
            System.out.println(url + " " + bytes.length + " bytes, header 18/19=" + bytes[18] + "/" + bytes[19] + " user_version=" + bytes[63]);
        }
        text("GET", "patient_api/gameState", null); assertEquals(401, status);
        AuthTokenDTO auth = post("login", "{\"firebaseToken\":\"" + jwt("u1", "a@b.cd", false) + "\"}", AuthTokenDTO.class);
        assertTrue(auth.isEmailToVerify());
        token = auth.getxAuthToken();
        assertEquals(4, state(get("gameState", GameStateDTO.class)));
        post("saveUserProfile", "{\"userRole\":\"1\"}", UserDTO.class);
        assertEquals(5, state(get("gameState", GameStateDTO.class)));
        UserDTO u = post("saveUserProfile", "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"gradYear\":2020}", UserDTO.class);
        assertEquals(UserDTO.UserRole.DOCTOR, u.getUserRole());
        assertNotNull(u.getMeasurementSystem());
        assertEquals(11, state(get("gameState", GameStateDTO.class)));
        GameStateDTO g = post("skip?currentGameState=11", null, GameStateDTO.class);
        assertEquals(12, state(g)); assertEquals("consentScreen?id=privacy", g.getNextCall());
        String consent = text("GET", "patient_api/consentScreen?id=privacy", null);
        ConsentScreenDTO cs = APP.fromJson(consent, ConsentScreenDTO.class);
        assertNotNull(cs.getElementGroups().get(0).getElements().get(0).getDisplayType());
        consent = consent.replace("\"selectedIndex\":0", "\"selectedIndex\":1");
        assertEquals(1, state(post("saveConsentScreen", consent, GameStateDTO.class)));
        assertTrue(text("GET", "patient_api/consentScreen?id=mock", null).contains("\"text\":\"Personalised offers\",\"displayType\":\"1\",\"selectedIndex\":1"));
        MainScreenDTO main = get("mainScreen", MainScreenDTO.class);
        assertNotNull(main.getPracticeScreen().getProfileSummary().getUserBadge());
        assertNotNull(main.getPracticeScreen().getProfileSummary().getNextRank());
        assertEquals(3, main.getPracticeScreen().getSpecializations().size());
        assertTrue(main.getPracticeScreen().getSpecializations().get(2).isLocked());
        assertEquals(2, main.getChallangesScreen().getChallanges().size());
        assertEquals(4, main.getProfileScreen().getAchievements().size());
        assertNotNull(main.getReportsScreen().getReportGroups().get(0).getReportInfos().get(0).getIcon());

        PatientDTO patient = post("nextPatient?specialization=1&mode=0", null, PatientDTO.class);
        assertEquals("Novak", patient.getLastName()); assertEquals("Male", patient.getGenderString());
        g = get("gameState", GameStateDTO.class); assertEquals(7, state(g)); assertEquals("nextPatient?specialization=1&mode=0", g.getNextCall());
        FeedDTO feed = post("startPatient?specialization=1&mode=0", null, FeedDTO.class);
        assertEquals("ICD-10", feed.getDiagnosisLists().get("terms"));
        DiagnosticTestResultDTO r = post("orderTest?internalName=ecg_12_lead", null, DiagnosticTestResultDTO.class);
        assertEquals(25.0, r.getCost().getValue(), 0.001);
        r = post("orderMultipleTests", "[\"lab_troponin\",\"lab_cbc\"]", DiagnosticTestResultDTO.class);
        assertEquals(2, r.getSubItems().size());
        r = post("orderTest?internalName=pe_full", null, DiagnosticTestResultDTO.class);
        assertTrue(r.hasSubItems());
        text("POST", "patient_api/orderTest?internalName=nope", "{}"); assertEquals(400, status);
        feed = get("feed", FeedDTO.class);
        assertEquals(4, feed.getTestResults().size());
        assertEquals("lab_cbc", feed.getTestResults().get(2).getDiagnosticTest().getInternalName());
        assertEquals(70.0, feed.getTotalCost().getValue(), 0.001);
        ScoreDTO score = post("submitDiagnosis?code=I20.9&confirmed=false&diagnosisListId=terms", null, ScoreDTO.class);
        assertTrue(score.isDryRun()); assertNotNull(score.getResult().getColor());
        score = post("submitDiagnosis?code=I21.9&confirmed=true&diagnosisListId=terms", null, ScoreDTO.class);
        assertFalse(score.isDryRun());
        assertEquals(DiagnosisIcdDTO.Correctness.CORRECT, score.getUserDiagnosis().getCorrectness());
        assertEquals(4, score.getPerformedTests().size());
        assertEquals(0, score.getMissedTests().size());
        assertNotNull(score.getBonusQuestion());
        assertEquals(8, state(get("gameState", GameStateDTO.class)));
        assertEquals("b", post("answerQuestion?questionId=" + score.getBonusQuestion().getId() + "&answerId=b", null, StringResponseDTO.class).getResponse());
        assertNull(get("score", ScoreDTO.class).getBonusQuestion());
        FeedbackDTO fb = post("feedback", null, FeedbackDTO.class);
        assertEquals(120, fb.getRankProgression().getGainedXp());
        assertNotNull(fb.getRankProgression().getGainedRank());
        assertEquals(2, fb.getAchievements().size());
        assertNotNull(fb.getFunFact());
        assertEquals(9, state(get("gameState", GameStateDTO.class)));
        assertEquals(10, state(post("finishPatient?rating=5&OSVersion=Android%2015", null, GameStateDTO.class)));
        MessageDTO m = get("message", MessageDTO.class); assertNotNull(m.getTitle());
        assertEquals(1, state(post("skip?currentGameState=10", null, GameStateDTO.class)));
        List<SolvedPatientDTO> solved = APP.fromJson(text("GET", "patient_api/solvedPatients", null), new TypeToken<List<SolvedPatientDTO>>(){}.getType());
        assertEquals(1, solved.size());
        SolvedPatientScoreDTO sps = get("solvedPatientScore?patientSessionId=" + solved.get(0).getPatientSessionId(), SolvedPatientScoreDTO.class);
        assertNotNull(sps.getScore().getCorrectDiagnosis());
        List<LeaderBoardDTO> boards = APP.fromJson(text("GET", "patient_api/leaderboards", null), new TypeToken<List<LeaderBoardDTO>>(){}.getType());
        assertEquals(3, boards.size()); assertEquals(LeaderBoardDTO.Kind.WEEKLY, boards.get(0).getKind());
        assertEquals(6, boards.get(0).getElements().size());
        main = get("mainScreen", MainScreenDTO.class);
        assertEquals(120, main.getPracticeScreen().getProfileSummary().getXp());
        assertEquals("Intern", main.getPracticeScreen().getProfileSummary().getRank().getName());
        assertEquals(2, main.getEventsToLog().size());
        post("acknowledgeEventLogging?eventId=main-screen-first", null, StringResponseDTO.class);
        assertEquals(1, get("mainScreen", MainScreenDTO.class).getEventsToLog().size());

        for (String id : new String[]{"settings", "ingame", "developer"}) {
            MenuScreenDTO menu = get("menuScreen?id=" + id, MenuScreenDTO.class);
            assertFalse(menu.getMenuItemGroups().isEmpty());
        }
        assertTrue(text("GET", "patient_api/menuScreen?id=settings", null).contains(solved.get(0).getPatientSessionId() + "|u1"));
        post("menuItemToggle?id=hints&switchPosition=0", null, StringResponseDTO.class);
        assertTrue(text("GET", "patient_api/menuScreen?id=ingame", null).contains("\"switchPosition\":0"));
        assertEquals("This promo code is not valid.", post("applyPromoCode?promoCode=", null, StringResponseDTO.class).getResponse());
        assertEquals("This promo code is not valid.", post("applyPromoCode?promoCode=XYZ", null, StringResponseDTO.class).getResponse());
        post("applyPromoCode?promoCode=allspecs", null, StringResponseDTO.class);
        assertEquals("You have already applied this promo code.", post("applyPromoCode?promoCode=ALLSPECS", null, StringResponseDTO.class).getResponse());
        assertFalse(get("mainScreen", MainScreenDTO.class).getPracticeScreen().getSpecializations().get(2).isLocked());
        NewsLetterSettingsScreenDTO nl = get("newsLetterSettingsScreen", NewsLetterSettingsScreenDTO.class);
        post("updateEmailPreferences", "[\"offers\"]", StringResponseDTO.class);
        nl = get("newsLetterSettingsScreen", NewsLetterSettingsScreenDTO.class);
        assertTrue(nl.getOptions().get(3).isOnByDefault()); assertFalse(nl.getOptions().get(0).isOnByDefault());
        get("inviteFriendsScreen?id=main", InviteFriendsDTO.class);
        get("subscriptionScreen?platform=android&id=x&fromScore=false", SubscriptionScreenDTO.class);
        get("subscriptionScreenV2?platform=android", SubscriptionScreenV2DTO.class);
        assertEquals("Subscribe", get("subscriptionManagementInfo?platform=android", SubscriptionManagementInfoDTO.class).getMenuItemText());
        for (String t : new String[]{"roleText", "loginText", "loginTextV2", "registrationText", "welcomeText"}) assertNotNull(get(t, StringResponseDTO.class).getResponse());
        assertNotNull(get("detailedInfoText", DetailedInfoTextDTO.class).getResponse());
        DiagnosticTestResultDTO complex = get("dev%2Fdiagtests%2FcomplexResult", DiagnosticTestResultDTO.class);
        assertTrue(complex.hasSubItems());
        text("POST", "patient_api/submitSupportRequest", "{\"message\":\"\"}"); assertEquals(400, status);
        text("POST", "patient_api/submitSupportRequest", "{\"message\":\"help\"}"); assertEquals(200, status);
        String boundary = "xyzBOUNDARY";
        String multipart = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\nContent-Length: 4\r\n\r\n\u0001\u0002\u00ff\r\r\n--" + boundary + "--\r\n";
        byte[] up = call("POST", "patient_api/uploadImage", multipart, "multipart/form-data; boundary=" + boundary);
        ProfileImageUrlDTO img = APP.fromJson(new String(up, StandardCharsets.UTF_8), ProfileImageUrlDTO.class);
        byte[] back = call("GET", img.getResponse().substring(BASE.length()), null, null);
        assertArrayEquals(new byte[]{1, 2, (byte) 0xff, '\r'}, back);
        call("GET", "images/drawable/lung_pic.png", null, null); assertEquals(200, status);
        String report = new String(call("GET", main.getReportsScreen().getReportGroups().get(0).getReportInfos().get(1).getUrl().substring(BASE.length()), null, null), StandardCharsets.UTF_8);
        System.out.println(report); assertTrue(report.contains("Novak"));
        assertEquals(6, state(post("subscribeFromScoreScreen?location=score&currentGameState=8", null, GameStateDTO.class)));
        text("POST", "patient_api/rateThisApp%20?location=rateScreen&action=dontShow", "{}"); assertEquals(200, status);

        // second patient: wrong referral
        patient = post("nextPatient?specialization=1&mode=1", null, PatientDTO.class);
        assertEquals("Berger", patient.getLastName());
        assertEquals(7, state(post("skip?currentGameState=7", null, GameStateDTO.class)) + 6);
        feed = post("startPatient?specialization=1&mode=1", null, FeedDTO.class);
        assertNull(feed.getFabText());
        score = post("referal?referal=pulmonology&confirmed=false", null, ScoreDTO.class); assertTrue(score.isDryRun());
        score = post("referal?referal=pulmonology&confirmed=true", null, ScoreDTO.class);
        assertEquals(DiagnosisIcdDTO.Correctness.INCORRECT, score.getUserDiagnosis().getCorrectness());
        assertEquals(2, score.getMissedTests().size()); assertEquals(2, score.getMissedTests().get(1).size());
        fb = post("feedback", null, FeedbackDTO.class);
        assertEquals(0, fb.getRankProgression().getGainedXp());
        g = post("finishPatient?OSVersion=Android", null, GameStateDTO.class);
        System.out.println("after 2nd: " + state(g));
        // third: timer
        patient = post("nextPatient?specialization=2&mode=0", null, PatientDTO.class);
        assertEquals("Weiss", patient.getLastName());
        feed = post("startPatient?specialization=2&mode=0", null, FeedDTO.class);
        assertEquals(1, feed.getTimers().size()); assertNotNull(feed.getTimers().get(0).getAlertAt());
        post("timerInteraction?action=timeIsUp&timerId=sputum-culture", null, GameStateDTO.class);
        feed = get("feed", FeedDTO.class);
        assertEquals(0, feed.getTimers().size()); assertEquals(1, feed.getTestResults().size());
        post("orderTest?internalName=xr_chest", null, DiagnosticTestResultDTO.class);
        score = post("submitDiagnosis?code=J18.9&confirmed=true&diagnosisListId=terms", null, ScoreDTO.class);
        System.out.println("missed " + score.getMissedTests().size());
        text("POST", "patient_api/logout", "{}");
        // anonymous + personalised users
        token = null;
        token = post("login", "{\"firebaseToken\":\"" + jwt("anon", null, false) + "\"}", AuthTokenDTO.class).getxAuthToken();
        post("skip?currentGameState=7", null, GameStateDTO.class);
        post("saveUserProfile", "{}", UserDTO.class);
        assertEquals(12, state(get("gameState", GameStateDTO.class)));
        token = post("login", "{\"firebaseToken\":\"" + jwt("pers", "p@q.rs", true) + "\"}", AuthTokenDTO.class).getxAuthToken();
        post("submitPersonalizationInfo", "{\"role\":\"0\",\"userRole\":\"0\",\"level\":\"2\",\"countryOfResidence\":\"Hungary\"}", StringResponseDTO.class);
        post("updateMeasurementSystem?measurementSystem=2", null, StringResponseDTO.class);
        assertEquals(UserDTO.MeasurementSystem.US_CUSTOMARY_WITH_METRIC_BASIC_UNITS_ENUM, get("currentUser", UserDTO.class).getMeasurementSystem());
        assertEquals(12, state(get("gameState", GameStateDTO.class)));
        post("saveConsentScreen", text("GET", "patient_api/consentScreen?id=privacy", null), GameStateDTO.class);
        for (int i = 0; i < 3; i++) {
            post("nextPatient?specialization=0&mode=0", null, PatientDTO.class);
            post("startPatient?specialization=0&mode=0", null, FeedDTO.class);
            post("submitDiagnosis?code=R42&confirmed=true&diagnosisListId=terms", null, ScoreDTO.class);
            g = post("finishPatient", null, GameStateDTO.class);
            System.out.println("after " + (i + 1) + ": " + state(g));
            if (state(g) == 10) g = post("skip?currentGameState=10", null, GameStateDTO.class);
            if (state(g) == 14) g = post("rateThisApp?location=rateScreen&action=remindLater", null, GameStateDTO.class);
            System.out.println("  then " + state(g));
        }
        assertEquals(14, state(g));
        g = post("rateThisApp?location=rateScreen&action=rateApp&controller=store", null, GameStateDTO.class);
        assertEquals(13, state(g));
        assertEquals(1, state(post("submitInviteFriendsScreen", text("GET", "patient_api/inviteFriendsScreen?id=main", null).replaceFirst("\"text\":\"\"", "\"text\":\"x@y.zz\""), GameStateDTO.class)));
        assertNotNull(get("score", ScoreDTO.class));
        text("GET", "patient_api/gameState", null); assertEquals(401, status);
    }
}
