/*
 * Drives in-app purchases through shared flows that concrete channel businesses extend. A purchase
 * is recorded in TransIdValidator, the store keys for its platform are loaded into PlatformInfo,
 * and then either GooglePlayV3Activity is started or PurchaseManager takes over with this instance
 * passed as mode, state callback and business. checkPurchaseHistory serves only Google Play and
 * OneStore: it queries past store purchases, takes out a pre-registration reward item, drops
 * consumed items of type 2, and queues the rest into ResupplyManager. A static lifecycle stage is
 * updated by a callback registered once at class load and is shared by every instance. Order
 * creation goes to purchaseHandler when one is set, and to TransIdValidator otherwise.
 */
package com.lanrato.riversdk.purchase2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.CallbackHandler;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.callback.StatusCallback;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.model.UserInfo2;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseMode;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.ConsumeResultData;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseResult;
import com.lanrato.riversdk.limit.OpenLimitedParams;
import com.lanrato.riversdk.notifier.PurchaseResultNotifier;
import com.lanrato.riversdk.purchasehistory.PurchaseHistoryListener;
import com.lanrato.riversdk.purchasestate.PurchaseStateListener;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.z.ResupplyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply performPurchase and the PurchaseBusiness methods; getChannelName also serves
 * as the view class path handed to GooglePlayV3Activity.
 */
public abstract class BasePurchaseBusiness
        implements PurchaseMode, PurchaseStateListener.Callback, PurchaseBusiness {
    private static final String TAG = "BasePurchaseBusinessImp";

    /**
     * Per-instance store for the cached PREF_* purchase fields and the pre-registration reward
     * state; cachePurchaseInfo writes to it and clearPurchaseCache wipes it.
     */
    protected final PurchaseDao purchaseDao = new PurchaseDao();
    /**
     * Never assigned in this class; while it stays null, createOrder and OrderCallback build
     * orders through TransIdValidator.
     */
    protected BasePurchaseHandler purchaseHandler;
    /**
     * Only these platforms get a history check; for any other current platform
     * checkPurchaseHistory returns before doing anything.
     */
    private static final Set<Platform> SUPPORTED_PLATFORMS = new HashSet<>();
    /**
     * Static and shared by all instances: -1 until the first lifecycle event, then 1 init, 2
     * login, 3 logout, 4 enter server, 5 destroy.
     */
    private static int lifecycleStage = -1;
    /**
     * Maps each SDK lifecycle event to a stage number; only onEnterServer does more than record
     * the stage.
     */
    private static RiverSDKApplicationProxy.SDKLifecycleCallback lifecycleCallback = new RiverSDKApplicationProxy.SDKLifecycleCallback() {
        @Override
        public void onEnterServer() {
            setLifecycleStage(4);
            // On entering a server, the current activity is also handed to ResupplyManager after
            // the stage is set to 4.
            ResupplyManager.getInstance().handleEnterServer(RiverSDKApplicationProxy.getCurrentActivity());
        }

        @Override
        public void onDestroy() {
            setLifecycleStage(5);
        }

        @Override
        public void onInit() {
            setLifecycleStage(1);
        }

        @Override
        public void onLogin() {
            setLifecycleStage(2);
        }

        @Override
        public void onLogout() {
            setLifecycleStage(3);
        }
    };

    static {
        SUPPORTED_PLATFORMS.add(Platform.ONESTORE);
        SUPPORTED_PLATFORMS.add(Platform.GOOGLEPLAY);

        // Runs when the class first loads, so lifecycle events fired before any use of this class
        // are not reflected in lifecycleStage.
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(lifecycleCallback);
    }

    private static int getLifecycleStage() {
        LogHelper.i(TAG, "SDKLifecycleCallback getCurrLifecycleStage lifecycleStage=" + lifecycleStage + " to " + lifecycleCallback);
        return lifecycleStage;
    }

    private static void setLifecycleStage(int stage) {
        lifecycleStage = stage;
        LogHelper.i(TAG, "SDKLifecycleCallback setCurrLifecycleStage lifecycleStage=" + lifecycleStage + " to " + lifecycleCallback);
    }

    private boolean isGooglePlayPreRegister(Context context) {
        // Pre-registration applies only when the publish platform equals "googlePlay" exactly and
        // a non-empty pre-register product id is stored.
        String publish = SdkManager.getInstance().getPublishConfig().getStringData("RiverSDK.PublishPlatform");

        if (!"googlePlay".equals(publish)) {
            return false;
        }

        String productId = getPreRegisterProductId(context);
        return StringUtils.isNotEmpty(productId);
    }

    /**
     * Copies the purchase fields into a Bundle under PREF_* keys and saves them through the
     * application context, so the cache does not hold the activity; purchase type is the only int
     * value.
     */
    public void cachePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());
        purchaseDao.setBundle(activity.getApplicationContext(), bundle);
    }

    /**
     * HUAWEI and DMM give true; every other platform, and a null purchaseInfo, give false.
     */
    protected boolean isSpecialPlatform(PurchaseInfo purchaseInfo) {
        boolean result = false;
        if (purchaseInfo != null) {
            Platform platform = purchaseInfo.getPlatform();
            switch (platform) {
                case HUAWEI:

                case DMM:

                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    /**
     * Reports the failure only after a web view is dismissed, with no PurchaseInfo attached.
     */
    protected void notifyPurchaseFailure(final int statusCode, final String msg, final CallbackHandler callback) {
        showViewAndNotify(null, statusCode, msg, callback);
    }

    protected void notifyPurchaseResult(PurchaseInfo purchaseInfo, int statusCode, String msg, CallbackHandler callback) {
        // The result goes to the PURCHASE callback that removeCallback takes out of
        // SDKCallbackInstance, not to the callback argument.
        PurchaseResultNotifier.sendResult(purchaseInfo, statusCode, msg, null,
                SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
    }

    /**
     * Defers the result: a WEBVIEW ShowViewCallback is registered and the result is sent only from
     * onViewDismiss, so nothing is reported until a view is dismissed.
     */
    protected void showViewAndNotify(final PurchaseInfo purchaseInfo, final int statusCode, final String msg, final CallbackHandler callback) {
        ShowViewCallback showViewCallback = new ShowViewCallback() {

            @Override
            public void onViewShow() {
                // 不处理
            }

            @Override
            public void onViewDismiss() {
                notifyPurchaseResult(purchaseInfo, statusCode, msg, null);
            }
        };
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
    }

    /**
     * Records the purchase, configures its platform and starts GooglePlayV3Activity; an empty view
     * path or a null purchaseInfo logs an error and returns before anything is recorded.
     */
    public void openPurchaseView(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo) {
        if (StringUtils.isEmpty(viewClassPath)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }

        if (purchaseInfo == null) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }

        // Recording comes before the activity check, so the purchase is recorded even when the
        // activity is invalid and nothing is launched.
        TransIdValidator.recordPurchase(purchaseInfo);

        Platform platform = purchaseInfo.getPlatform();
        // Store keys are placed in PlatformInfo before the purchase activity is started.
        initPlatform(platform);

        if (ActivityUtils.isActivityValid(activity)) {
            LogHelper.i(TAG, "startActivity GooglePlayV3Activity platform=" + platform + " purchaseInfo=" + StringUtils.toDebugString(purchaseInfo));

            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            // The activity receives the platform, the view class path and the full PurchaseInfo as
            // extras.
            intent.putExtra("PURCHASE_PLATFORM", platform);
            intent.putExtra("IVIEW_CLASS_PATH", viewClassPath);
            intent.putExtra("PURCHASEINFO", purchaseInfo);
            activity.startActivity(intent);
        }
    }

    private void clearPurchaseCache(Context context) {
        purchaseDao.clear(context);
        UserInfo2.getInstance().resetPreRegisterState();
    }

    public void resetPurchase() {
        PurchaseManager.getInstance().reset();
    }

    public void openPurchaseActivity(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d("BasePurchaseBusinessImpl", "openPurchaseActivity activity=" + activity + " purchaseInfo=" + purchaseInfo);
        // The channel name becomes the view path, so an empty getChannelName makes
        // openPurchaseView log and return.
        String viewPath = getChannelName();
        this.openPurchaseView(activity, viewPath, purchaseInfo);
    }

    /**
     * ONESTORE sets an app id and API key, HUAWEI reads the GOOGLE_API_KEY entry, DMM needs no
     * config, and every other platform, GOOGLEPLAY included, sets the Google key.
     */
    private void initPlatform(Platform platform) {
        switch (platform) {
            case ONESTORE:
                String oneStoreKey = SdkManager.getInstance().getConfig().getStringData("ONESTORE_API_KEY");
                String oneStoreAppId = SdkManager.getInstance().getConfig().getStringData("ONESTORE_APPID");
                PlatformInfo.setOneStoreConfig(oneStoreAppId, oneStoreKey);
                break;
            case HUAWEI:
                String key = SdkManager.getInstance().getConfig().getStringData("GOOGLE_API_KEY");
                PlatformInfo.setHuaweiApiKey(key);
                break;
            case DMM:
                PlatformInfo.initDmm();
                break;
            default:
                String googleKey = SdkManager.getInstance().getConfig().getStringData("GOOGLE_API_KEY");
                PlatformInfo.setGoogleApiKey(googleKey);
                break;
        }
    }

    public void startPurchase(Activity activity, Platform platform, PurchaseInfo purchaseInfo, ResultCallback<Bundle> listener) {
        // 开启限购
        OpenLimitedParams limitedParams = null;
        // OpenLimitedParams are created only when purchaseInfo asks for limits; otherwise null is
        // passed.
        if (purchaseInfo.isOpenLimited()) {
            limitedParams = new OpenLimitedParams();
        }
        // This instance is passed three times, as PurchaseMode, as PurchaseStateListener.Callback
        // and as PurchaseBusiness.
        PurchaseManager.getInstance().startPurchase(activity, platform, purchaseInfo, this, this, limitedParams, listener, this);
    }

    /**
     * Reconciles store purchases that are not yet settled: the history listener does the work,
     * while the ResultCallback at the end only logs.
     */
    public void checkPurchaseHistory(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        // The platform comes from TransIdValidator, not from the caller.
        final Platform platform = TransIdValidator.getCurrentPlatform();
        if (!SUPPORTED_PLATFORMS.contains(platform)) {
            return;
        }
        initPlatform(platform);
        PurchaseHistoryListener listener = new PurchaseHistoryListener() {
            private static final String HISTORY_TAG = "CheckPurchaseHistory";

            @Override
            public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> storePurchaseDatas) {
                LogHelper.d(HISTORY_TAG, "queryPurchaseEnd code=" + code + " msg=" + msg + " storePurchaseDatas=" + StringUtils.toDebugString(storePurchaseDatas));

                if (code == 1) {
                    // Runs before the copy because it removes the pre-registration item from
                    // storePurchaseDatas, which keeps the reward out of the resupply queue.
                    handlePreRegister(context, storePurchaseDatas);

                    List<StorePurchaseData> toConsumeDatas = new ArrayList<>(storePurchaseDatas);
                    if (toConsumeDatas.size() == 0) {
                        return;
                    }

                    // Walks backwards so remove(i) does not shift entries not yet checked.
                    // Example: types [2,1,2] with consume statuses [1,0,0] drop only the first
                    // entry.
                    for (int i = toConsumeDatas.size() - 1; i >= 0; i--) {
                        StorePurchaseData storePurchaseData = toConsumeDatas.get(i);
                        if (storePurchaseData.getPurchaseType() == 2 && storePurchaseData.getConsumeStatus() == 1) {
                            toConsumeDatas.remove(i);
                        }
                    }

                    // Everything left, including type 2 items with any other status, becomes
                    // resupply tasks in a single batch.
                    ResupplyManager.getInstance().addTaskBatch(TransIdValidator.buildStoreTasks(toConsumeDatas), false);
                }
            }

            @Override
            public void consumeEnd(int code, String msg, List<StorePurchaseData> succList, Map<StorePurchaseData, ConsumeResultData> unConsumeMap) {
                LogHelper.d(HISTORY_TAG, "consumeEnd code=" + code + " msg=" + msg + " consumeList=" + StringUtils.toDebugString(succList));
                // Only the items in succList get their status updated; entries in unConsumeMap are
                // left as they are.
                if (code == 1 && succList != null && succList.size() > 0) {
                    ResupplyManager.getInstance().updateConsumeStatusBatch(succList);
                }
            }

            @Override
            public void acknowledgeEnd(int code, String msg, List<StorePurchaseData> succList, Map<StorePurchaseData, ConsumeResultData> unAckMap) {
                LogHelper.d(HISTORY_TAG, "acknowledgeListEnd timestamp:" + ActivityUtils.getCurrentTimestamp());
                // Acknowledged items go through the same batch status update as consumed ones.
                if (code == 1 && succList != null && succList.size() > 0) {
                    ResupplyManager.getInstance().updateConsumeStatusBatch(succList);
                }
            }
        };

        // An empty PurchaseInfo is used for the query; results are handled by the listener above.
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        PurchaseManager.getInstance().queryPurchaseHistory(applicationContext, purchaseInfo, platform, listener, new ResultCallback<List<StorePurchaseData>>() {
            @Override
            public void onCancel() {
                LogHelper.w(TAG, "checkPurchaseHistory onCancel");
            }

            @Override
            public void onError(int errorCode, String errorInfo, Map<String, Object> params) {
                String msg = "[ code = " + errorCode + " ] " + errorInfo;
                LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + msg);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                String msg = "[ code = " + errorCode + " ] " + errorInfo;
                LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + msg);
            }

            @Override
            public void onSuccess(List<StorePurchaseData> res) {
                LogHelper.d(TAG, "checkPurchaseHistory onSuccess res = " + (res == null ? "null" : res.toString()));
            }
        });
    }

    private String getPreRegisterProductId(Context context) {
        return TransIdValidator.readPreRegisterProductId(context);
    }

    /**
     * Changes the list it is given. With no stored product id it does nothing; an empty or null
     * list marks the reward as not received; each match is tracked and stored, the last match
     * wins, and a single remove drops one entry.
     */
    private void handlePreRegister(Context context, List<StorePurchaseData> queryPurchaseHistoryRes) {
        LogHelper.d("BasePurchaseBusinessImpl", "handlePreRegister context=" + context + " res=" + queryPurchaseHistoryRes);
        String preRegisterProductId = getPreRegisterProductId(context);

        if (StringUtils.isEmpty(preRegisterProductId)) {
            LogHelper.i(TAG, "handlePreRegister preProductId is null!!!");
            return;
        }

        if (queryPurchaseHistoryRes == null || queryPurchaseHistoryRes.size() == 0) {
            LogHelper.i(TAG, "handlePreRegister success, but not found preRegisterId!!!");
            UserInfo2.getInstance().setPreRegisterReceived(false);
            return;
        }

        StorePurchaseData removeItem = null;

        for (StorePurchaseData storePurchaseData : queryPurchaseHistoryRes) {
            String productId = storePurchaseData.getProductId();
            if (preRegisterProductId.equals(productId)) {
                RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "from_pre_register");

                removeItem = storePurchaseData;

                UserInfo2.getInstance().setPreRegisterPurchase(storePurchaseData);
                UserInfo2.getInstance().setPreRegisterReceived(true);
            }
        }

        if (removeItem != null) {
            queryPurchaseHistoryRes.remove(removeItem);
        }
    }

    /**
     * Claims the Google Play pre-registration reward. It proceeds only when pre-registration is
     * configured, the user came from pre-registration or is still pending, and the DAO shows no
     * reward already received.
     */
    public void requestPreRegisterReward(final Activity activity, final String serverId, final String roleId, final String roleName,
                                         PurchaseMode serverPurchaseAction) {
        LogHelper.d("BasePurchaseBusinessImpl", "getGooglePreRegisterRewardIfNeed activity=" + activity + " serverCode=" + serverId + " roleId=" + roleId
                + " roleName=" + roleName + " serverPurchaseAction=" + serverPurchaseAction);
        final Context appContext = activity.getApplicationContext();
        if (!isGooglePlayPreRegister(appContext)) {
            LogHelper.d(TAG, "getGooglePreRegisterRewardIfNeed invalid pre register!!");
            return;
        }

        // Counts as pre-registration if either flag is set.
        boolean isFromPreRegister = UserInfo2.getInstance().isFromPreRegister() || UserInfo2.getInstance().isPreRegisterPending();
        if (!isFromPreRegister) {
            LogHelper.d(TAG, "用户不是来自于预注册！");
            return;
        }

        String preRegisterProductId = getPreRegisterProductId(activity.getApplicationContext());
        LogHelper.i(TAG, "getGooglePreRegisterRewardIfNeed productId=" + preRegisterProductId);

        boolean hasPreRegisterReward = purchaseDao.hasReceivedPreRegisterReward(activity);

        if (hasPreRegisterReward) {
            LogHelper.i(TAG, "you had got the pre-register reward. id=" + preRegisterProductId);
            return;
        }

        // Built from the caller's role and server plus the stored product id; the other arguments
        // are fixed literals.
        final PurchaseInfo preRegisterInfo =
                new PurchaseInfo(roleId,
                        roleName,
                        "1",
                        serverId,
                        preRegisterProductId,
                        "",
                        "",
                        "1"
                );

        // Recorded like any other purchase before it starts.
        TransIdValidator.recordPurchase(preRegisterInfo);

        // Set directly because this flow always runs on GOOGLEPLAY; it has the same effect as the
        // default branch of initPlatform.
        String googleKey = SdkManager.getInstance().getConfig().getStringData("GOOGLE_API_KEY");
        PlatformInfo.setGoogleApiKey(googleKey);

        // Runs through PurchaseManager with the stored pre-register extra and the caller's
        // serverPurchaseAction.
        PurchaseManager.getInstance().startPurchase(activity, Platform.GOOGLEPLAY, preRegisterInfo,
                UserInfo2.getInstance().getPreRegisterExtra(), serverPurchaseAction, this, new ResultCallback<Bundle>() {
                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "getPreRegisterReward onCancel");
                    }

                    @Override
                    public void onError(int errorCode, String errorInfo, Map<String, Object> params) {
                        // Errors go through the failure path and their params are dropped.
                        onFailure(errorCode, errorInfo);
                    }

                    @Override
                    public void onFailure(int code, String errorInfo) {
                        String msg = "[ code = " + code + " ] " + errorInfo;
                        LogHelper.w(TAG, "getPreRegisterReward onFailure msg = " + msg);

                        // Code 20051 clears the cache just as success does and is not tracked as a
                        // failure; any other code is reported to RiverDataMonitor.
                        if (code == 20051) {
                            clearPurchaseCache(appContext);
                        } else {
                            RiverDataMonitor.getInstance().trackPurchaseFailed(preRegisterInfo, Platform.GOOGLEPLAY, code, errorInfo);
                        }
                    }

                    @Override
                    public void onSuccess(Bundle result) {
                        LogHelper.i(TAG, "getPreRegisterReward onSuccess");
                        // Success wipes the DAO cache and resets the pre-registration state in
                        // UserInfo2.
                        clearPurchaseCache(appContext);
                    }
                });
    }

    public abstract void performPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback listener);

    protected PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        return TransIdValidator.toPurchaseInfo(orderInfo);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PurchaseManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void releaseActivity(Activity activity) {
        PurchaseManager.getInstance().release(activity);
    }

    @Override
    public OrderInfo createOrder(String channelOrderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        if (purchaseHandler != null) {
            return purchaseHandler.createOrder(channelOrderId, purchaseInfo, productDetails);
        }
        return TransIdValidator.createOrderInfo(channelOrderId, purchaseInfo, productDetails);
    }

    /**
     * Turns the order id string from a status callback into an OrderInfo through the outer
     * createOrder, so a purchaseHandler set on the outer instance shapes these orders too.
     */
    public class OrderCallback implements StatusCallback<String> {
        private PurchaseInfo purchaseInfo;
        private PurchaseProductDetails productDetails;
        private ResultCallback<OrderInfo> listener;

        public OrderCallback(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, ResultCallback<OrderInfo> listener) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = productDetails;
            this.listener = listener;
        }

        @Override
        public void onSuccess(int code, String result) {
            if (listener != null) {
                listener.onSuccess(createOrder(result, purchaseInfo, productDetails));
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            if (listener != null) {
                listener.onFailure(code, msg);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (listener != null) {
                // No params map is available at this level, so null is passed on.
                listener.onError(code, msg, null);
            }
        }

    }

    /**
     * Wraps store data in a result keyed by its product id. purchaseData must be non-null
     * whenever a listener is set.
     */
    public class StorePurchaseCallback implements StatusCallback<StorePurchaseData> {

        private ResultCallback<StorePurchaseResult> listener;

        public StorePurchaseCallback(ResultCallback<StorePurchaseResult> listener) {
            this.listener = listener;
        }

        @Override
        public void onError(int code, String msg) {
            if (listener != null) {
                listener.onError(code, msg, null);
            }

        }

        @Override
        public void onFailure(int code, String msg) {
            if (listener != null) {
                listener.onFailure(code, msg);
            }
        }

        @Override
        public void onSuccess(int code, StorePurchaseData purchaseData) {
            // Stays null when no listener is set, and nothing is built in that case.
            StorePurchaseResult result = null;
            if (listener != null) {
                result = new StorePurchaseResult();
                result.setProductId(purchaseData.getProductId());
                result.setPurchaseData(purchaseData);

                listener.onSuccess(result);
            }
        }
    }
}
