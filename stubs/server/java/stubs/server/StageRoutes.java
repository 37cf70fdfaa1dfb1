// Part of the stand-in for the SDK's game server: its stage and rating paths.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the game server's stage ("tca"), trigger gate and rating paths, answered from the
 * "tca" key of the data file: the triggers of each stage, the privacy settings of the login stage,
 * and each game's rating, popup and floating-view configs. Stage 1 answers its privacy settings
 * inside "tca", beside the stage's "taList", as stage 2 answers its configs. The gate lets a
 * trigger of the data file run unless it is marked "refused", and tells whether it stays by its
 * "isContinue".
 */
final class StageRoutes {

    private StageRoutes() {
    }

    static void register(SdkServer server) throws Exception {
        JSONObject tca = server.data().getJSONObject("tca");
        server.route("sdkInit/checkTca", params -> checkTca(server.data(), tca, params));
        server.route("river_sdk/execute", params -> execute(tca, params));
        server.route("appScore/basic", params -> appScoreBasic(tca, params));
        server.route("appScore/collectData", params -> collectData(tca, params));
    }

    /**
     * The gate of a trigger that is not green-channel: the data file's trigger with the requested
     * event, action and action id.
     */
    private static JSONObject execute(JSONObject tca, Map<String, String> params) throws Exception {
        JSONArray triggers = tca.getJSONArray("triggers");
        for (int i = 0; i < triggers.length(); i++) {
            JSONObject trigger = triggers.getJSONObject(i);
            if (trigger.getString("eventName").equals(params.get("eventName"))
                    && trigger.getString("tcaAction").equals(params.get("tcaAction"))
                    && String.valueOf(trigger.getInt("tcaActionId")).equals(params.get("tcaActionId"))) {
                if (trigger.optBoolean("refused")) {
                    return new JSONObject(SdkServer.error(0, "trigger refused: " + params.get("eventName")));
                }
                return new JSONObject().put("result", 1)
                        .put("data", new JSONObject().put("isContinue", trigger.optBoolean("isContinue")));
            }
        }
        return new JSONObject(SdkServer.error(0, "unknown trigger " + params.get("eventName")));
    }

    /**
     * Stage 1: the privacy settings. Stage 2: the requested game's configs in "tca". Each stage
     * gets only its own triggers.
     */
    private static JSONObject checkTca(JSONObject data, JSONObject tca, Map<String, String> params) throws Exception {
        String stage = params.get("stage");
        JSONObject answer;
        if ("1".equals(stage)) {
            answer = new JSONObject().put("tca", new JSONObject(tca.getJSONObject("privacy").toString()));
        } else if ("2".equals(stage)) {
            JSONObject game = tca.getJSONObject("games").optJSONObject(String.valueOf(params.get("gameId")));
            if (game == null) {
                return new JSONObject(SdkServer.error(0, "unknown game " + params.get("gameId")));
            }
            JSONObject configs = new JSONObject();
            configs.putOpt("riverSdk", game.opt("riverSdk"));
            if (game.has("appScore")) {
                configs.put("appScore", new JSONObject().put("data", game.get("appScore")));
            }
            if (game.has("popups")) {
                configs.put("sdkPopup", new JSONObject().put("list", game.get("popups")));
            }
            JSONArray buttons = new JSONArray();
            JSONArray allButtons = data.getJSONArray("gameButtons");
            for (int i = 0; i < allButtons.length(); i++) {
                if (allButtons.getJSONObject(i).getString("gameId").equals(params.get("gameId"))) {
                    buttons.put(allButtons.getJSONObject(i));
                }
            }
            if (buttons.length() > 0) {
                configs.put("gameButton", new JSONObject().put("result", 1)
                        .put("data", new JSONObject().put("list", buttons)));
            }
            answer = new JSONObject().put("tca", configs);
        } else {
            return new JSONObject(SdkServer.error(0, "unknown stage " + stage));
        }
        JSONArray taList = new JSONArray();
        JSONArray triggers = tca.getJSONArray("triggers");
        for (int i = 0; i < triggers.length(); i++) {
            if (String.valueOf(triggers.getJSONObject(i).getInt("stage")).equals(stage)) {
                taList.put(triggers.getJSONObject(i));
            }
        }
        if (taList.length() > 0) {
            JSONObject stageTca = answer.optJSONObject("tca");
            if (stageTca == null) {
                stageTca = new JSONObject();
                answer.put("tca", stageTca);
            }
            stageTca.put("taList", taList);
        }
        return new JSONObject().put("result", 1).put("data", answer);
    }

    /**
     * The requested game's rating config, in the shape the stage carries it.
     */
    private static JSONObject appScoreBasic(JSONObject tca, Map<String, String> params) throws Exception {
        JSONObject appScore = reviewOf(tca, params);
        if (appScore == null) {
            return new JSONObject(SdkServer.error(0, "no rating config for " + params.get("gameId")));
        }
        return new JSONObject().put("result", 1).put("data", new JSONObject().put("data", appScore));
    }

    /**
     * Takes a shown rating dialog only for the event the game's config names.
     */
    private static JSONObject collectData(JSONObject tca, Map<String, String> params) throws Exception {
        JSONObject appScore = reviewOf(tca, params);
        if (appScore == null || !appScore.getString("eventName").equalsIgnoreCase(params.get("eventName"))) {
            return new JSONObject(SdkServer.error(0, "event not configured: " + params.get("eventName")));
        }
        return new JSONObject().put("result", 1);
    }

    private static JSONObject reviewOf(JSONObject tca, Map<String, String> params) throws Exception {
        JSONObject game = tca.getJSONObject("games").optJSONObject(String.valueOf(params.get("gameId")));
        return game == null ? null : game.optJSONObject("appScore");
    }
}
