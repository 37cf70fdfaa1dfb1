/*
 * Keeps the latest game button list for the SDK. It either fetches the list from the server or
 * takes pushed data, parses it into a config, tags each button URL with business and report
 * parameters, and hands the list to the game's GAME_BUTTON callback as a map whose "list" entry is
 * a JSON array. The config and the map are shared state: setGameBtnConfig sets them and
 * callbackToGame clears them after each delivery, so a later dispatch finds nothing cached and
 * fetches again. When a tagged URL is loaded, handleUrl recognises it, reads the button id back
 * out, opens the link with user and role details and records a tracking event.
 */
package com.lanrato.riversdk.gamebutton;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.callback.CallbackHandler;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.model.UserInfo2;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.global.gamebtn.model.GameButtonConfig;
import com.lanrato.riversdk.global.gamebtn.model.GameButtonList;
import com.lanrato.riversdk.globalconstant.ApiPath;
import com.lanrato.riversdk.link.LinkOpener;
import com.lanrato.riversdk.server.ServerUrlProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @desc : 游戏按钮配置管理类
 */
public class GameButtonManager {
    public static final String TAG = "GameButtonManager";

    /**
     * These are the map key under which the button list JSON is handed to the game, and the
     * parameter name and value appended to every button URL to mark it as a game button link.
     */
    public static final String LIST_KEY = "list";
    public static final String BIZ_KEY = "cfriversdkbiz";
    public static final String BUTTON_BIZ = "gameButton";
    public static final String GAME_BUTTON_TYPE = "game_button";

    /**
     * 游戏按钮的业务ID Key，在url中为参数sdkBizReportParam的值
     */
    public static final String BIZ_REPORT_PARAM_KEY = "sdkBizReportParam";

    /**
     * Action values recorded in the custom_sdk_func tracking event: one when the list reaches the
     * game, one when a button link is opened.
     */
    public static final String SDK_CALLBACK_ACTION = "sdk_callback";
    public static final String OPEN_LINK_ACTION = "open_link";

    /**
     * 数据来源
     */
    public static final int FROM_CALLBACK = 1;
    public static final int FROM_REFRESH = 2;


    /**
     * Both fields are null until data arrives, and reset sets them back to null once the game has
     * been given the list.
     */
    private GameButtonConfig buttonConfig;
    private Map<String, String> gameBtnMap;

    /**
     * The holder class gives a single lazily created instance, which the JVM initialises once on
     * the first call to getInstance.
     */
    private static class InstanceHolder {
        public static final GameButtonManager INSTANCE = new GameButtonManager();
    }

    public static GameButtonManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private GameButtonManager() {
    }

    /**
     * Returns null for empty input or for any Gson failure, so callers need only a null check.
     */
    private GameButtonConfig parseConfig(String configJson) {
        if (StringUtils.isEmpty(configJson)) {
            return null;
        }

        GameButtonConfig config = null;
        try {
            Gson gson = GsonUtils.getGson();
            config = gson.fromJson(configJson, GameButtonConfig.class);
        } catch (Exception e) {
            LogHelper.w(TAG, "parseGameBtnConfig error!!");
            return null;
        }

        return config;
    }


    /**
     * 缓存请求的按钮list数据
     */
    public synchronized void setGameBtnConfig(Context context, int from, JSONObject data) {
        LogHelper.d(TAG, "setGameBtnConfig " + "context=" + context
                + " from=" + from
                + " gameBtnData=" + data);
        if (data == null) {
            return;
        }

        String json = data.toString();
        // buttonConfig is replaced even when parsing fails, which leaves it null; the map keeps
        // its earlier contents in that case because of the early return below.
        buttonConfig = parseConfig(json);
        // appendBizParams checks for null itself, so it can run before the validity test; the URLs
        // are tagged before they are serialised below.
        appendBizParams(buttonConfig);

        if (buttonConfig == null || !buttonConfig.isValid()) {
            return;
        }

        try {
            Type listType = new TypeToken<List<GameButtonList.GameButton>>() {
            }.getType();
            // Serialises the button list, including the tagged URLs, into a JSON array string
            // stored under the list key.
            JsonArray jsonArray = GsonUtils.getGson().toJsonTree(buttonConfig.getData().getList(), listType).getAsJsonArray();
            getGameBtnMap().put(LIST_KEY, jsonArray.toString());

            // 非回调来源的数据直接回调给游戏
            if (FROM_CALLBACK != from) {
                // Data fetched by refreshGameButtonList arrives here with a null context. Pushed
                // data (FROM_CALLBACK) is only cached until dispatchGameButtonList or
                // callbackToGame runs.
                callbackToGame(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the map on first use; reset sets it back to null.
     */
    private Map<String, String> getGameBtnMap() {
        if (gameBtnMap == null) {
            gameBtnMap = new HashMap<>();
        }
        return gameBtnMap;
    }

    private void reset() {
        buttonConfig = null;
        gameBtnMap = null;
    }

    /**
     * 回调给游戏方
     *
     * @param context android.content.Context
     */
    public void dispatchGameButtonList(Context context) {
        // Uses the cached list if one exists. Otherwise it makes a request, and the list reaches
        // the game from that request's success callback.
        if (hasGameBtnList()) {
            callbackToGame(context);
        } else {
            refreshGameButtonList(context);
        }
    }

    /**
     * 刷新拉取游戏按钮数据
     */
    public void refreshGameButtonList(final Context context) {
        // The request carries the same user and role fields as buildBizBundle. Errors are only
        // logged, so nothing reaches the game on failure.
        RequestEntity request = RequestEntity.obtain(buildBizBundle());
        String url = ServerUrlProvider.getInstance().getUrl(7, ApiPath.GAME_BUTTON_LIST_PATH);
        JsonCallback responseCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errMsg) {
                LogHelper.e(TAG, "refreshGameButtonList error :" + errMsg);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.w(TAG, "refreshGameButtonList callbackSuccess result:" + StringUtils.toString(data));
                if (data != null) {
                    setGameBtnConfig(null, FROM_REFRESH, data);
                }
            }
        };
        HttpClient.getInstance().request(context, url, request, responseCallback);
    }


    public boolean hasGameBtnList() {
        // True whenever the map has been created, whatever its size, so an empty map also counts
        // as cached.
        return gameBtnMap != null && gameBtnMap.size() >= 0;
    }

    public void refreshGameButtonListDelayed(final Context context) {
        ThreadHelper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchGameButtonList(context);
            }
        }, 3000L);   // 延时3秒再去刷新游戏按钮数据
    }


    private boolean isGameButtonUrl(String url) {
        // Plain substring test: the business key and its value must both appear somewhere in the
        // URL, not necessarily as a parameter pair.
        return StringUtils.isNotEmpty(url) && url.contains(BIZ_KEY) && url.contains(BUTTON_BIZ);
    }

    /**
     * 遍历所有的游戏按钮配置信息，并把特定的参数加入到Url中
     */
    private void appendBizParams(GameButtonConfig config) {
        if (config == null || !config.isDataValid()){
            return;
        }

        String url;
        StringBuilder newUrl;
        // Changes each button in place. For example, with id 5, "/p" becomes
        // "/p?cfriversdkbiz=gameButton&sdkBizReportParam=5" and "/p?a=1" becomes
        // "/p?a=1&cfriversdkbiz=gameButton&sdkBizReportParam=5".
        for (GameButtonList.GameButton button : config.getData().getList()) {
            // 标记是游戏按钮的业务
            newUrl = new StringBuilder();
            newUrl.append(BIZ_KEY).append("=").append(BUTTON_BIZ).append("&");

            // 标记游戏按钮配置
            url = button.getUrl();
            newUrl.append(BIZ_REPORT_PARAM_KEY).append("=").append(button.getId());

            if (url.indexOf("?") >= 0) {  // url 中已经携带参数，则新参数改用 & 拼接参数
                newUrl.insert(0, url + "&");
            } else {    // 如果是首个参数则 用 ？把所有参数拼接
                newUrl.insert(0, url + "?");
            }

            button.setUrl(newUrl.toString());
        }
    }


    public void openLink(Context context, String id){
        // 打开游戏按钮配置信息
        Bundle bizBundle = buildBizBundle();
        // The id is read from the loaded URL and may be null if it was not found; in that case the
        // tracking call below records nothing.
        bizBundle.putString("id", id);
        LinkOpener.open(context, bizBundle);

        // 打开游戏链接埋点统计
        trackAction(OPEN_LINK_ACTION, id);
    }


    private void trackAction(String action, String buttonId) {
        // Events without an action or a button id are dropped silently.
        if (StringUtils.isNotEmpty(action) && StringUtils.isNotEmpty(buttonId)) {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("action_type", action);
            dataMap.put("sdk_btn_id", buttonId);
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", GAME_BUTTON_TYPE, dataMap);
        }
    }

    public Bundle buildBizBundle() {
        // Values are read at call time, so each bundle reflects the current login and role.
        String productId = SdkManager.getInstance().getConfig().getStringData("PRODUCTID");
        String account = UserInfo2.getInstance().getLoginAccount();
        String uid = UserInfo2.getInstance().getUid();
        String roleId = UserInfo2.getInstance().getRoleId();
        String serverId = UserInfo2.getInstance().getServerId();
        String roleLevel = UserInfo2.getInstance().getRoleLevel();
        String roleName = UserInfo2.getInstance().getRoleName();

        Bundle bizBundle = new Bundle();
        bizBundle.putString("gameId", productId);
        bizBundle.putString("loginAccount", account);
        bizBundle.putString("uid", uid);
        bizBundle.putString("roleId", roleId);
        bizBundle.putString("roleLevel", roleLevel);
        bizBundle.putString("serverId", serverId);
        bizBundle.putString("roleName", roleName);
        return bizBundle;
    }


    public void callbackToGame(Context context) {
        CallbackHandler callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON);
        // Does nothing when the game has registered no GAME_BUTTON callback or nothing is cached;
        // the data then stays until a later call.
        if (callback == null || gameBtnMap == null) {
            return;
        }

        LogHelper.d(TAG, "gameButtonCallback2Game  gameBtnList:" + gameBtnMap);
        // Delivers result code 1 with the map. The button ids are read before reset clears
        // buttonConfig, and reset makes the next dispatch fetch fresh data.
        callback.onResult(1, gameBtnMap);
        trackAction(SDK_CALLBACK_ACTION, buildButtonIds(buttonConfig));
        reset();
    }

    private String buildButtonIds(GameButtonConfig buttonConfig) {
        // Joins the button ids with commas and drops the trailing comma; for example, ids 3 and 8
        // give "3,8".
        if (buttonConfig == null || !buttonConfig.isDataValid()) {
            return null;
        }
        List<GameButtonList.GameButton> buttons = buttonConfig.getData().getList();
        StringBuilder builder = new StringBuilder();
        for (GameButtonList.GameButton button : buttons) {
            builder.append(button.getId()).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public static String getUrlParam(String url, String name) {


        String result = null;
        //兼容问号和井号
        url = url + "&";

        // 正子表达式
        String regexStr = "(\\?|&){1}#{0,1}" + name + "=[a-zA-Z0-9]*(&{1})";
        // The appended & lets the last parameter match, because the pattern needs a trailing &.
        // For example, "/p?a=1&sdkBizReportParam=42" gives the match "&sdkBizReportParam=42&";
        // splitting on = gives "42&", and removing & yields "42".
        Pattern p = Pattern.compile(regexStr);
        Matcher m = p.matcher(url);
        if (m.find()) {

            // Only letters and digits are captured, so a value with other characters, or a missing
            // parameter, gives null.
            result = m.group(0).split("=")[1].replace("&", "");
        }

        return result;
    }

    private String extractBizId(String url) {
        String sdkBizReportParam = null;
        try {
            // Decodes the URL first so an encoded parameter list can be read by getUrlParam; on an
            // encoding error the result stays null.
            sdkBizReportParam = getUrlParam(URLDecoder.decode(url, "UTF-8"), BIZ_REPORT_PARAM_KEY);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sdkBizReportParam;
    }

    /**
     * url 监听处理
     *
     * @param context  android.content.Context
     * @param url      --当前加载的url
     * @return true if url is game button else false
     */
    public boolean handleUrl(Context context, String url) {
        // Returns true when the URL was handled here by opening the link; other URLs return false
        // and are left to the caller.
        if (isGameButtonUrl(url)) {
            openLink(context, extractBizId(url));

            return true;
        }
        return false;
    }
}
