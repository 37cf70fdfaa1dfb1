/*
 * Runs staged server configuration for the SDK. startStage drops the stage's old triggers and
 * calls the subclass's sendRequest; buildRequestParams and requestServer are the protected helpers
 * it can use. A successful answer is handled on a worker thread: each registered TcaAction of that
 * stage receives the data (mode 0) and the tca block (mode 1), triggers from taList are
 * registered, and the actions are then initialised on the UI thread. Later, trackEvent finds
 * triggers by event name and runs the first matching action on the UI thread, either directly or
 * through a TriggerHandler with an optional progress dialog. actions and triggers are static, so
 * every subclass and instance shares them.
 */
package com.lanrato.riversdk.stage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.tcaaction.TcaAction;
import com.lanrato.riversdk.tcahandler.TriggerHandler;
import com.lanrato.riversdk.tcalistener.ContinueCallback;
import com.lanrato.riversdk.tcalistener.TcaListener;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseActionManager {

    /**
     * Delay after which hideProgressDelayed dismisses a progress dialog that is still showing.
     */
    private static final int TIMEOUT_MS = 3 * 1000;

    /**
     * 注册的业务模块
     */
    protected static final Map<String, TcaAction> actions = new HashMap<>(8);

    /**
     * Map<eventName,List<Trigger>>. A stage's answer registers triggers on a worker thread while
     * the UI thread tracks events and removes run triggers, so the map and its lists are
     * concurrent ones, and tracking walks a snapshot of a list.
     */
    protected static final Map<String, List<Trigger>> triggers = new ConcurrentHashMap<>();

    /**
     * Per instance; non-null only while a dialog created by showProgressDialog is up, and cleared
     * on the UI thread when it is dismissed.
     */
    private SDKProgressDialog progressDialog;

    private boolean isProgressShowing() {
        return this.progressDialog != null && this.progressDialog.isShowing();
    }

    /**
     * Old triggers of this stage are removed before the asynchronous request, so the new answer
     * replaces them rather than adding duplicates.
     */
    public <T> void startStage(final Context context, final int stage, T callbackData, Map<String, String> extParams) {
        removeTriggers(stage);
        sendRequest(context, stage, callbackData, extParams);
    }

    /**
     * Only stage value 2 reports a monitor event.
     */
    private void trackStage(int stage) {
        if (stage == 2) {
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "finish_add_server");
        }
    }

    protected abstract <T> void sendRequest(final Context context, final int stage, T callbackData, final Map<String, String> extParams);

    /**
     * 注册业务模块
     */
    public static void registerAction(String actionTag, TcaAction action) {
        // A repeated tag replaces the earlier action; an empty tag or a null action is ignored.
        if (StringUtils.isNotEmpty(actionTag) && action != null) {
            actions.put(actionTag, action);
        }
    }

    /**
     * A missing taList becomes the string "null", which Gson parses to null, and registerTriggers
     * then returns without doing anything. Each action of this stage gets the whole tca object
     * with mode 1.
     */
    private <T> void handleTcaData(int stage, JSONObject tca, T callbackData) {
        //对tca中的模块参数进行初始化
        JSONArray taList = tca.optJSONArray("taList");
        List<Trigger> tmpTriggers = GsonUtils.getGson().fromJson(String.valueOf(taList), new TypeToken<List<Trigger>>() {
        }.getType());
        registerTriggers(tmpTriggers, stage);
        for (TcaAction action : actions.values()) {
            if (action.getStage() == stage) {
                LogHelper.i(getTag(), "handleTcaData action tag:" + action.getTag() + " stage:" + action.getStage());
                action.handleData(1, tca, callbackData);
            }
        }
    }

    /**
     * Walks each list backwards so that removing by index does not skip the next element; null
     * entries are dropped too. Emptied lists stay in the map, so containsKey in trackEvent still
     * finds the event.
     */
    private void removeTriggers(int stage) {
        if (triggers.isEmpty()) {
            return;
        }
        for (List<Trigger> taList : triggers.values()) {
            if (taList == null || taList.isEmpty()) {
                continue;
            }
            for (int i = taList.size() - 1; i >= 0; i--) {
                if (taList.get(i) == null || taList.get(i).getStage() == stage) {
                    taList.remove(i);
                }
            }
        }
    }

    /**
     * Merges the request bundles of this stage's actions; when two actions use the same key, the
     * one visited later wins, and HashMap order is unspecified. extParams are added last, so they
     * override action values.
     */
    protected Map<String, String> buildRequestParams(int stage, Map<String, String> extParams) {
        Bundle bundle = new Bundle();
        if (actions.size() > 0) {
            for (TcaAction action : actions.values()) {
                if (action.getStage() != stage) {
                    continue;
                }
                LogHelper.i(getTag(), "getRequestParams action tag:" + action.getTag() + " stage:" + action.getStage());
                Bundle actionBundle = action.getRequestParams();
                if (actionBundle != null && actionBundle.size() > 0) {
                    bundle.putAll(actionBundle);
                }
            }
        }
        Map<String, String> params = RequestEntity.obtain(bundle);
        if (extParams != null && extParams.size() > 0) {
            params.putAll(extParams);
        }
        return params;
    }

    /**
     * Checks on the calling thread, then dismisses and clears on the UI thread.
     */
    private void hideProgressDialog() {
        if (!isProgressShowing()) {
            return;
        }
        ThreadHelper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.dismissDialog(BaseActionManager.this.progressDialog);
                BaseActionManager.this.progressDialog = null;
            }
        });
    }

    /**
     * Adds isMerge=1 to the caller's map, so params must be mutable. The application context is
     * captured for later handling, so the callback does not hold an Activity. Failures are only
     * logged and not retried.
     */
    protected <T> void requestServer(final Context context, final int stage, final T data, final String url, Map<String, String> params) {
        LogHelper.i(getTag(), "requestServer url:" + StringUtils.toLogString(url));
        LogHelper.i(getTag(), "requestServer params:" + StringUtils.toLogString(params));
        params.put("isMerge", "1");
        final Context appContext = context.getApplicationContext();
        HttpClient.getInstance().request(context, url, params, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                handleServerResult(appContext, stage, jsonObject, data);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(getTag(), "requestServer error!! url:" + url);
            }
        });
    }

    /**
     * Only result == 1 with a data object goes further; any other answer is dropped silently. The
     * order is stage data, then tca, then action init (posted to the UI thread), then tracking.
     */
    private <T> void handleServerResult(final Context context, final int stage, final JSONObject result, final T callbackData) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(getTag(), "handleServerReturnSucc success, result:" + StringUtils.toLogString(result));
                int retCode = result.optInt("result");
                JSONObject dataObj = result.optJSONObject("data");
                if (retCode == 1 && dataObj != null) {
                    //处理模块stage业务数据
                    handleData(stage, dataObj, callbackData);
                    JSONObject tcaData = dataObj.optJSONObject("tca");
                    LogHelper.i(getTag(), "handleServerReturnSucc success, tcaData:" + StringUtils.toLogString(tcaData));
                    if (tcaData != null) {
                        //模块信息设置
                        handleTcaData(stage, tcaData, callbackData);
                    }
                    //初始化该stage下的模块
                    initActions(context, stage);
                    trackStage(stage);
                }
            }
        };
        ThreadHelper.getInstance().runOnWorkerThread(r);
    }

    /**
     * Mode 0 passes the whole data object to every action of the stage.
     */
    private <T> void handleData(int stage, JSONObject dataObj, T callbackData) {
        LogHelper.i(getTag(), "handleData curr stage:" + stage);
        for (TcaAction action : actions.values()) {
            if (action.getStage() == stage) {
                LogHelper.i(getTag(), "handleData action tag:" + action.getTag() + " stage:" + action.getStage());
                action.handleData(0, dataObj, callbackData);
            }
        }
    }

    /**
     * Posted to the UI thread, so init runs after the worker thread has finished handing data to
     * the actions.
     */
    protected void initActions(final Context context, final int stage) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(getTag(), "initActionInMainThread curr stage:" + stage);
                for (TcaAction action : actions.values()) {
                    if (action.getStage() == stage) {
                        LogHelper.i(getTag(), "initActionInMainThread action tag:" + action.getTag() + " stage:" + action.getStage());
                        action.init(context);
                    }
                }
            }
        };
        ThreadHelper.getInstance().runOnUiThread(r);
    }

    /**
     * contains and remove rely on Trigger.equals, so an equal trigger is replaced and moves to the
     * end of its list. Stamping the stage lets removeTriggers find it at the next startStage.
     */
    private void registerTriggers(List<Trigger> taList, int currStage) {
        if (taList == null || taList.isEmpty()) {
            return;
        }
        for (Trigger trigger : taList) {
            if (trigger == null || !trigger.isValid()) {
                continue;
            }
            List<Trigger> list = triggers.get(trigger.getEventName());
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                triggers.put(trigger.getEventName(), list);
            }
            if (list.contains(trigger)) {
                list.remove(trigger);
            }
            trigger.setStage(currStage);
            list.add(trigger);
        }
    }

    public void trackEventWithoutType(String eventName, String showType) {
        trackEvent("", eventName, showType, null);
    }

    public void trackEventWithoutListener(String showPage, String eventName, String showType) {
        trackEvent(showPage, eventName, showType, null);
    }

    /**
     * Only the first trigger that matches and has a registered action is considered; triggers
     * naming an unknown action are skipped. An inactive action still counts as handled: nothing
     * runs and the listener is not told the event was unhandled. The action runs on the UI thread
     * against the current Activity.
     */
    public void trackEvent(final String showPage, final String eventName, final String showType, final TcaListener listener) {
        if (StringUtils.isEmpty(eventName)) {
            if (listener != null) {
                listener.onEventUnhandled(showPage, eventName, showType);
            }
            return;
        }
        if (triggers.isEmpty() || !triggers.containsKey(eventName)) {
            // 没有配置该事件的触发器时,交给sdk打点
            if (listener != null) {
                listener.onEventUnhandled(showPage, eventName, showType);
            }
            return;
        }

        boolean isTriggered = false;
        for (final Trigger trigger : triggers.get(eventName)) {
            if (trigger == null || !trigger.match(showPage, eventName, showType)) {
                continue;
            }
            final TcaAction action = actions.get(trigger.getTcaAction());
            if (action == null) {
                continue;
            }
            if (!action.isActivated()) {
                LogHelper.i(getTag(), "trigger action=" + action.getTag() + " is inActivated！");
            } else {
                ThreadHelper.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                        executeTrigger(activity, trigger, action, listener);
                    }
                });
            }

            isTriggered = true;
            break;
        }
        if (!isTriggered && listener != null) {
            //没有匹配项时,交给sdk打点
            listener.onEventUnhandled(showPage, eventName, showType);
        }
    }

    /**
     * Green-channel triggers run at once, and a non-repeatable one is removed before it executes.
     * Otherwise a TriggerHandler decides; createHandler returns null here, and in that case the
     * action runs directly without removing the trigger.
     */
    protected void executeTrigger(final Context context, final Trigger trigger, final TcaAction action, final TcaListener listener) {
        //全量直跳模式,直接执行模块
        if (trigger.isGreenChannel()) {
            //不可重复执行的触发器执行后移除
            if (!action.isRepeatable()) {
                triggers.get(trigger.getEventName()).remove(trigger);
            }
            action.execute(context, trigger);
            if (listener != null) {
                listener.onTriggered(trigger);
            }
            return;
        }

        //先经过判定再执行模块
        TriggerHandler handler = createHandler(trigger);
        if (handler != null) {
            // Lock triggers show a progress dialog while the handler works; both callbacks hide
            // it.
            if (trigger.isLock() && !isProgressShowing()) {
                showProgressDialog(context);
            }
            handler.handle(context, trigger, action, new ContinueCallback() {
                @Override
                public void onContinue(Trigger cb_trigger, JSONObject dataObj) {
                    hideProgressDialog();
                    boolean isContinue = false;
                    if (dataObj != null) {
                        isContinue = dataObj.optBoolean("isContinue");
                    }
                    // isContinue为false时移除该触发器
                    if (!isContinue) {
                        triggers.get(cb_trigger.getEventName()).remove(cb_trigger);
                    }

                    action.execute(context, cb_trigger);
                    if (listener != null) {
                        listener.onTriggered(cb_trigger);
                    }
                }

                @Override
                public void onInterrupt(Trigger cb_trigger, String warnMsg) {
                    hideProgressDialog();
                    LogHelper.i(getTag(), "tcaAction:" + cb_trigger.getTcaAction() + " interrupt!!");
                    if (listener != null) {
                        listener.onInterrupted(cb_trigger);
                    }
                }
            });
            // If the dialog is still showing after handle returns, it is dismissed after
            // TIMEOUT_MS in any case, even if no callback has arrived.
            hideProgressDelayed();
        } else {
            action.execute(context, trigger);
            if (listener != null) {
                listener.onTriggered(trigger);
            }
        }
    }

    /**
     * Falls back to the current Activity when context is not one. An invalid Activity means no
     * dialog, and at most one dialog is created while progressDialog is non-null.
     */
    private void showProgressDialog(Context context) {
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        final Activity activityRef = activity;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new SDKProgressDialog(activityRef);
                    progressDialog.showDialog();
                }
            }
        };
        ThreadHelper.getInstance().runOnUiThread(r);
    }

    private void hideProgressDelayed() {
        if (!isProgressShowing()) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
               ActivityUtils.dismissDialog(progressDialog);
               progressDialog = null;
            }
        };
        ThreadHelper.getInstance().runOnUiThreadDelayed(r, TIMEOUT_MS);
    }

    /**
     * Subclasses override this to supply a handler; null means the action runs without a check.
     */
    protected TriggerHandler createHandler(Trigger trigger) {
        return null;
    }

    public abstract String getTag();

    /**
     * Source-retained, so it exists only at compile time; its fields are plain int constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Stage {
        int STAGE_INIT = 0;
        int STAGE_LOGIN = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionTag {
        String UPLOAD_LOG = "uploadLog";
        String GAME_BUTTON = "gameButton";
        String OPEN_RULE = "openRule";
        String APP_SCORE = "appScore";
        String SDK_POPUP = "sdkPopup";
        String REFRESH_RIVER_SDK = "refreshRiverSdk";
    }
}
