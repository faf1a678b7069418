package standin.server;

import static standin.server.GameServer.integer;
import static standin.server.GameServer.obj;
import static standin.server.GameServer.objects;
import static standin.server.GameServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Practice: picks the player's next patient, answers ordered tests from the patient's data (or a
 * normal result built from the test's database row), judges the diagnosis or referral, and builds
 * the score, the feedback and the solved-patient views.
 */
final class Practice {
    private static final String GREEN = "4";
    private static final String RED = "7";
    private static final String GREY = "1";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final GameServer server;

    Practice(GameServer server) {
        this.server = server;
        server.api("POST", "nextPatient", call -> patient(meet(call.player, call.intParam("specialization", 0), call.intParam("mode", 0))));
        server.api("POST", "startPatient", this::startPatient);
        server.api("GET", "feed", call -> feed(call.player, inProgress(call.player)));
        server.api("POST", "orderTest", call -> order(inProgress(call.player), call.param("internalName")));
        server.api("POST", "orderMultipleTests", this::orderMultipleTests);
        server.api("POST", "timerInteraction", this::timerInteraction);
        server.api("POST", "submitDiagnosis", this::submitDiagnosis);
        server.api("POST", "referal", this::referral);
        server.api("GET", "score", this::score);
        server.api("POST", "answerQuestion", this::answerQuestion);
        server.api("POST", "feedback", call -> feedback(call.player));
        server.api("GET", "getFeedback", call -> feedback(call.player));
        server.api("POST", "finishPatient", this::finishPatient);
        server.api("GET", "solvedPatients", this::solvedPatients);
        server.api("GET", "solvedPatientScore", this::solvedPatientScore);
        server.api("GET", "leaderboards", this::leaderboards);
        server.api("GET", "dev/diagtests/complexResult", true, call -> complexResult());
    }

    /** Keeps the patient already met for the same choice, or meets the next one. */
    private Player.Session meet(Player player, int specialization, int mode) {
        Player.Session current = player.session;
        if (current != null && current.started) {
            throw new GameServer.Refusal(418, "a patient is in progress");
        }
        if (current == null || current.specialization != specialization || current.mode != mode) {
            player.session = new Player.Session(UUID.randomUUID().toString(), pick(player, specialization), specialization, mode);
        }
        return player.session;
    }

    /** The first patient of the specialisation (0: any) the player has not finished, else the one finished longest ago. */
    private JsonObject pick(Player player, int specialization) {
        List<JsonObject> candidates = new ArrayList<>();
        for (JsonObject patient : server.patients) {
            if (specialization == 0 || patient.getAsJsonArray("specializations").contains(new JsonPrimitive(specialization))) {
                candidates.add(patient);
            }
        }
        if (candidates.isEmpty()) {
            candidates.addAll(server.patients);
        }
        JsonObject oldest = candidates.get(0);
        long oldestAt = Long.MAX_VALUE;
        for (JsonObject patient : candidates) {
            long last = 0;
            for (Player.Session s : player.finished) {
                if (s.patient == patient) {
                    last = Math.max(last, s.finishedAt);
                }
            }
            if (last == 0) {
                return patient;
            }
            if (last < oldestAt) {
                oldest = patient;
                oldestAt = last;
            }
        }
        return oldest;
    }

    private JsonElement startPatient(GameServer.Call call) {
        Player player = call.player;
        Player.Session session = player.session != null && player.session.started ? player.session
                : meet(player, call.intParam("specialization", 0), call.intParam("mode", 0));
        if (!session.started) {
            session.started = true;
            session.startedAt = System.currentTimeMillis();
        }
        return feed(player, inProgress(player));
    }

    static JsonObject patient(Player.Session session) {
        JsonObject p = session.patient;
        return obj("firstName", string(p, "firstName"), "lastName", string(p, "lastName"), "age", p.get("age"),
                "gender", string(p, "gender"), "chiefComplaints", p.get("chiefComplaints"), "cachedPatientID", session.id);
    }

    private static Player.Session inProgress(Player player) {
        if (player.session == null || !player.session.started || player.session.score != null) {
            throw new GameServer.Refusal(418, "no patient in progress");
        }
        return player.session;
    }

    private static Player.Session scored(Player player) {
        if (player.session == null || player.session.score == null) {
            throw new GameServer.Refusal(418, "no scored patient");
        }
        return player.session;
    }

    private JsonObject feed(Player player, Player.Session session) {
        settleTimers(session, null);
        JsonArray results = new JsonArray();
        double cost = 0;
        double time = 0;
        for (String name : session.ordered) {
            results.add(result(session, name));
            cost += number(server.databases().tests.get(name), "cost");
            time += number(server.databases().tests.get(name), "timeEnd");
        }
        JsonArray timers = new JsonArray();
        for (JsonObject timer : objects(session.patient, "timers")) {
            if (!session.timersDone.contains(string(timer, "id"))) {
                JsonObject t = timer.deepCopy();
                t.remove("seconds");
                t.remove("result");
                t.addProperty("order", session.ordered.size() + 1.0);
                t.addProperty("alertAt", iso(session.startedAt + integer(timer, "seconds", 0) * 1000L));
                t.addProperty("serverTime", iso(System.currentTimeMillis()));
                t.addProperty("timeToleranceInSeconds", 30.0);
                timers.add(t);
            }
        }
        JsonObject hints = server.game.getAsJsonObject("hints");
        boolean hintsOn = player.toggles.getOrDefault(string(hints, "toggle"), 1) != 0;
        return obj("patient", patient(session), "totalTime", time, "totalCost", money(cost), "testResults", results,
                "tooltips", Screens.tooltips(server, player, "feed"), "fabText", hintsOn ? string(hints, "fabText") : null,
                "timers", timers, "ingameMenuButton", true, "diagnosisLists", server.game.get("diagnosisLists"),
                "numberOfPatient", player.patientsMet());
    }

    /** Orders the timers' results once they are due, or the one named as finished. */
    private static void settleTimers(Player.Session session, String finishedId) {
        for (JsonObject timer : objects(session.patient, "timers")) {
            String id = string(timer, "id");
            boolean due = System.currentTimeMillis() >= session.startedAt + integer(timer, "seconds", 0) * 1000L;
            if (!session.timersDone.contains(id) && (due || id.equals(finishedId))) {
                session.timersDone.add(id);
                session.ordered.add(string(timer, "result"));
            }
        }
    }

    private JsonElement timerInteraction(GameServer.Call call) {
        Player.Session session = inProgress(call.player);
        settleTimers(session, "timeIsUp".equals(call.param("action")) ? call.param("timerId") : null);
        return GameServer.gameState(Player.PATIENT_IN_PROGRESS, "feed");
    }

    private JsonObject order(Player.Session session, String name) {
        if (name == null || !server.databases().tests.containsKey(name)) {
            throw new GameServer.Refusal(400, "no such test: " + name);
        }
        session.ordered.add(name);
        return result(session, name);
    }

    private JsonElement orderMultipleTests(GameServer.Call call) {
        Player.Session session = inProgress(call.player);
        JsonArray subItems = new JsonArray();
        double cost = 0;
        double time = 0;
        List<String> names = new ArrayList<>();
        for (JsonElement name : call.json().getAsJsonArray()) {
            subItems.add(order(session, name.getAsString()));
            cost += number(server.databases().tests.get(name.getAsString()), "cost");
            time += number(server.databases().tests.get(name.getAsString()), "timeEnd");
            names.add(name.getAsString());
        }
        String title = string(server.game.getAsJsonObject("texts"), "multipleOrderTitle");
        return obj("displayName", title, "index", (double) session.ordered.size(), "time", time, "cost", money(cost),
                "subItems", subItems, "diagnosticTest", obj("icon", "icFeedLaboratory", "displayName", title,
                        "category", "Laboratory", "internalName", String.join(",", names)));
    }

    /** The patient's result for a test, or a normal one built from the test's row; cost and time from the row. */
    private JsonObject result(Player.Session session, String name) {
        JsonObject row = server.databases().tests.get(name);
        JsonObject results = session.patient.getAsJsonObject("results");
        JsonObject result;
        if (results.has(name)) {
            result = results.getAsJsonObject(name).deepCopy();
        } else {
            String normal = string(server.game.getAsJsonObject("texts"), "normalResult");
            JsonArray items = new JsonArray();
            items.add(obj("displayKey", string(row, "displayName"), "displayValue", normal, "order", 0));
            JsonArray cards = new JsonArray();
            cards.add(obj("displayName", string(row, "displayName"), "order", 0, "textCardItems", items));
            result = obj("isNegative", true, "cards", cards);
        }
        JsonObject test = obj("icon", icon(string(row, "root")), "displayName", string(row, "displayName"),
                "category", string(row, "root"), "internalName", name);
        if (!result.has("displayName")) {
            result.addProperty("displayName", string(row, "displayName"));
        }
        result.add("cost", money(number(row, "cost")));
        result.addProperty("time", number(row, "timeEnd"));
        result.addProperty("index", (double) new ArrayList<>(session.ordered).indexOf(name) + 1);
        result.add("diagnosticTest", test);
        for (JsonObject sub : objects(result, "subItems")) {
            sub.add("diagnosticTest", test.deepCopy());
            sub.add("cost", money(0));
        }
        return result;
    }

    private static String icon(String rootGroup) {
        switch (rootGroup) {
            case "History": return "icFeedHistory";
            case "Physical": return "icFeedPhysical";
            case "Imaging": return "icFeedImaging";
            case "Laboratory": return "icFeedLaboratory";
            default: return "icFeedOther";
        }
    }

    private JsonElement submitDiagnosis(GameServer.Call call) {
        Player.Session session = inProgress(call.player);
        JsonObject diagnosis = server.databases().diagnoses.get(call.param("code"));
        if (diagnosis == null) {
            throw new GameServer.Refusal(400, "no such diagnosis code");
        }
        if (!"true".equals(call.param("confirmed"))) {
            return obj("dryRun", true, "result", colored(GREY, string(diagnosis, "title")));
        }
        boolean right = call.param("code").equals(string(session.patient, "diagnosis"));
        JsonObject user = obj("displayName", colored(right ? GREEN : RED, string(diagnosis, "title")),
                "code", string(diagnosis, "code"), "description", string(diagnosis, "displayName"),
                "alternativeNames", new JsonArray(), "correctness", right ? "0" : "3");
        return judge(call.player, session, right, user, integer(session.patient, "xp", 0), "diagnosis");
    }

    private JsonElement referral(GameServer.Call call) {
        Player.Session session = inProgress(call.player);
        JsonObject referral = server.databases().referrals.get(call.param("referal"));
        if (referral == null) {
            throw new GameServer.Refusal(400, "no such referral");
        }
        String title = string(server.game.getAsJsonObject("texts"), "referralPrefix") + string(referral, "Displayname");
        if (!"true".equals(call.param("confirmed"))) {
            return obj("dryRun", true, "result", colored(GREY, title));
        }
        boolean right = call.param("referal").equals(string(session.patient, "referral"));
        JsonObject user = obj("displayName", colored(right ? GREEN : RED, title), "code", string(referral, "Internalname"),
                "alternativeNames", new JsonArray(), "correctness", right ? "0" : "3");
        return judge(call.player, session, right, user, integer(session.patient, "referralXp", 0), "referral");
    }

    /** Scores the patient: tests against the relevant ones, the answer against the right one. */
    private JsonObject judge(Player player, Player.Session session, boolean right, JsonObject userAnswer, int xp, String kind) {
        JsonObject texts = server.game.getAsJsonObject("texts");
        JsonObject patient = session.patient;
        List<String> relevant = new ArrayList<>();
        JsonArray missed = new JsonArray();
        double optimalCost = 0;
        double optimalTime = 0;
        for (JsonElement entry : patient.getAsJsonArray("relevantTests")) {
            String cheapest = null;
            JsonArray group = new JsonArray();
            boolean done = false;
            for (String name : entry.getAsString().split("\\|")) {
                relevant.add(name);
                done |= session.ordered.contains(name);
                if (cheapest == null || number(server.databases().tests.get(name), "cost") < number(server.databases().tests.get(cheapest), "cost")) {
                    cheapest = name;
                }
                group.add(obj("correctness", "3", "testResult", result(session, name)));
            }
            optimalCost += number(server.databases().tests.get(cheapest), "cost");
            optimalTime += number(server.databases().tests.get(cheapest), "timeEnd");
            if (!done) {
                missed.add(group);
            }
        }
        List<String> timerResults = new ArrayList<>();
        for (JsonObject timer : objects(patient, "timers")) {
            timerResults.add(string(timer, "result"));
        }
        JsonArray performed = new JsonArray();
        double userCost = 0;
        double userTime = 0;
        boolean unnecessary = false;
        for (String name : session.ordered) {
            boolean isRelevant = relevant.contains(name) || timerResults.contains(name);
            unnecessary |= !isRelevant;
            performed.add(obj("correctness", isRelevant ? "0" : "2", "testResult", result(session, name)));
            userCost += number(server.databases().tests.get(name), "cost");
            userTime += number(server.databases().tests.get(name), "timeEnd");
        }
        JsonObject correct = server.databases().diagnoses.get(string(patient, "diagnosis"));
        JsonObject score = obj(
                "result", colored(right ? GREEN : RED, string(texts, (right ? "right_" : "wrong_") + kind)),
                "description", colored(right ? GREEN : RED, string(patient, "explanation")),
                "userTime", userTime, "optimalTime", optimalTime, "userCost", money(userCost), "optimalCost", money(optimalCost),
                "userDiagnosis", userAnswer,
                "correctDiagnosis", obj("displayName", colored(GREEN, string(correct, "title")), "code", string(correct, "code"),
                        "description", string(correct, "displayName"), "alternativeNames", new JsonArray(), "correctness", "0"),
                "performedTests", performed, "missedTests", missed,
                "tooltips", Screens.tooltips(server, player, "score"),
                "diagnosisInfoUrl", string(patient, "diagnosisInfoUrl"),
                "numberOfPatient", player.patientsMet(), "dryRun", false);
        for (Map.Entry<String, JsonElement> text : server.game.getAsJsonObject("scoreTexts").entrySet()) {
            score.add(text.getKey(), text.getValue());
        }
        if (!player.subscribed) {
            for (Map.Entry<String, JsonElement> text : server.screens.getAsJsonObject("scoreExtrasForFree").entrySet()) {
                score.add(text.getKey(), text.getValue());
            }
        }
        JsonObject question = patient.getAsJsonObject("bonusQuestion");
        if (question != null && !player.noBonusQuestions) {
            score.add("bonusQuestion", obj("id", session.id, "title", string(question, "title"), "question", string(question, "question"),
                    "time", integer(question, "time", 30), "answers", question.get("answers")));
        }
        session.correct = right;
        session.perfect = right && !unnecessary && missed.size() == 0;
        session.xp = right ? xp + challengeXp(session.mode) : 0;
        session.score = score;
        return score;
    }

    private int challengeXp(int mode) {
        for (JsonObject challenge : objects(server.game, "challenges")) {
            if (mode != 0 && integer(challenge, "mode", 0) == mode) {
                return integer(challenge, "xp", 0);
            }
        }
        return 0;
    }

    /** The current patient's score, else the last finished one's. */
    private JsonElement score(GameServer.Call call) {
        Player player = call.player;
        if (player.session == null || player.session.score == null) {
            if (player.finished.isEmpty()) {
                throw new GameServer.Refusal(418, "no scored patient");
            }
            return player.finished.get(player.finished.size() - 1).score;
        }
        return player.session.score;
    }

    /** Records the first answer to the bonus question; the reply names the right answer. */
    private JsonElement answerQuestion(GameServer.Call call) {
        Player.Session session = scored(call.player);
        JsonObject question = session.patient.getAsJsonObject("bonusQuestion");
        if (question == null || !session.id.equals(call.param("questionId"))) {
            throw new GameServer.Refusal(400, "no such question");
        }
        String right = string(question, "right");
        String answer = call.param("answerId");
        if (session.answer == null && answer != null) {
            session.answer = answer;
            session.score.remove("bonusQuestion");
            if (answer.equals(right)) {
                session.xp += integer(server.game, "bonusXp", 0);
            }
            if (answer.equals("skipForever")) {
                call.player.noBonusQuestions = true;
            }
        }
        return GameServer.stringResponse(right);
    }

    /** FeedbackDTO for the scored patient, built once: rank and specialisation progress, new achievements, fun fact. */
    private JsonElement feedback(Player player) {
        Player.Session session = scored(player);
        if (session.feedback == null) {
            int after = player.xp();
            int before = after - session.xp;
            JsonObject rank = Screens.rank(server, before);
            JsonObject next = Screens.nextRank(server, rank);
            boolean rankedUp = !Screens.rank(server, after).equals(rank);
            JsonArray progress = new JsonArray();
            for (JsonObject spec : objects(server.game, "specializations")) {
                int id = integer(spec, "id", 0);
                int xpAfter = player.xpIn(id);
                int xpBefore = xpAfter - (id == session.countsFor() ? session.xp : 0);
                if (xpAfter > 0 || id == session.countsFor()) {
                    progress.add(obj("icon", string(spec, "icon"), "name", string(spec, "name"), "xpBefore", xpBefore, "xpAfter", xpAfter));
                }
            }
            JsonArray achievements = new JsonArray();
            List<JsonObject> now = Screens.achievements(server, player, null);
            List<JsonObject> earlier = Screens.achievements(server, player, session);
            for (int i = 0; i < now.size(); i++) {
                if (now.get(i).get("isUnlocked").getAsBoolean() && !earlier.get(i).get("isUnlocked").getAsBoolean()) {
                    achievements.add(now.get(i));
                }
            }
            session.feedback = obj("userBadge", Screens.badge(player),
                    "rankProgression", obj("xp", before, "gainedXp", session.xp, "rank", rank, "nextRank", next,
                            "gainedRank", rankedUp ? Screens.nextRank(server, next) : null),
                    "specializationsProgress", progress, "achievements", achievements, "getPatientRating", true,
                    "funFact", session.patient.get("funFact"), "numberOfPatient", player.patientsMet());
        }
        return session.feedback;
    }

    private JsonElement finishPatient(GameServer.Call call) {
        Player player = call.player;
        Player.Session session = player.session;
        if (session != null && session.score != null) {
            String rating = call.param("rating");
            session.rating = rating == null || rating.isEmpty() ? null : Integer.valueOf(rating);
            session.osVersion = call.param("OSVersion");
            session.finishedAt = System.currentTimeMillis();
            player.finished.add(session);
            player.session = null;
        }
        return player.gameState(server.game.getAsJsonArray("oneOffScreens"));
    }

    private JsonElement solvedPatients(GameServer.Call call) {
        JsonObject texts = server.game.getAsJsonObject("texts");
        JsonArray list = new JsonArray();
        for (int i = call.player.finished.size() - 1; i >= 0; i--) {
            Player.Session s = call.player.finished.get(i);
            list.add(obj("patientSessionId", s.id, "isLocked", false,
                    "name", string(s.patient, "firstName") + " " + string(s.patient, "lastName"),
                    "description", s.score.getAsJsonObject("userDiagnosis").getAsJsonObject("displayName").get("text").getAsString(),
                    "correctness", string(texts, s.correct ? "solvedRight" : "solvedWrong"), "xp", s.xp,
                    "backgroundColor", s.correct ? "#E8F5E9" : "#FFEBEE", "isHighlighted", false));
        }
        return list;
    }

    private JsonElement solvedPatientScore(GameServer.Call call) {
        Player owner = call.param("userID") == null || call.param("userID").isEmpty() ? call.player : server.playersByUid.get(call.param("userID"));
        if (owner != null) {
            for (Player.Session s : owner.finished) {
                if (s.id.equals(call.param("patientSessionId"))) {
                    JsonObject score = s.score.deepCopy();
                    score.remove("bonusQuestion");
                    return obj("patient", patient(s), "score", score);
                }
            }
        }
        throw new GameServer.Refusal(404, "no such solved patient");
    }

    /** Weekly, monthly and all-time boards: seeded players from data plus the real ones, by XP. */
    private JsonElement leaderboards(GameServer.Call call) {
        String[] kinds = {"weekly", "monthly", "allTime"};
        long[] since = {System.currentTimeMillis() - 7 * DAY, System.currentTimeMillis() - 30 * DAY, 0};
        String unnamed = string(server.game.getAsJsonObject("texts"), "unnamedPlayer");
        JsonArray boards = new JsonArray();
        for (int k = 0; k < kinds.length; k++) {
            List<JsonObject> elements = new ArrayList<>();
            for (JsonObject seeded : objects(server.game, "leaderboardPlayers")) {
                elements.add(obj("userName", string(seeded, "userName"), "xp", integer(seeded, kinds[k], 0),
                        "userPhotoURI", string(seeded, "userPhotoURI")));
            }
            for (Player player : server.playersByUid.values()) {
                if (player == call.player || !player.finished.isEmpty()) {
                    elements.add(obj("userName", player.displayName(unnamed), "xp", player.xpSince(since[k]),
                            "userPhotoURI", string(player.profile, "photoUri")));
                }
            }
            elements.sort((a, b) -> b.get("xp").getAsInt() - a.get("xp").getAsInt());
            JsonArray list = new JsonArray();
            elements.forEach(list::add);
            boards.add(obj("kind", String.valueOf(k), "elements", list));
        }
        return boards;
    }

    /** The developer menu's sample: one patient's result with sub-items. */
    private JsonElement complexResult() {
        JsonObject sample = server.game.getAsJsonObject("complexResult");
        for (JsonObject patient : server.patients) {
            if (string(patient, "id").equals(string(sample, "patient"))) {
                Player.Session session = new Player.Session("sample", patient, 0, 0);
                session.ordered.add(string(sample, "test"));
                return result(session, string(sample, "test"));
            }
        }
        throw new GameServer.Refusal(404, "no sample result");
    }

    private JsonObject money(double value) {
        return obj("value", value, "currency", string(server.game, "currency"));
    }

    private static JsonObject colored(String color, String text) {
        return obj("color", color, "text", text);
    }

    private static double number(JsonObject row, String key) {
        return row != null && row.has(key) ? row.get(key).getAsDouble() : 0;
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
