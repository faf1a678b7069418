package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One player, known by the Firebase user id: profile, answers, settings and patients, in memory. */
final class Player {
    static final int MAIN_SCREEN = 1;
    static final int PATIENT_IN_PROGRESS = 2;
    static final int LOGIN = 3;
    static final int GET_ROLE = 4;
    static final int GET_DETAILED_INFO = 5;
    static final int SHOW_SUBSCRIPTION_OPTIONS = 6;
    static final int MEET_YOUR_PATIENT = 7;
    static final int SCORE_SCREEN = 8;
    static final int FEEDBACK_SCREEN = 9;
    static final int VERIFY_EMAIL_ADDRESS = 11;
    static final int CONSENT_SCREEN = 12;
    static final int RATE_THIS_APP = 14;
    static final int LOGIN_WITHOUT_SKIP = 17;
    /** Solved patients after which a guest can no longer skip signing in. */
    static final int GUEST_MUST_SIGN_IN_AFTER = 3;

    /** One patient the player met: what was ordered, the score and the feedback. */
    static final class Session {
        final String id;
        final JsonObject patient;
        final int specialization;
        final int mode;
        boolean started;
        long startedAt;
        final Set<String> ordered = new LinkedHashSet<>();
        final Set<String> timersDone = new HashSet<>();
        JsonObject score;
        boolean correct;
        boolean perfect;
        String answer;
        int xp;
        JsonObject feedback;
        Integer rating;
        String osVersion;
        long finishedAt;

        Session(String id, JsonObject patient, int specialization, int mode) {
            this.id = id;
            this.patient = patient;
            this.specialization = specialization;
            this.mode = mode;
        }

        /** The specialisation the patient counts for: the one asked for, else the patient's first. */
        int countsFor() {
            return specialization > 0 ? specialization : patient.getAsJsonArray("specializations").get(0).getAsInt();
        }
    }

    final String uid;
    String email;
    boolean emailVerified;
    boolean anonymous;
    /** The address whose verification the player skipped; a new address is to be verified again. */
    String verificationSkippedFor;
    /** UserDTO fields as the app sent them (linkedProviders excepted). */
    final JsonObject profile = new JsonObject();
    boolean personalised;
    /** Game-state screens answered or skipped. */
    final Set<Integer> answered = new HashSet<>();
    /** Game-state screen → number of solved patients before it may come back ("remind me later"). */
    final Map<Integer, Integer> notBefore = new HashMap<>();
    /** Consent screen id → the saved selectedIndex of each element, group by group. */
    final Map<String, List<Integer>> consents = new HashMap<>();
    String lastConsentId;
    List<String> emailPreferences;
    final Map<String, Integer> toggles = new HashMap<>();
    final Set<String> tooltipsDone = new HashSet<>();
    final Set<String> eventsDone = new HashSet<>();
    final Set<String> promoCodes = new HashSet<>();
    boolean allSpecializations;
    boolean subscribed;
    boolean noBonusQuestions;
    String rateAction;
    final List<JsonObject> receipts = new ArrayList<>();
    final List<JsonObject> supportRequests = new ArrayList<>();
    final List<String> invitedEmails = new ArrayList<>();
    final List<String> subscribeClicks = new ArrayList<>();
    Session session;
    final List<Session> finished = new ArrayList<>();

    Player(String uid) {
        this.uid = uid;
    }

    /** The screen the app should show next; the rules are checked in this order. */
    JsonObject gameState(JsonArray oneOffScreens) {
        if (anonymous && finished.size() >= GUEST_MUST_SIGN_IN_AFTER) {
            return GameServer.gameState(LOGIN_WITHOUT_SKIP, "loginText");
        }
        if (anonymous && !answered.contains(LOGIN)) {
            return GameServer.gameState(LOGIN, "loginText");
        }
        if (!profile.has("userRole")) {
            return GameServer.gameState(GET_ROLE, "roleText");
        }
        if (firstName().isEmpty() && !personalised && !anonymous && !answered.contains(GET_DETAILED_INFO)) {
            return GameServer.gameState(GET_DETAILED_INFO, "currentUser");
        }
        if (email != null && !emailVerified && !email.equalsIgnoreCase(verificationSkippedFor)) {
            return GameServer.gameState(VERIFY_EMAIL_ADDRESS, "login");
        }
        if (consents.isEmpty()) {
            return GameServer.gameState(CONSENT_SCREEN, "consentScreen?id=privacy");
        }
        if (session != null) {
            if (!session.started) {
                return GameServer.gameState(MEET_YOUR_PATIENT, "nextPatient?specialization=" + session.specialization + "&mode=" + session.mode);
            }
            if (session.score == null) {
                return GameServer.gameState(PATIENT_IN_PROGRESS, "feed");
            }
            return session.feedback == null ? GameServer.gameState(SCORE_SCREEN, "score") : GameServer.gameState(FEEDBACK_SCREEN, "finishPatient");
        }
        for (int i = 0; i < oneOffScreens.size(); i++) {
            JsonObject rule = oneOffScreens.get(i).getAsJsonObject();
            int state = rule.get("state").getAsInt();
            int after = Math.max(rule.get("afterSolved").getAsInt(), notBefore.getOrDefault(state, 0));
            if (!answered.contains(state) && finished.size() >= after) {
                return GameServer.gameState(state, GameServer.string(rule, "nextCall"));
            }
        }
        return GameServer.gameState(MAIN_SCREEN, "mainScreen");
    }

    String firstName() {
        String name = GameServer.string(profile, "firstName");
        return name == null ? "" : name.trim();
    }

    String displayName(String fallback) {
        String last = GameServer.string(profile, "lastName");
        String name = (firstName() + " " + (last == null ? "" : last.trim())).trim();
        return name.isEmpty() ? fallback : name;
    }

    /** Finished patients plus the current one once it is scored. */
    List<Session> scored() {
        List<Session> sessions = new ArrayList<>(finished);
        if (session != null && session.score != null) {
            sessions.add(session);
        }
        return sessions;
    }

    int xp() {
        int xp = 0;
        for (Session s : scored()) {
            xp += s.xp;
        }
        return xp;
    }

    int xpIn(int specialization) {
        int xp = 0;
        for (Session s : scored()) {
            if (s.countsFor() == specialization) {
                xp += s.xp;
            }
        }
        return xp;
    }

    /** XP of the patients finished since the given moment (the current scored one included). */
    int xpSince(long since) {
        int xp = 0;
        for (Session s : scored()) {
            if (s.finishedAt == 0 || s.finishedAt >= since) {
                xp += s.xp;
            }
        }
        return xp;
    }

    int patientsMet() {
        return finished.size() + (session != null && session.started ? 1 : 0);
    }
}
