// Part of the stand-in for the SDK's game server: the social screen's paths.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The social screen's paths (fb_social/...). The screen's settings, share contents and rewards
 * come from the data file's "social" key; each user's state (invited friends, gifts waiting,
 * gifts sent, share statuses, rewards got) sits under social.users by the request's uid, where
 * shares, claims, invites and gifts are remembered.
 */
final class SocialRoutes {

    private SocialRoutes() {
    }

    static void register(SdkServer server) throws Exception {
        final JSONObject social = server.data().getJSONObject("social");
        server.route("fb_social/timestamp", p -> ok(System.currentTimeMillis() / 1000));
        server.route("fb_social/share_content", p -> ok(social.getJSONArray("shareContent")));
        server.route("fb_social/reward_list", p -> ok(social.getJSONArray("rewards")));
        server.route("fb_social/info", p -> {
            JSONObject user = user(social, p);
            JSONObject shares = user.getJSONObject("shares");
            return ok(new JSONObject()
                    .put("accept_num", user.getJSONArray("invited").length())
                    .put("facebook_share_status", shares.getInt("FACEBOOK"))
                    .put("line_share_status", shares.getInt("LINE"))
                    .put("like_url", social.getString("likeUrl"))
                    .put("invite_title", social.getString("inviteTitle"))
                    .put("invite_message", social.getString("inviteMessage"))
                    .put("question_title", social.getString("questionTitle"))
                    .put("question_content", social.getString("questionContent")));
        });
        server.route("fb_social/liked", p -> {
            user(social, p).put("liked", 1);
            return ok(new JSONObject().put("liked", 1));
        });
        server.route("fb_social/shared", p -> {
            JSONObject shares = user(social, p).getJSONObject("shares");
            String type = p.get("type");
            if (!shares.has(type) || ("FACEBOOK".equals(type) && p.get("post_id").isEmpty())) {
                return refuse("no share of " + type + " to record");
            }
            if (shares.getInt(type) == 0) {
                shares.put(type, 1);
            }
            return ok(type);
        });
        server.route("fb_social/get_reward", p -> {
            JSONObject user = user(social, p);
            JSONObject shares = user.getJSONObject("shares");
            String type = p.get("type");
            if (!"0".equals(p.get("reward_id")) || !shares.has(type) || shares.getInt(type) != 1) {
                return refuse("no reward to claim");
            }
            shares.put(type, 2);
            user.getJSONArray("records").put(new JSONObject()
                    .put("name", social.getJSONObject("shareRewards").getString(type))
                    .put("time", System.currentTimeMillis() / 1000));
            return ok(type);
        });
        server.route("fb_social/reward_record", p -> ok(user(social, p).getJSONArray("records")));
        server.route("fb_social/invite", p -> {
            JSONArray invited = user(social, p).getJSONArray("invited");
            addAll(invited, ids(p.get("friend_ids")));
            return ok(new JSONObject().put("invited", invited.length()));
        });
        server.route("fb_social/red_point", p -> ok(new JSONObject()
                .put("can_receive", user(social, p).getJSONArray("gifts").length() > 0 ? 1 : 0)
                .put("exist_function", social.getInt("presentFunction"))));
        server.route("fb_social/friend_status", p -> friendStatus(user(social, p), ids(p.get("friend_ids"))));
        server.route("fb_social/present_gift", p -> {
            List<String> friendIds = ids(p.get("friend_ids"));
            if (friendIds.isEmpty()) {
                return refuse("no friend chosen");
            }
            addAll(user(social, p).getJSONArray("sent"), friendIds);
            return ok(new JSONObject().put("sent", friendIds.size()));
        });
        server.route("fb_social/receive_gift", p -> {
            JSONArray gifts = user(social, p).getJSONArray("gifts");
            int received = 0;
            for (String sender : ids(p.get("receive_ids"))) {
                int at = list(gifts).indexOf(sender);
                if (at >= 0) {
                    gifts.remove(at);
                    received++;
                }
            }
            return received == 0 ? refuse("no gift to receive") : ok(new JSONObject().put("received", received));
        });
    }

    /**
     * A row per asked friend, then one per other sender of a gift waiting. COLOR: 2 a gift
     * waits, 1 a gift was sent to the friend, 0 one can be sent.
     */
    private static JSONObject friendStatus(JSONObject user, List<String> friendIds) throws Exception {
        List<String> gifts = list(user.getJSONArray("gifts"));
        List<String> sent = list(user.getJSONArray("sent"));
        List<String> rows = new ArrayList<>(friendIds);
        for (String sender : gifts) {
            if (!rows.contains(sender)) {
                rows.add(sender);
            }
        }
        JSONArray data = new JSONArray();
        int canSend = 0;
        for (String id : rows) {
            int color = gifts.contains(id) ? 2 : sent.contains(id) ? 1 : 0;
            if (!sent.contains(id)) {
                canSend = 1;
            }
            data.put(new JSONObject().put("SENDER", id).put("COLOR", color));
        }
        return ok(new JSONObject().put("can_receive", gifts.isEmpty() ? 0 : 1).put("can_send", canSend).put("data", data));
    }

    /**
     * The state of the request's uid, made empty on its first request.
     */
    private static JSONObject user(JSONObject social, Map<String, String> params) throws Exception {
        String uid = params.get("uid");
        if (uid == null || uid.isEmpty()) {
            throw new IllegalArgumentException("no uid");
        }
        JSONObject users = social.getJSONObject("users");
        if (!users.has(uid)) {
            users.put(uid, new JSONObject("{\"invited\":[],\"gifts\":[],\"sent\":[],\"records\":[],"
                    + "\"shares\":{\"FACEBOOK\":0,\"LINE\":0}}"));
        }
        return users.getJSONObject(uid);
    }

    private static List<String> ids(String joined) {
        return joined == null || joined.isEmpty() ? new ArrayList<String>() : Arrays.asList(joined.split(","));
    }

    private static List<String> list(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static void addAll(JSONArray array, List<String> ids) {
        for (String id : ids) {
            if (!list(array).contains(id)) {
                array.put(id);
            }
        }
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("result", 1).put("data", data);
    }

    private static JSONObject refuse(String msg) throws Exception {
        return new JSONObject(SdkServer.error(0, msg));
    }
}
