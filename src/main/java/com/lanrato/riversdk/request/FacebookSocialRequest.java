/*
 * Each public method names a path and the type expected in the answer's data, optionally adds
 * fields of its own, and hands everything to post. post merges the request bundle, the call's
 * params and the extra fields in that order, builds the URL, sends asynchronously and decodes
 * data. Decoding passes JSONObject on as it is and hands every other type to Gson, with a string
 * first quoted into JSON. Transport and parse failures both reach onError with code 0.
 */
package com.lanrato.riversdk.request;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.model.SocialFriend;
import com.lanrato.riversdk.model.SocialInfo;
import com.lanrato.riversdk.model.SocialRewardItem;
import com.lanrato.riversdk.model.SocialRewardRecord;
import com.lanrato.riversdk.model.SocialShareContent;
import com.lanrato.riversdk.server.ServerUrlProvider;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The social screen's requests to the SDK's server. Each request sends the keys of the request
 * bundle and of the params bundle, plus its own arguments. The server answers
 * {"result":1,"data":...} on success, or another result with "msg". Callbacks run on the UI
 * thread: onSuccess with the parsed data, onFailure when the server refuses, onError when the
 * request or its parsing fails.
 */
public class FacebookSocialRequest {

    /**
     * The log tag of the parse-failure message in post.
     */
    private static final String TAG = "FacebookSocialRequest";

    /**
     * Relative paths; post turns each one into a full URL through ServerUrlProvider.
     */
    private static final String TIMESTAMP_PATH = "fb_social/timestamp";
    private static final String INFO_PATH = "fb_social/info";
    private static final String SHARE_CONTENT_PATH = "fb_social/share_content";
    private static final String LIKED_PATH = "fb_social/liked";
    private static final String SHARED_PATH = "fb_social/shared";
    private static final String GET_REWARD_PATH = "fb_social/get_reward";
    private static final String REWARD_LIST_PATH = "fb_social/reward_list";
    private static final String REWARD_RECORD_PATH = "fb_social/reward_record";
    private static final String INVITE_PATH = "fb_social/invite";
    private static final String FRIEND_STATUS_PATH = "fb_social/friend_status";
    private static final String RED_POINT_PATH = "fb_social/red_point";
    private static final String PRESENT_GIFT_PATH = "fb_social/present_gift";
    private static final String RECEIVE_GIFT_PATH = "fb_social/receive_gift";

    /**
     * Shared by every request of this object; when it is null, post skips it.
     */
    private final Bundle mRequestBundle;

    /**
     * @param requestBundle fields sent with every request, before the params of each call
     */
    public FacebookSocialRequest(Bundle requestBundle) {
        mRequestBundle = requestBundle;
    }

    /**
     * The server's time, in seconds.
     */
    public void requestTimestamp(Activity activity, Bundle params, ResultCallback<Long> callback) {
        // Example: data 1234 becomes the text "1234" through String.valueOf, and Gson reads it as
        // the Long 1234.
        post(activity, TIMESTAMP_PATH, params, null, Long.class, callback);
    }

    public void requestSocialInfo(Activity activity, Bundle params, ResultCallback<SocialInfo> callback) {
        post(activity, INFO_PATH, params, null, SocialInfo.class, callback);
    }

    /**
     * The share contents: the Facebook one first, then the Line one.
     */
    public void requestShareContent(Activity activity, Bundle params, ResultCallback<SocialShareContent[]> callback) {
        // Gson reads the data array into an array of the same length and order.
        post(activity, SHARE_CONTENT_PATH, params, null, SocialShareContent[].class, callback);
    }

    public void requestLiked(Activity activity, Bundle params, ResultCallback<JSONObject> callback) {
        // JSONObject.class skips Gson: the data object is handed on as it arrives.
        post(activity, LIKED_PATH, params, null, JSONObject.class, callback);
    }

    /**
     * Reports a share of the type ("FACEBOOK" or "LINE"); the server answers the type.
     */
    public void requestShared(Activity activity, String postId, String type, Bundle params, ResultCallback<String> callback) {
        Map<String, String> extra = new HashMap<>();
        extra.put("post_id", postId);
        extra.put("type", type);
        // A string answer is quoted before Gson reads it, so data LINE comes back to the callback
        // as the String "LINE".
        post(activity, SHARED_PATH, params, extra, String.class, callback);
    }

    /**
     * Claims a reward ("0" for the share reward of the type); the server answers the type.
     */
    public void requestGetReward(Activity activity, String rewardId, String type, Bundle params, ResultCallback<String> callback) {
        Map<String, String> extra = new HashMap<>();
        extra.put("reward_id", rewardId);
        extra.put("type", type);
        post(activity, GET_REWARD_PATH, params, extra, String.class, callback);
    }

    public void requestRewardList(Activity activity, Bundle params, ResultCallback<List<SocialRewardItem>> callback) {
        // The anonymous TypeToken subclass keeps the generic List<SocialRewardItem> type at
        // runtime, so Gson builds SocialRewardItem objects rather than generic maps.
        post(activity, REWARD_LIST_PATH, params, null, new TypeToken<List<SocialRewardItem>>() {
        }.getType(), callback);
    }

    public void requestRewardRecord(Activity activity, Bundle params, ResultCallback<List<SocialRewardRecord>> callback) {
        post(activity, REWARD_RECORD_PATH, params, null, new TypeToken<List<SocialRewardRecord>>() {
        }.getType(), callback);
    }

    /**
     * Reports the friends the social network sent an invite to.
     */
    public void requestInvite(Activity activity, List<String> friendIds, Bundle params, ResultCallback<JSONObject> callback) {
        // The ids travel as one comma-joined field named friend_ids.
        post(activity, INVITE_PATH, params, ids("friend_ids", friendIds), JSONObject.class, callback);
    }

    /**
     * The gift state of the friends: {"can_receive":0/1,"can_send":0/1,"data":[{"SENDER":id,"COLOR":state}]}.
     */
    public void requestFriendStatus(Activity activity, List<SocialFriend> friends, Bundle params, ResultCallback<JSONObject> callback) {
        // Only the friends' ids are sent; an empty friend list sends an empty string.
        List<String> friendIds = new ArrayList<>();
        for (SocialFriend friend : friends) {
            friendIds.add(friend.getId());
        }
        post(activity, FRIEND_STATUS_PATH, params, ids("friend_ids", friendIds), JSONObject.class, callback);
    }

    /**
     * {"can_receive":0/1,"exist_function":0/1}
     */
    public void requestRedPointStatus(Activity activity, Bundle params, ResultCallback<JSONObject> callback) {
        post(activity, RED_POINT_PATH, params, null, JSONObject.class, callback);
    }

    public void requestPresentGift(Activity activity, List<String> friendIds, Bundle params, ResultCallback<JSONObject> callback) {
        post(activity, PRESENT_GIFT_PATH, params, ids("friend_ids", friendIds), JSONObject.class, callback);
    }

    /**
     * @param receiveIds the ids of the friends whose gifts are taken
     */
    public void requestReceiveGift(Activity activity, List<String> receiveIds, Bundle params, ResultCallback<JSONObject> callback) {
        post(activity, RECEIVE_GIFT_PATH, params, ids("receive_ids", receiveIds), JSONObject.class, callback);
    }

    private static Map<String, String> ids(String key, List<String> ids) {
        Map<String, String> extra = new HashMap<>();
        // Example: ["a","b","c"] becomes "a,b,c", and an empty list becomes "".
        extra.put(key, TextUtils.join(",", ids));
        return extra;
    }

    /**
     * @param type the type of the answer's data: JSONObject hands it on as it is, any other type
     *             is parsed from it with Gson
     */
    private <T> void post(Activity activity, final String path, Bundle params, Map<String, String> extra,
                          final Type type, final ResultCallback<T> callback) {
        RequestEntity entity = new RequestEntity();
        // Request-bundle fields go in first, then the call's params, then the extra fields.
        if (mRequestBundle != null) {
            entity.putAll(RequestEntity.obtain(mRequestBundle));
        }
        entity.putAll(RequestEntity.obtain(params));
        if (extra != null) {
            entity.putAll(extra);
        }
        String url = ServerUrlProvider.getInstance().getUrl(7, path);
        HttpClient.getInstance().request(activity, url, entity, false, new JsonCallback<JSONObject>() {
            @Override
            @SuppressWarnings("unchecked")
            public void callbackSuccess(JSONObject answer) {
                // optInt gives 0 when "result" is missing, so such an answer goes to onFailure
                // with code 0.
                int result = answer.optInt("result");
                if (result != 1) {
                    callback.onFailure(result, answer.optString("msg"));
                    return;
                }
                // opt returns the raw value (JSONObject, JSONArray, String, Number or Boolean), or
                // null when data is missing. A missing value becomes the text "null", which Gson
                // reads as null, so onSuccess then gets null.
                Object data = answer.opt("data");
                T value;
                try {
                    if (type == JSONObject.class) {
                        value = (T) data;
                    } else {
                        // Raw text such as LINE is not valid JSON, so strings are quoted first;
                        // objects, arrays and numbers already print as JSON through
                        // String.valueOf.
                        String json = data instanceof String ? JSONObject.quote((String) data) : String.valueOf(data);
                        value = GsonUtils.getGson().fromJson(json, type);
                    }
                } catch (JsonParseException e) {
                    LogHelper.e(TAG, path + " answer not understood: " + answer);
                    // Unlike BasePurchaseFlow's -1, both parse errors and transport errors report
                    // code 0 here.
                    callback.onError(0, e.toString());
                    return;
                }
                // result is always 1 at this point.
                callback.onSuccess(result, value);
            }

            @Override
            public void callbackError(String msg) {
                callback.onError(0, msg);
            }
        });
    }
}
