package standin.server;

import static standin.server.GameServer.integer;
import static standin.server.GameServer.obj;
import static standin.server.GameServer.objects;
import static standin.server.GameServer.string;
import static standin.server.GameServer.stringResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Everything but practice: game state and skips, the profile, texts, the main screen, menus,
 * consent, newsletter, invitations, messages, rating, support, tooltips, logged events, promo
 * codes, purchases, subscription screens and the report pages.
 */
final class Screens {
    private final GameServer server;

    Screens(GameServer server) {
        this.server = server;
        server.api("GET", "gameState", call -> state(call.player));
        server.api("POST", "skip", this::skip);
        server.api("POST", "adInteraction", call -> state(call.player));
        server.api("GET", "currentUser", call -> user(call.player));
        server.api("POST", "saveUserProfile", this::saveUserProfile);
        server.api("POST", "uploadImage", this::uploadImage);
        server.api("GET", "detailedInfoText", call -> server.text("detailedInfoText"));
        server.api("GET", "roleText", call -> server.text("roleText"));
        server.api("GET", "loginText", true, call -> server.text("loginText"));
        server.api("GET", "loginTextV2", true, call -> server.text("loginTextV2"));
        server.api("GET", "registrationText", true, call -> server.text("registrationText"));
        server.api("GET", "welcomeText", true, call -> server.text("welcomeText"));
        server.api("POST", "submitPersonalizationInfo", this::submitPersonalizationInfo);
        server.api("POST", "updateMeasurementSystem", call -> {
            call.player.profile.addProperty("measurementSystem", String.valueOf(call.intParam("measurementSystem", 0)));
            return server.text("saved");
        });
        server.api("GET", "newsLetterSettingsScreen", this::newsLetterSettingsScreen);
        server.api("POST", "updateEmailPreferences", call -> {
            call.player.emailPreferences = new ArrayList<>();
            call.json().getAsJsonArray().forEach(id -> call.player.emailPreferences.add(id.getAsString()));
            return server.text("saved");
        });
        server.api("GET", "consentScreen", this::consentScreen);
        server.api("POST", "saveConsentScreen", this::saveConsentScreen);
        server.api("GET", "inviteFriendsScreen", call -> server.screens.getAsJsonObject("inviteFriends"));
        server.api("POST", "submitInviteFriendsScreen", this::submitInviteFriendsScreen);
        server.api("GET", "message", call -> server.screens.getAsJsonObject("message"));
        server.api("POST", "rateThisApp", this::rateThisApp);
        server.api("POST", "submitSupportRequest", this::submitSupportRequest);
        server.api("POST", "tooltipInteraction", this::tooltipInteraction);
        server.api("POST", "acknowledgeEventLogging", call -> {
            call.player.eventsDone.add(call.param("eventId"));
            return server.text("saved");
        });
        server.api("POST", "menuItemToggle", call -> {
            call.player.toggles.put(call.param("id"), call.intParam("switchPosition", 0));
            return server.text("saved");
        });
        server.api("GET", "menuScreen", this::menuScreen);
        server.api("POST", "applyPromoCode", this::applyPromoCode);
        server.api("POST", "applyGoogleReceipt", this::applyGoogleReceipt);
        server.api("GET", "subscriptionScreen", call -> server.screens.getAsJsonObject("subscriptionScreen"));
        server.api("GET", "subscriptionScreenV2", call -> server.screens.getAsJsonObject("subscriptionScreenV2"));
        server.api("GET", "subscriptionManagementInfo", call ->
                server.screens.getAsJsonObject("subscriptionManagementInfo").get(call.player.subscribed ? "subscribed" : "free"));
        server.api("POST", "subscribeFromScoreScreen", call -> {
            call.player.subscribeClicks.add(call.param("location"));
            return GameServer.gameState(Player.SHOW_SUBSCRIPTION_OPTIONS, "subscriptionScreen?platform=android&fromScore=true");
        });
        server.api("GET", "mainScreen", this::mainScreen);
    }

    private JsonObject state(Player player) {
        return player.gameState(server.game.getAsJsonArray("oneOffScreens"));
    }

    /** Skipping the met patient forgets it; any other screen counts as answered, a verification with its address. */
    private JsonElement skip(GameServer.Call call) {
        Player player = call.player;
        int skipped = call.intParam("currentGameState", -1);
        if (skipped == Player.MEET_YOUR_PATIENT) {
            if (player.session != null && !player.session.started) {
                player.session = null;
            }
        } else {
            player.answered.add(skipped);
        }
        if (skipped == Player.VERIFY_EMAIL_ADDRESS) {
            player.verificationSkippedFor = player.email;
        }
        return state(player);
    }

    // ---- profile

    private JsonObject user(Player player) {
        JsonObject user = player.profile.deepCopy();
        if (!user.has("measurementSystem")) {
            user.addProperty("measurementSystem", "0");
        }
        JsonArray providers = new JsonArray();
        providers.add(obj("providerName", "email", "isPaired", player.email != null));
        user.add("linkedProviders", providers);
        return user;
    }

    /**
     * Keeps every field sent (a save without a role, i.e. a skipped role, gives NONE_OF_ABOVE). A
     * save once the role is known gives the detailed information, whose form has no name fields.
     */
    private JsonElement saveUserProfile(GameServer.Call call) {
        Player player = call.player;
        if (player.profile.has("userRole")) {
            player.answered.add(Player.GET_DETAILED_INFO);
        }
        for (Map.Entry<String, JsonElement> field : call.jsonObject().entrySet()) {
            if (!field.getKey().equals("linkedProviders")) {
                player.profile.add(field.getKey(), field.getValue());
            }
        }
        if (!player.profile.has("userRole")) {
            player.profile.addProperty("userRole", "3");
        }
        return user(player);
    }

    private JsonElement submitPersonalizationInfo(GameServer.Call call) {
        JsonObject info = call.jsonObject();
        JsonObject profile = call.player.profile;
        String role = string(info, "userRole") != null ? string(info, "userRole") : string(info, "role");
        profile.addProperty("userRole", role != null ? role : "3");
        String[][] fields = {{"title", "title"}, {"firstName", "firstName"}, {"lastName", "lastName"},
                {"countryOfResidence", "counryOfResidance"}, {"university", "university"}, {"level", "level"}};
        for (String[] field : fields) {
            if (string(info, field[0]) != null) {
                profile.addProperty(field[1], string(info, field[0]));
            }
        }
        call.player.personalised = true;
        return server.text("saved");
    }

    /** Keeps the multipart part "image" and serves it at /images/ID. */
    private JsonElement uploadImage(GameServer.Call call) {
        String type = call.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            throw new GameServer.Refusal(400, "not multipart");
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] body = call.body;
        int part = indexOf(body, "name=\"image\"".getBytes(StandardCharsets.UTF_8), 0);
        int start = part < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), part);
        int end = start < 0 ? -1 : indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8), start + 4);
        if (end < 0) {
            throw new GameServer.Refusal(400, "no part named image");
        }
        byte[] image = new byte[end - start - 4];
        System.arraycopy(body, start + 4, image, 0, image.length);
        String id = UUID.randomUUID().toString();
        server.images.put(id, image);
        return stringResponse(server.baseUrl + "images/" + id);
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- screens the game state sends the app to

    /** The saved choice comes back as onByDefault. */
    private JsonElement newsLetterSettingsScreen(GameServer.Call call) {
        JsonObject screen = server.screens.getAsJsonObject("newsletter").deepCopy();
        if (call.player.emailPreferences != null) {
            for (JsonObject option : objects(screen, "options")) {
                option.addProperty("onByDefault", call.player.emailPreferences.contains(string(option, "id")));
            }
        }
        return screen;
    }

    /** The screen by id (an unknown id, e.g. the menu's, gives the first one), with the saved selections. */
    private JsonElement consentScreen(GameServer.Call call) {
        JsonObject all = server.screens.getAsJsonObject("consentScreens");
        String id = all.has(call.param("id")) ? call.param("id") : all.keySet().iterator().next();
        call.player.lastConsentId = id;
        JsonObject screen = all.getAsJsonObject(id).deepCopy();
        List<Integer> saved = call.player.consents.get(id);
        int i = 0;
        for (JsonObject group : objects(screen, "elementGroups")) {
            for (JsonObject element : objects(group, "elements")) {
                if (saved != null && i < saved.size() && saved.get(i) != null) {
                    element.addProperty("selectedIndex", saved.get(i));
                }
                i++;
            }
        }
        return screen;
    }

    private JsonElement saveConsentScreen(GameServer.Call call) {
        List<Integer> selections = new ArrayList<>();
        for (JsonObject group : objects(call.jsonObject(), "elementGroups")) {
            for (JsonObject element : objects(group, "elements")) {
                selections.add(element.has("selectedIndex") ? element.get("selectedIndex").getAsInt() : null);
            }
        }
        String id = call.player.lastConsentId != null ? call.player.lastConsentId
                : server.screens.getAsJsonObject("consentScreens").keySet().iterator().next();
        call.player.consents.put(id, selections);
        return state(call.player);
    }

    private JsonElement submitInviteFriendsScreen(GameServer.Call call) {
        for (JsonObject field : objects(call.jsonObject(), "emailFields")) {
            String email = string(field, "text");
            if (email != null && !email.trim().isEmpty()) {
                call.player.invitedEmails.add(email.trim());
            }
        }
        call.player.answered.add(13);
        return state(call.player);
    }

    /** rateApp and dontShow answer the screen; remindLater brings it back after the next patient. */
    private JsonElement rateThisApp(GameServer.Call call) {
        Player player = call.player;
        player.rateAction = call.param("action");
        if ("remindLater".equals(player.rateAction)) {
            player.notBefore.put(Player.RATE_THIS_APP, player.finished.size() + 1);
        } else {
            player.answered.add(Player.RATE_THIS_APP);
        }
        return state(player);
    }

    private JsonElement submitSupportRequest(GameServer.Call call) {
        JsonObject request = call.jsonObject();
        String message = string(request, "message");
        if (message == null || message.trim().isEmpty()) {
            throw new GameServer.Refusal(400, "empty message");
        }
        call.player.supportRequests.add(request);
        return null;
    }

    private JsonElement tooltipInteraction(GameServer.Call call) {
        if ("ResumeTooltipsEnum".equals(call.param("action"))) {
            call.player.tooltipsDone.clear();
        } else {
            call.player.tooltipsDone.add(call.param("tooltipInstanceId"));
        }
        return null;
    }

    // ---- settings, promo codes, purchases

    /** A menu from data: toggles read back, placeholders filled (the subscription item as the player's plan has it), items whose data is missing left out. */
    private JsonElement menuScreen(GameServer.Call call) {
        Player player = call.player;
        JsonObject menus = server.screens.getAsJsonObject("menus");
        if (!menus.has(call.param("id"))) {
            throw new GameServer.Refusal(404, "no such menu");
        }
        JsonObject menu = menus.getAsJsonObject(call.param("id")).deepCopy();
        String lastSession = player.finished.isEmpty() ? null : player.finished.get(player.finished.size() - 1).id;
        for (JsonObject group : objects(menu, "menuItemGroups")) {
            JsonArray items = new JsonArray();
            for (JsonObject item : objects(group, "menuItems")) {
                String parameter = string(item, "parameter");
                if (parameter != null && parameter.contains("{lastSession}")) {
                    if (lastSession == null) {
                        continue;
                    }
                    item.addProperty("parameter", parameter.replace("{lastSession}", lastSession).replace("{userId}", player.uid));
                }
                if ("{subscriptionMenuItemText}".equals(string(item, "title"))) {
                    JsonObject info = server.screens.getAsJsonObject("subscriptionManagementInfo");
                    item.addProperty("title", string(info.getAsJsonObject(player.subscribed ? "subscribed" : "free"), "menuItemText"));
                }
                if ("{email}".equals(string(item, "secondaryText"))) {
                    item.addProperty("secondaryText", player.email != null ? player.email : "");
                }
                if (item.has("showToggle") && item.get("showToggle").getAsBoolean()) {
                    item.addProperty("switchPosition", player.toggles.getOrDefault(string(item, "id"), integer(item, "switchPosition", 0)));
                }
                items.add(item);
            }
            group.add("menuItems", items);
        }
        return menu;
    }

    /** A known code applies once; an unknown or empty one gets the refusal text (the app shows any 200 reply as a toast). */
    private JsonElement applyPromoCode(GameServer.Call call) {
        String code = call.param("promoCode") == null ? "" : call.param("promoCode").trim();
        for (JsonObject promo : objects(server.screens, "promoCodes")) {
            if (string(promo, "code").equalsIgnoreCase(code)) {
                if (!call.player.promoCodes.add(string(promo, "code"))) {
                    return server.text("promoAlreadyApplied");
                }
                call.player.allSpecializations |= promo.has("unlocksAllSpecializations") && promo.get("unlocksAllSpecializations").getAsBoolean();
                return stringResponse(string(promo, "response"));
            }
        }
        return server.text("promoRefused");
    }

    private JsonElement applyGoogleReceipt(GameServer.Call call) {
        call.player.receipts.add(obj("purchaseToken", call.header("purchaseToken"), "packageName", call.param("packageName"),
                "productId", call.param("productId"), "price", call.param("price"), "currency", call.param("currency")));
        call.player.subscribed = true;
        return null;
    }

    // ---- main screen

    private JsonElement mainScreen(GameServer.Call call) {
        Player player = call.player;
        JsonObject game = server.game;
        JsonObject summary = summary(server, player);
        JsonArray specializations = new JsonArray();
        for (JsonObject spec : objects(game, "specializations")) {
            specializations.add(specialization(spec, player, integer(spec, "mode", 0)));
        }
        int correct = 0;
        for (Player.Session s : player.finished) {
            correct += s.correct ? 1 : 0;
        }
        JsonObject practice = game.getAsJsonObject("practiceScreen").deepCopy();
        practice.add("profileSummary", summary);
        practice.add("specializations", withSwitchCards(specializations, practice));
        JsonArray extraScreens = new JsonArray();
        for (JsonObject data : objects(game, "extraPracticeScreens")) {
            JsonObject screen = data.deepCopy();
            JsonArray cards = new JsonArray();
            for (JsonElement id : data.getAsJsonArray("specializations")) {
                cards.add(specialization(specializationById(id.getAsInt()), player, 0));
            }
            screen.add("specializations", withSwitchCards(cards, screen));
            extraScreens.add(screen);
        }
        practice.add("extraPracticeScreens", extraScreens);
        practice.addProperty("userInfoText1", String.valueOf(player.finished.size()));
        practice.addProperty("userInfoText2", String.valueOf(correct));
        practice.addProperty("userInfoText3", String.valueOf(player.xp()));

        JsonArray challenges = new JsonArray();
        for (JsonObject data : objects(game, "challenges")) {
            JsonObject challenge = data.deepCopy();
            JsonObject spec = specializationById(integer(data, "specialization", 0));
            challenge.remove("requiredXp");
            challenge.remove("mode");
            challenge.remove("rules");
            challenge.addProperty("isLocked", player.xp() < integer(data, "requiredXp", 0));
            challenge.add("specialization", specialization(spec, player, integer(data, "mode", 0)));
            challenges.add(challenge);
        }
        JsonObject challengesScreen = game.getAsJsonObject("challengesScreen").deepCopy();
        challengesScreen.add("challanges", challenges);

        JsonArray achievements = new JsonArray();
        achievements(server, player, null).forEach(achievements::add);

        JsonObject reports = game.getAsJsonObject("reports");
        JsonArray groups = new JsonArray();
        for (JsonObject data : objects(reports, "reportGroups")) {
            JsonArray infos = new JsonArray();
            for (JsonObject info : objects(data, "reportInfos")) {
                JsonObject report = info.deepCopy();
                report.remove("minSolved");
                report.remove("kind");
                report.addProperty("url", server.baseUrl + "reports/" + string(info, "kind") + "?user=" + player.uid);
                report.addProperty("isDisabled", player.finished.size() < integer(info, "minSolved", 0));
                infos.add(report);
            }
            groups.add(obj("title", string(data, "title"), "reportInfos", infos));
        }

        JsonArray events = new JsonArray();
        for (JsonObject event : objects(game, "eventsToLog")) {
            if (!player.eventsDone.contains(string(event, "id")) && player.finished.size() >= integer(event, "afterSolved", 0)) {
                events.add(obj("id", string(event, "id"), "eventName", string(event, "eventName"), "parameters", event.get("parameters")));
            }
        }
        return obj("practiceScreen", practice, "challangesScreen", challengesScreen,
                "profileScreen", obj("achievements", achievements, "profileSummary", summary, "screenTitle", string(game.getAsJsonObject("texts"), "profileTitle")),
                "reportsScreen", obj("reportGroups", groups, "subscribeText", player.subscribed ? null : string(reports, "subscribeText")),
                "tooltips", tooltips(server, player, "mainScreen"), "eventsToLog", events);
    }

    /** Appends the screen's cards that open another practice screen (never locked) and drops them from the screen. */
    private static JsonArray withSwitchCards(JsonArray cards, JsonObject screen) {
        for (JsonObject card : objects(screen, "switchCards")) {
            JsonObject copy = card.deepCopy();
            copy.addProperty("locked", false);
            cards.add(copy);
        }
        screen.remove("switchCards");
        return cards;
    }

    /** A small HTML page for a challenge's link: its title and rules. */
    static String challengePage(GameServer server, String id) {
        for (JsonObject challenge : objects(server.game, "challenges")) {
            if (id.equals(string(challenge, "challangeId")) && string(challenge, "rules") != null) {
                return "<html><body style=\"font-family:sans-serif\"><h2>" + escape(string(challenge, "title")) + "</h2><p>"
                        + escape(string(challenge, "rules")) + "</p></body></html>";
            }
        }
        throw new GameServer.Refusal(404, "no such challenge");
    }

    private JsonObject specializationById(int id) {
        for (JsonObject spec : objects(server.game, "specializations")) {
            if (integer(spec, "id", 0) == id) {
                return spec;
            }
        }
        throw new IllegalStateException("no specialization " + id);
    }

    /** SpecializationDTO: locked below its XP unless a promo code unlocked all; progress is the player's XP in it. */
    private static JsonObject specialization(JsonObject data, Player player, int mode) {
        JsonObject spec = data.deepCopy();
        spec.remove("requiredXp");
        spec.addProperty("mode", mode);
        spec.addProperty("locked", !player.allSpecializations && player.xp() < integer(data, "requiredXp", 0));
        spec.addProperty("progress", player.xpIn(integer(data, "id", 0)));
        return spec;
    }

    static JsonObject badge(Player player) {
        return obj("firstName", player.firstName(), "lastName", string(player.profile, "lastName") == null ? "" : string(player.profile, "lastName"),
                "userPhotoURI", string(player.profile, "photoUri"));
    }

    static JsonObject summary(GameServer server, Player player) {
        JsonObject rank = rank(server, player.xp());
        return obj("xp", player.xp(), "rank", rank, "nextRank", nextRank(server, rank), "userBadge", badge(player));
    }

    /** The highest rank whose required XP the given XP reaches. */
    static JsonObject rank(GameServer server, int xp) {
        JsonObject reached = null;
        for (JsonObject rank : objects(server.game, "ranks")) {
            if (reached == null || xp >= integer(rank, "requiredXp", 0)) {
                reached = rank;
            }
        }
        return reached;
    }

    /** The rank after the given one, or the same at the top. */
    static JsonObject nextRank(GameServer server, JsonObject rank) {
        List<JsonObject> ranks = objects(server.game, "ranks");
        int i = ranks.indexOf(rank);
        return ranks.get(Math.min(i + 1, ranks.size() - 1));
    }

    /** AchievementDTOs, unlocked by the rules in data, counting the scored patients except {@code without}. */
    static List<JsonObject> achievements(GameServer server, Player player, Player.Session without) {
        int solved = 0;
        int correct = 0;
        int perfect = 0;
        for (Player.Session s : player.scored()) {
            if (s != without) {
                solved++;
                correct += s.correct ? 1 : 0;
                perfect += s.perfect ? 1 : 0;
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject data : objects(server.game, "achievements")) {
            String rule = string(data, "rule");
            int count = rule.equals("correct") ? correct : rule.equals("perfect") ? perfect : solved;
            JsonObject achievement = data.deepCopy();
            achievement.remove("rule");
            achievement.remove("count");
            achievement.addProperty("isUnlocked", count >= integer(data, "count", 1));
            list.add(achievement);
        }
        return list;
    }

    /** The tooltips of one screen the player has not dismissed. */
    static JsonArray tooltips(GameServer server, Player player, String screen) {
        JsonArray tips = new JsonArray();
        for (JsonObject tip : objects(server.game.getAsJsonObject("tooltips"), screen)) {
            if (!player.tooltipsDone.contains(string(tip, "instanceId"))) {
                tips.add(tip);
            }
        }
        return tips;
    }

    /** A small HTML page for a report link: the player's progress or solved patients. */
    static String reportPage(GameServer server, String kind, String uid) {
        Player player = server.playersByUid.get(uid);
        if (player == null) {
            throw new GameServer.Refusal(404, "no such player");
        }
        StringBuilder html = new StringBuilder("<html><body style=\"font-family:sans-serif\">");
        if (kind.equals("progress")) {
            html.append("<h2>").append(escape(string(rank(server, player.xp()), "name"))).append("</h2><p>")
                    .append(player.xp()).append(" XP</p><table>");
            for (JsonObject spec : objects(server.game, "specializations")) {
                html.append("<tr><td>").append(escape(string(spec, "name"))).append("</td><td>")
                        .append(player.xpIn(integer(spec, "id", 0))).append(" XP</td></tr>");
            }
        } else if (kind.equals("patients")) {
            html.append("<table>");
            for (Player.Session s : player.finished) {
                String answer = string(s.score.getAsJsonObject("userDiagnosis").getAsJsonObject("displayName"), "text");
                html.append("<tr><td>").append(escape(string(s.patient, "firstName") + " " + string(s.patient, "lastName")))
                        .append("</td><td>").append(escape(answer))
                        .append("</td><td>").append(s.correct ? "&#10003;" : "&#10007;").append("</td></tr>");
            }
        } else {
            throw new GameServer.Refusal(404, "no such report");
        }
        return html.append("</table></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
