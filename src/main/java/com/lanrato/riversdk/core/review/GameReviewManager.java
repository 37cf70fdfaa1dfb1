/*
 * Decides when to show a game-review prompt, based on a server-supplied config kept in shared
 * preferences and cached in memory. The config arrives through setSDKReviewConfig or the
 * deprecated getSDKReviewConfig request, and getReviewConfig parses the stored JSON with Gson on
 * first use. checkShowReviewDialog handles ordinary events: it shows the dialog once per event
 * name when the name matches and the value reaches the configured threshold, then records that
 * event. tcaShowReviewDialog handles configs flagged as tca and skips the match and record checks.
 * One showStatus flag blocks any further dialog until removeLocalConfig clears it.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharedPrefsUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.model.UserInfo2;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.review.view.DialogParams;
import com.lanrato.riversdk.core.review.view.GameReviewDialog;
import com.lanrato.riversdk.data.annotation.TrackNetErrorEvent;
import com.lanrato.riversdk.server.ServerUrlProvider;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReviewManager {
    public static final String TAG = "GameReviewManager";
    private static final String RIVERSDK_REVIEW_SP_STORAGE = "RIVERSDK_REVIEW_SP_STORAGE";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile GameReviewManager instance = null;
    /**
     * Set to true after each dialog is shown. Within this class, only removeLocalConfig sets it
     * back to false.
     */
    private boolean showStatus = false;
    /**
     * In-memory copy of the stored config. null means it has not been read yet, and
     * getReviewConfig fills it.
     */
    private ReviewConfig reviewConfig;
    /**
     * Only stored and returned here, through setReviewDialogListener and getReviewDialogListener.
     */
    private ReviewDialogListener mListener;

    public interface ReviewDialogListener{
        void openBrowserWithSession(Activity activity, String url);
    }

    private GameReviewManager() {

    }

    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }

        return instance;
    }

    //检查配置中的字段是否有空值
    private Boolean checkIsValid(String config) {
        // count runs on across both loops. The first loop tests only the first six keys, and the
        // second tests only while the running total stays below 15. Any JSONException gives FALSE.
        try {
            JSONObject object = new JSONObject(config);
            Iterator<String> keys = object.keys();
            int count = 0;
            while (keys.hasNext()) {
                count++;
                if (TextUtils.isEmpty(object.getString(keys.next())) && count < 7) {
                    return Boolean.FALSE;
                }
            }
            Iterator<String> showInfoKeys = object.optJSONObject("showInfo").keys();
            while (showInfoKeys.hasNext()) {
                count++;
                if (TextUtils.isEmpty(object.getString(showInfoKeys.next())) && count < 15) {
                    return Boolean.FALSE;
                }
            }
        } catch (JSONException e) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    private void setShowStatus(boolean flag) {
        this.showStatus = flag;
    }

    private boolean isShowing() {
        return this.showStatus;
    }

    private boolean isRecord(Context context, String eventName) {
        //查询SP中 eventName是否记录过(show过)
        if (getEventRecord(context, eventName)) {
            return true;
        }
        return false;
    }

    /**
     * One boolean per event name, defaulting to false; logEventByShow sets it to true.
     */
    private boolean getEventRecord(Context context, String eventName) {
        return SharedPrefsUtils.getBoolean(context, RIVERSDK_REVIEW_SP_STORAGE, eventName, false);
    }

    /**
     * Once set, checkShowReviewDialog returns early for this event name from then on.
     * removeLocalConfig does not clear these marks.
     */
    private void logEventByShow(Context context, String eventName) {
        SharedPrefsUtils.putBoolean(context, RIVERSDK_REVIEW_SP_STORAGE, eventName, true);
    }


    /**
     * Names are compared ignoring case. When the config has a value, both strings are parsed as
     * ints and the event value must reach it: with config "5", event "3" gives false and "5" or
     * "7" gives true. An empty config value matches any event value. A null config name or a
     * non-numeric value throws, which is caught and gives false.
     */
    private Boolean isNeedShow(ReviewContent config, String eventName, String eventValue) {
        boolean needShow = false;
        if (config != null) {
            try {
                String configEventName = config.getEventName();
                String configEventValue = config.getEventValue();

                if (configEventName.equalsIgnoreCase(eventName)) {
                    //Event符合
                    if ((StringUtils.isNotEmpty(configEventValue))) {
                        //配置有值
                        int configEventIntValue = Integer.parseInt(configEventValue);
                        int eventIntValue = Integer.parseInt(eventValue);
                        if (eventIntValue < configEventIntValue) {
                            needShow = false;
                        } else {
                            //参数符合
                            needShow = true;
                        }

                    } else {
                        needShow = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return needShow;
    }

    //根据event, 参数,record和条件
    public void checkShowReviewDialog(Activity activity, String eventName, String eventValue) {
        if (activity == null) {
            return;
        }

        Context context = activity.getApplicationContext();

        ReviewConfig config = getReviewConfig(context);
        //无效配置不执行操作
        if (config == null || !config.isValid()) {
            return;
        }

        //tca事件有单独方法,本方法不再处理
        if (config.isTca()) {
            return;
        }

        ReviewContent reviewContent = config.getData();
        //无配置content不显示
        if (reviewContent == null) {
            return;
        }

        //正在显示不显示
        if (isShowing()) {
            return;
        }

        //检验不通过不显示
        if (!isNeedShow(reviewContent, eventName, eventValue)) {
            return;
        }

        //检查record,若记录过则不显示
        if (isRecord(context, eventName)) {
            return;
        }

        // A config without showInfo shows nothing and records nothing.
        if (reviewContent == null || reviewContent.getShowInfo() == null) {
            return;
        }
        // The dialog receives the configured eventValue rather than the caller's, unlike in
        // tcaShowReviewDialog.
        GameReviewDialog dialog = new GameReviewDialog(activity, new DialogParams(reviewContent, reviewContent.getShowInfo(),eventName, reviewContent.getEventValue()));
        dialog.show();
        // The record is written only after show, so each event name produces at most one dialog
        // from this method. The showing flag then blocks every later dialog.
        logEventByShow(context, eventName);
        setShowStatus(true);
    }


    //只管点击.不管校验
    public void tcaShowReviewDialog(Activity activity, String eventName, String eventValue) {

        LogHelper.d(TAG, "tcaShowReviewDialog activity=" + activity + " eventName=" + eventName + " eventValue=" + eventValue);

        if (activity == null) {
            return;
        }

        Context context = activity.getApplicationContext();

        //检查是否有缓存的有效配置
        ReviewConfig config = getReviewConfig(context);
        if (config == null || !config.isValid()) {
            return;
        }

        //是否为tca事件
        if (!config.isTca()) {
            return;
        }

        ReviewContent reviewContent = config.getData();
        //无配置content不显示
        if (reviewContent == null) {
            return;
        }

        //正在显示不显示
        if (isShowing()) {
            return;
        }

        if (reviewContent == null || reviewContent.getShowInfo() == null) {
            return;
        }
        // The caller's name and value are passed through and no event record is written, so a tca
        // prompt can appear again once the showing flag is cleared.
        GameReviewDialog dialog = new GameReviewDialog(activity, new DialogParams(reviewContent, reviewContent.getShowInfo(),eventName,eventValue));
        dialog.show();
        setShowStatus(true);
    }


    /**
     * Storage is read only while the cache is null. When nothing is stored, removeLocalConfig also
     * resets the showing flag. When stored text fails to parse, the cache stays null and every
     * later call parses the stored text again.
     */
    private ReviewConfig getReviewConfig(Context context) {
        if (reviewConfig == null) {
            String localString = getLocalConfig(context);
            reviewConfig = parseReviewConfig(localString);
            if (reviewConfig == null && StringUtils.isEmpty(localString)) {
                //当前配置为空,说明无本地配置,则删除
                removeLocalConfig(context);
            }
        }

        return reviewConfig;
    }

    @Deprecated
    public void getSDKReviewConfig(Activity activity) {
        final Context context = activity.getApplicationContext();

        LogHelper.i(TAG, "requestReviewConfig");

        PlatformInfo.Platform platform = SdkManager.getInstance().getPlatform();
        switch (platform) {
            case HUAWEI:
            case DMM:
                return;
            default:
                break;
        }

        final String gameId = SdkManager.getInstance().getConfig().getStringData("PRODUCTID");
        final String loginAccount = UserInfo2.getInstance().getLoginAccount();
        final String userId = UserInfo2.getInstance().getUserId();

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("gameId", gameId);
        bundle.putString("devicePlate", "android");
        bundle.putString("loginAccount", loginAccount);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        String url = ServerUrlProvider.getInstance().getUrl(7, "appScore/basic");

        JsonCallback<JSONObject> callback = new JsonCallback<JSONObject>() {
            @TrackNetErrorEvent(eventName = "custom_net_error", key = "app_score_config")
            @Override
            public void  callbackError(String msg) {
                RiverDataMonitor.getInstance().trackNetErrorEvent("custom_net_error", "app_score_config", "", msg);
                LogHelper.e(TAG, "requestSDKConfig error :" + msg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.w(TAG, "requestReviewConfig callbackSuccess" + " result:" + StringUtils.toJsonString(response));

                if (response != null) {

                    int result = response.optInt("result");
                    String data = response.optString("data");

                    // Only result 1 stores the data field and drops the cached config, so the next
                    // check reads the new one. Any other result drops the cached config, the stored
                    // config and the showing flag. A null response changes nothing.
                    if (result == 1) {
                        reviewConfig = null;
                        setLocalConfig(context, data);
                    } else {
                        removeLocalConfig(context);
                        LogHelper.i(TAG, "get Review Config Success,But inVaild! remove config!");
                    }
                }
            }

        };

        HttpClient.getInstance().request(context, url, requestEntity, false, callback);
    }

    /**
     * Returns the same four fields that getSDKReviewConfig sends, without making any request.
     */
    public Bundle getSDKReviewConfigParams(){
        // 获取综合评分配置
        final String gameId = SdkManager.getInstance().getConfig().getStringData("PRODUCTID");
        final String loginAccount = UserInfo2.getInstance().getLoginAccount();
        final String userId = UserInfo2.getInstance().getUserId();

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("gameId", gameId);
        bundle.putString("devicePlate", "android");
        bundle.putString("loginAccount", loginAccount);
        return bundle;
    }

    /**
     * The cache is replaced with the parsed object before validity is checked. A valid config is
     * stored. An invalid or unparsable one is removed, which also clears the cache and the showing
     * flag. A null scoreData changes nothing.
     */
    public void setSDKReviewConfig(Context context,JSONObject scoreData) {
        LogHelper.d(TAG, "setSDKReviewConfig context=" + context + " scoreData=" + scoreData);
        if (scoreData != null) {
            reviewConfig = parseReviewConfig(scoreData.toString());
            if(reviewConfig != null && reviewConfig.isValid()){
                setLocalConfig(context, scoreData.toString());
            }else{
                removeLocalConfig(context);
                LogHelper.i(TAG, "get Review Config Success,But inVaild! remove config!");
            }
        }
    }

    public void setReviewDialogListener(ReviewDialogListener listener){
        this.mListener = listener;
    }

    public ReviewDialogListener getReviewDialogListener()
    {
        return mListener;
    }

    /**
     * The reply is only logged, and no state in this class changes. activity must not be null,
     * since its context is read first.
     */
    public void reportReviewDialogShow(Activity activity, String eventName, String eventValue) {

        Context context = activity.getApplicationContext();

        LogHelper.i(TAG, "reportReviewDialogShow");
        final String gameId = SdkManager.getInstance().getConfig().getStringData("PRODUCTID");
        final String loginAccount = UserInfo2.getInstance().getLoginAccount();
        final String userId = UserInfo2.getInstance().getUserId();

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("gameId", gameId);
        bundle.putString("devicePlate", "android");
        bundle.putString("loginAccount", loginAccount);

        //综合评分对话框相关参数
        bundle.putString("eventName", eventName);
        bundle.putString("eventValue", eventValue);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        String url = ServerUrlProvider.getInstance().getUrl(7, "appScore/collectData");

        JsonCallback<JSONObject> callback = new JsonCallback<JSONObject>() {

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestSDKConfig error :" + msg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.w(TAG, "requestReviewConfig callbackSuccess" + " result:" + ((response == null) ? "null" : response.toString()));
                //正常结束 不处理
                if (response != null) {
                    int result = response.optInt("result");
                    if (result != 1) {
                        LogHelper.i(TAG, "get Review Config Success,But inVaild!");
                    }
                }
            }

        };

        HttpClient.getInstance().request(context, url, requestEntity, false, callback);


    }

    /**
     * Overwrites the single config key and leaves the in-memory cache alone, so each caller clears
     * or sets reviewConfig itself.
     */
    private void setLocalConfig(Context context, String config) {
        SharedPrefsUtils.putString(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG", config);
    }

    /**
     * Clears the cache, the showing flag and the stored config together, but not the per-event
     * shown marks.
     */
    public void removeLocalConfig(Context context) {
        reviewConfig = null;
        setShowStatus(false);
        SharedPrefsUtils.remove(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG");
    }

    /**
     * Returns an empty string when nothing is stored, and parseReviewConfig turns that into null.
     */
    private String getLocalConfig(Context context) {
        return SharedPrefsUtils.getString(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG", "");
    }

    /**
     * Both empty input and a parse error give null. The error is logged, and callers treat null as
     * no config.
     */
    private ReviewConfig parseReviewConfig(String string) {
        if (StringUtils.isEmpty(string)) {
            return null;
        }

        try {
            return GsonUtils.getGson().fromJson(string, ReviewConfig.class);
        } catch (Exception e) {
            LogHelper.w(TAG, "parseReviewConfig error!!");
        }
        return null;
    }

}
