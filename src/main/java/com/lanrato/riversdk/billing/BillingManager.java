/*
 * Wraps a Play Billing client behind callback-style operations: initialize, product and purchase
 * queries, launching the purchase flow, consuming and acknowledging. Each public call stores the
 * application context, wraps its work in a tagged Task and passes it to executeServiceRequest.
 * That method runs the task at once when the client is ready and connected; otherwise it opens a
 * new ServiceConnection that runs the task when setup finishes. Results come back into the
 * *Finished methods, which first ask retryTaskIfNeeded whether to re-dispatch the same task and
 * then report to the caller's ResultCallback. Purchase-flow outcomes arrive separately through
 * onPurchasesUpdated and go to purchaseListener.
 */
package com.lanrato.riversdk.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager class for handling in-app billing operations.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String LOG_TAG = "BillingManagerV4";
    /**
     * Task tags are half of the retry-counter key, so every task sharing a tag shares one retry
     * budget. Separate tags give QueryProductTask and QueryProductListTask independent counts.
     * onPurchasesUpdated also checks LAUNCH_FLOW_TASK_TAG to recognise a pending purchase flow.
     */
    private static final String INIT_TASK_TAG = "INIT_TASK";
    private static final String SUBS_SUPPORT_TASK_TAG = "SUBS_SUPPORT_TAG";
    private static final String QUERY_PURCHASE_TASK_TAG = "QUERY_PURCHASE_TASK";
    private static final String QUERY_PRODUCT_TASK_TAG = "QUERY_PRODUCT_TASK";
    private static final String QUERY_PRODUCTLIST_TASK_TAG = "QUERY_PRODUCTLIST_TAG";
    private static final String LAUNCH_FLOW_TASK_TAG = "LAUNCH_FLOW_TASK";
    private static final String CONSUME_TASK_TAG = "CONSUME_TASK";
    private static final String ACKNOWLEDGE_TASK_TAG = "ACKNOWLEDGE_TAG";

    // 错误码信息
    private static final int INTERNAL_ERROR_CODE = -101;
    /**
     * initialize passes this value to onSuccess when the client is already set up; InitTask passes
     * a literal 1 for the same outcome.
     */
    private static final int SUCCESS_CODE = 1;  // 成功

    // Internal error
    private static final BillingResult INTERNAL_ERROR_RESULT = BillingResult.newBuilder()
            .setResponseCode(INTERNAL_ERROR_CODE)
            .setDebugMessage("An internal error occurred.").build();
    // Service disconnected
    private static final BillingResult DISCONNECTED_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            .setDebugMessage("Service connection is disconnected.").build();
    // 以下errorCode最大支持重试的次数
    private static final SparseIntArray RETRY_LIMITS = new SparseIntArray();

    /**
     * Holds the application context, refreshed by nearly every public call that receives a
     * context. It is used for resource-based error messages and as the context for retries.
     */
    Context appContext;
    /**
     * A reference to BillingClient
     **/
    BillingClient billingClient;

    /**
     * Set by launchPurchaseWithOldSku and used by onPurchasesUpdated. The null-client branches of
     * the consume and acknowledge tasks, and the null-input branches of the batch finish methods,
     * also report through it instead of through their own listeners.
     */
    ResultCallback<Purchase> purchaseListener;
    /**
     * An empty key makes verifySignature accept every purchase; destroy resets it to empty.
     */
    private String publicKey = "";

    /**
     * Only this connection's setup result is acted on. startServiceConnection invalidates the old
     * one and replaces it each time it runs.
     */
    private ServiceConnection serviceConnection;
    /**
     * Holds the product of the latest purchase flow; handlePurchase compares each updated
     * purchase's first SKU against it.
     */
    private SkuDetails skuDetails;

    // 当前执行中的Task
    private Task currentTask = null;

    // 设置最大可重试的次数
    static {
        // Worked limits: SERVICE_DISCONNECTED allows 2 retries per tag and SERVICE_TIMEOUT allows
        // 1. INTERNAL_ERROR_CODE has no entry and falls back to the default of 1 in shouldRetry.
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, 2);
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, 1);
    }

    /**
     * 重试计数器。
     */
    private final Map<Pair<String, Integer>, Integer> retryCounts = new HashMap<>();

    /**
     * A billing request that runs once the service is connected.
     */
    static abstract class Task {
        /**
         * Used for logging and as half of the retry-counter key.
         */
        private String taskTag;
        // 当前任务所需要的执行参数
        public Object taskParams;

        /**
         * Constructor.
         */
        public Task(String tag) {
            taskTag = tag;
        }

        public String getTag() {
            return taskTag;
        }

        /**
         * ServiceConnection calls this with the setup BillingResult just before run; InitTask
         * reads that result as taskParams.
         */
        public void setParams(Object params) {
            this.taskParams = params;
        }

        /**
         * Runs either immediately from executeServiceRequest or later from the connection
         * callback, and it may run again when retried. Every implementation checks for a null
         * billingClient before using it.
         */
        public abstract void run();
    }

    public BillingManager() {
    }

    /**
     * Start setup. This asynchronously connects to the Google Play billing service.
     * @param activityContext context used for the setup
     * @param publicKey key used to verify purchase signatures; empty skips verification
     */
    public void initialize(Context activityContext, String publicKey, final ResultCallback<Integer> listener) {
        // 如果已经初始化过一次并且当前Google服务还处于连接状态,直接执行回调接口
        if (billingClient != null && isServiceConnected() && billingClient.isReady()) {
            // The existing setup is reused only when the client exists, the current
            // ServiceConnection reported a successful setup and the client says it is ready.
            LogHelper.d(LOG_TAG, "Already setup.");
            listener.onSuccess(SUCCESS_CODE);
            return;
        }
        LogHelper.d(LOG_TAG, "Creating Billing client.");

        if (activityContext == null) {
            LogHelper.e(LOG_TAG, "init failed!!! context is null");
            // getErrorMessage(null) always returns the default "Error during purchase" text,
            // because the key is empty.
            listener.onFailure(10003, getErrorMessage(null));
            return;
        }
        // Only the application context is kept, so the manager holds no reference to the activity.
        this.appContext = activityContext.getApplicationContext();
        this.publicKey = publicKey;
        // A new client is built on every call that passes the early checks. setListener(this)
        // routes purchase updates to this manager's onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(appContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        LogHelper.d(LOG_TAG, "Starting setup.");
        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        InitTask initTask = new InitTask(this, INIT_TASK_TAG, listener);
        // InitTask reports success or failure from the setup result that ServiceConnection
        // attaches as its params.
        startServiceConnection(initTask);
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogHelper.d(LOG_TAG, "Purchase Updated. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
        LogHelper.d(LOG_TAG, "Purchase Updated. Response msg: " + (billingResult != null ? billingResult.getDebugMessage() : "null"));
        LogHelper.d(LOG_TAG, "Purchase Updated. purchases list: " + StringUtils.stringify(purchases));

        // Without a purchase-flow listener the update is only logged.
        if (purchaseListener == null) {
            return;
        }

        if (billingResult == null) {
            LogHelper.w(LOG_TAG, "Purchase Updated. billingResult is null!!!");
            purchaseListener.onFailure(10005, getErrorMessage("r1_gp_billing_exception"));
            return;
        }

        // currentTask is whatever was dispatched last, so the launch flow is retried only if no
        // other request has been dispatched since. A retry re-launches the billing flow and
        // suppresses this callback's failure report.
        if (currentTask != null && LAUNCH_FLOW_TASK_TAG.equals(currentTask.getTag())) {
            //do retry
            if (retryTaskIfNeeded(currentTask, billingResult)) {
                return;
            }
        }

        // 1.1.1 verify the result is failed
        if (!isResultOk(billingResult)) {
            // Example: code 3 with debug text "x" gives "[3]:x". An empty debug message is
            // replaced by BillingError's text for that code.
            String msg = StringUtils.isNotEmpty(billingResult.getDebugMessage()) ?
                    billingResult.getDebugMessage() : BillingError.getMessageByCode(billingResult.getResponseCode());
            msg = "[" + billingResult.getResponseCode() + "]:" + msg;
            LogHelper.w(LOG_TAG, "Purchase Updated. billingResult is failed!!! msg=" + msg);
            purchaseListener.onFailure(10005, msg);
            return;
        }

        // 1.1.2 verify the purchases is null
        if (purchases == null || purchases.size() == 0) {
            LogHelper.w(LOG_TAG, "Purchase Updated. billingResult is failed!!! purchases list is empty!!!");
            purchaseListener.onFailure(10005, getErrorMessage("r1_gp_billing_exception"));
            return;
        }

        // 2. verify purchases signature
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    public void querySubsSkuDetails(Context context, List<String> skuList, final ResultCallback<List<SkuDetails>> listener) {
        querySkuDetails(context, skuList, BillingClient.SkuType.SUBS, listener);
    }

    public void querySubsPurchases(Context context, final ResultCallback<List<Purchase>> listener) {
        queryPurchases(context, BillingClient.SkuType.SUBS, listener);
    }

    /**
     * Purchase a product asynchronously.
     *
     * @param activity The activity context
     * @param skuDetails SkuDetails info of the product
     * @param orderId order id, sent as the obfuscated profile id
     * @param accountId account id
     * @param listener  Listener to return the result of Purchase. If there is a problem, will contain error code and message.
     */
    public void launchPurchase(Activity activity, SkuDetails skuDetails, String orderId, String accountId, final ResultCallback<Purchase> listener) {
        launchPurchaseWithOldSku(activity, skuDetails, null, orderId, accountId, listener);
    }


    /**
     * Purchase a product asynchronously.
     *
     * @param activity The activity context
     * @param skuDetails SkuDetails info of the product
     * @param oldSku SKU of the previous product; only logged
     * @param listener  Listener to return the result of Purchase. If there is a problem, will contain error code and message.
     */
    public void launchPurchaseWithOldSku(final Activity activity, final SkuDetails skuDetails, final String oldSku, final String orderId, final String accountId, final ResultCallback<Purchase> listener) {
        LogHelper.d(LOG_TAG, "Start launching in-app purchase flow.............");
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. activity:" + activity);
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. SkuDetails:" + StringUtils.stringify(skuDetails));
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. oldSku:" + StringUtils.stringify(oldSku));
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. orderId:" + StringUtils.stringify(orderId));
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. accountId:" + StringUtils.stringify(accountId));
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. listener:" + listener);

        // activity must be non-null, because it is dereferenced here before any check.
        this.appContext = activity.getApplicationContext();
        // These fields outlive the call: onPurchasesUpdated later reports to this listener and
        // compares against this skuDetails, and a newer launch overwrites both.
        purchaseListener = listener;
        this.skuDetails = skuDetails;

        // 1. Create a runnable and enqueue it to execute it later if the service is not ready
        LaunchFlowTask launchFlowTask = new LaunchFlowTask(this, LAUNCH_FLOW_TASK_TAG, oldSku, skuDetails, accountId, orderId, activity);
        // The flow's outcome does not come back through the task; it arrives later through
        // onPurchasesUpdated.
        executeServiceRequest(this.appContext, launchFlowTask);
    }

    /**
     * Query purchases of the given item type.
     * @param itemType ItemType for querying, options : SkuType.INAPP(In App Product); SkuType.SUBS(Subscription Product)
     * @param listener Listener for query successfully to return purchases
     */
    private void queryPurchases(final Context context, final String itemType, final ResultCallback<List<Purchase>> listener) {
        LogHelper.i(LOG_TAG, context, itemType, listener);
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
        QueryPurchasesTask queryPurchasesTask = new QueryPurchasesTask(this, QUERY_PURCHASE_TASK_TAG, listener, itemType);
        // context may be null here; executeServiceRequest can then only reuse an existing client.
        executeServiceRequest(context, queryPurchasesTask);
    }

    /**
     * Query in-app purchases.
     * @param listener Listener for query successfully to return purchases
     */
    public void queryInAppPurchases(final Context context, final ResultCallback<List<Purchase>> listener) {
        queryPurchases(context, BillingClient.SkuType.INAPP, listener);
    }

    /**
     * Query SkuDetails of the given products.
     */
    public void queryProductList(final Context context, final String itemType, final List<String> skuList, final ResultCallback<List<SkuDetails>> listener) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
        // QueryProductListTask passes retry=true, so a missing client goes through the retry path
        // as an internal error instead of failing immediately.
        QueryProductListTask queryProductListTask = new QueryProductListTask(this, QUERY_PRODUCTLIST_TASK_TAG, skuList, itemType, listener);
        executeServiceRequest(context, queryProductListTask);
    }

    /**
     * Query SkuDetails of in-app products.
     */
    public void queryInAppSkuDetails(Context context, List<String> skuList, final ResultCallback<List<SkuDetails>> listener) {
        querySkuDetails(context, skuList, BillingClient.SkuType.INAPP, listener);
    }

    /**
     * Consume one purchase
     */
    public void consumePurchase(final Context context, final Purchase purchase, final ResultCallback<Purchase> listener) {
        LogHelper.d(LOG_TAG, "Start consume purchase flow.............");
        LogHelper.d(LOG_TAG, "Consume purchase flow. purchase:" + StringUtils.stringify(purchase));

        if (purchase == null) {
            LogHelper.d(LOG_TAG, "Consume purchase flow. purchase is null!!!!");
            // A null purchase is passed to onSingleConsumeFinished, which reports
            // BillingErrors.GENERAL_ERROR to listener.
            onSingleConsumeFinished(null, null, null, listener);
            return;
        }

        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
        // consume purchase
        ConsumeTask consumeTask = new ConsumeTask(this, CONSUME_TASK_TAG, purchase, listener);
        executeServiceRequest(context, consumeTask);
    }

    /**
     * Consume one or more purchases.
     */
    public void consumePurchases(final Context context, final List<Purchase> purchases, final ResultCallback<Map<String, Object>> listener) {
        LogHelper.i(LOG_TAG, context, purchases, listener);
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }

        // These three containers are shared by every BatchConsumeTask of this call and become the
        // final result map.
        Map<Purchase, BillingError> alFailedPurchases = new HashMap<>();
        List<Purchase> alSuccessPurchase = new ArrayList<>();
        Map<String, Object> returnMap = new HashMap<>();

        // purchases must be non-null, and an empty list dispatches nothing, so listener is never
        // called. Only index size-1 is flagged last: for three purchases, only the third carries
        // isLast=true.
        for (int i = 0; i < purchases.size(); i++) {
            boolean bIsLast = false;
            if (i == purchases.size() - 1) {
                bIsLast = true;
            }
            consumeOnePurchase(context, purchases.get(i), alFailedPurchases, alSuccessPurchase, returnMap, bIsLast, listener);
        }
    }

    /**
     *
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    void onQueryPurchasesFinished(Context context, final Task task, Purchase.PurchasesResult result, final ResultCallback<List<Purchase>> listener) {
        LogHelper.i(LOG_TAG, "onQueryPurchasesFinished result=" + StringUtils.stringify(result));
        // A missing result or BillingResult fails immediately with 10004, without any retry.
        if (result == null || result.getBillingResult() == null) {
            LogHelper.e(LOG_TAG, "onQueryPurchasesFinished result is null!");
            listener.onFailure(10004, getErrorMessage("r1_gp_query_exception"));
            return;
        }

        LogHelper.d(LOG_TAG, "Query Purchases Finished Response code:" + result.getBillingResult().getResponseCode());
        LogHelper.d(LOG_TAG, "Query Purchases Finished Response msg:" + result.getBillingResult().getDebugMessage());
        LogHelper.d(LOG_TAG, "Query Purchases Finished purchases:" + StringUtils.stringify(result.getPurchasesList()));

        // A retryable code re-dispatches the same QueryPurchasesTask, and this call reports
        // nothing; the caller hears only from a later run.
        if (retryTaskIfNeeded(task, result.getBillingResult())) {
            return;
        }

        // 1. verify the result is failed
        if (!isResultOk(result.getBillingResult())) {
            String msg = StringUtils.isNotEmpty(result.getBillingResult().getDebugMessage()) ? result.getBillingResult().getDebugMessage()
                    : BillingError.getMessageByCode(result.getBillingResult().getResponseCode());
            msg = "[" + result.getBillingResult().getResponseCode() + "]:" + msg;
            LogHelper.w(LOG_TAG, "onQueryPurchasesFinished failed!!!msg=" + msg);
            listener.onFailure(10004, msg);
            return;
        }
        LogHelper.d(LOG_TAG, "Query purchases was successful.");

        List<Purchase> unConsumeList = result.getPurchasesList();
        LogHelper.d(LOG_TAG, "query purchases finished unConsume purchaseDataList:" + StringUtils.stringify(unConsumeList));
        // A null or empty list is reported as success with a new empty list, so listeners never
        // receive null.
        if (unConsumeList != null && unConsumeList.size() > 0)
            listener.onSuccess(unConsumeList);
        else
            listener.onSuccess(new ArrayList<Purchase>());
    }

    /**
     * Query SkuDetails for the given item type.
     */
    private void querySkuDetails(Context context, final List<String> skuList, final String itemType, final ResultCallback<List<SkuDetails>> listener) {
        LogHelper.i(LOG_TAG, context, skuList, itemType, listener);
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }

        // QueryProductTask passes retry=false, so a missing client fails straight away instead of
        // going through the retry path.
        QueryProductTask queryProductTask = new QueryProductTask(this, QUERY_PRODUCT_TASK_TAG, skuList, itemType, listener);
        executeServiceRequest(context, queryProductTask);
    }

    /**
     * Shared by QueryProductTask and QueryProductListTask; retry only decides what happens when
     * billingClient is null. The Play response is routed to onSkuDetailsFinished together with the
     * task, so that the task can be retried.
     */
    void performSkuDetailsQuery(final Task task, final boolean retry, final List<String> skuList, final String itemType,
                                final ResultCallback<List<SkuDetails>> listener) {
        if (billingClient == null) {
            LogHelper.e(LOG_TAG, "queryInventory billingClient is null!");
            if (retry) {
                // the internal error result lets the task be retried
                onSkuDetailsFinished(appContext, task, skuList, itemType, INTERNAL_ERROR_RESULT, null, listener);
            } else {
                listener.onFailure(10004, getErrorMessage("r1_gp_query_exception"));
            }
            return;
        }

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(itemType);

        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                onSkuDetailsFinished(appContext, task, skuList, itemType, billingResult, skuDetailsList, listener);
            }
        });
    }

    private void onSkuDetailsFinished(Context context, Task task, List<String> skuList, final String itemType, BillingResult billingResult, List<SkuDetails> skuDetailsList, final ResultCallback<List<SkuDetails>> listener) {
        LogHelper.d(LOG_TAG, "Query SkuDetails finished. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
        LogHelper.d(LOG_TAG, "Query SkuDetails finished. Response msg: " + (billingResult == null ? "null" : billingResult.getDebugMessage()));
        LogHelper.d(LOG_TAG, "Query SkuDetails finished. skuDetailsList: " + (skuDetailsList != null ? skuDetailsList.toString() : "null"));

        // With no listener there is nobody to report to, and no retry is attempted either.
        if (listener == null) {
            return;
        }
        if (billingResult == null) {
            LogHelper.e(LOG_TAG, "onSkuDetailsResponse result is null!");
            listener.onFailure(10004, getErrorMessage("r1_gp_query_exception"));
            return;
        }
        // Retry is checked before the OK test, so a retryable code never reaches the listener
        // while retry budget remains.
        if (retryTaskIfNeeded(task, billingResult)) {
            return;
        }

        if (!isResultOk(billingResult)) {
            String msg = StringUtils.isNotEmpty(billingResult.getDebugMessage()) ? billingResult.getDebugMessage()
                    : BillingError.getMessageByCode(billingResult.getResponseCode());
            msg = "[" + billingResult.getResponseCode() + "]:" + msg;
            LogHelper.e(LOG_TAG, "querySkuDetails failed!!!msg=" + msg);
            listener.onFailure(10004, msg);
            return;
        }
        // An OK response with no details means none of the requested SKUs were found for this
        // itemType. This is reported as a failure, not as an empty success.
        if (skuDetailsList == null || skuDetailsList.size() == 0) {
            // Google:querySkuDetails success,but not found the product！！！
            String msg = getErrorMessage("r1_gp_product_id_not_exists");
            LogHelper.e(LOG_TAG, "querySkuDetails success!! but not found the productIds！！！");
            LogHelper.e(LOG_TAG, "querySkuDetails itemType=" + itemType);
            LogHelper.e(LOG_TAG, "querySkuDetails skuList=" + (StringUtils.stringify(skuList)));
            listener.onFailure(10004, msg);
            return;
        }
        listener.onSuccess(skuDetailsList);
    }

    private void consumeOnePurchase(final Context context, final Purchase purchase, final Map<Purchase, BillingError> alFailedPurchases, final List<Purchase> alSuccessPurchase,
                                    final Map<String, Object> returnMap, final boolean isLast, final ResultCallback<Map<String, Object>> listener) {
        LogHelper.d(LOG_TAG, "Start consume purchase flow.............");
        LogHelper.d(LOG_TAG, "Consume purchase flow. purchase:" + StringUtils.stringify(purchase));
        if (purchase == null) {
            LogHelper.d(LOG_TAG, "Consume purchase flow. purchase is null!!!!");
            // A null entry is passed on with a null BillingResult. onConsumeFinished then reports
            // 10006 through purchaseListener and returns before isLast is checked, so if this
            // entry was the last one, listener is never called.
            onConsumeFinished(null, null, null, alFailedPurchases, alSuccessPurchase, returnMap, isLast, listener);
            return;
        }

        // consume purchase
        BatchConsumeTask consumeTask = new BatchConsumeTask(this, CONSUME_TASK_TAG, purchase, alFailedPurchases,
                alSuccessPurchase, returnMap, isLast, listener);
        executeServiceRequest(context, consumeTask);
    }

    final void onSingleConsumeFinished(BillingResult billingResult, final Task task, final Purchase purchase, final ResultCallback<Purchase> listener) {
        LogHelper.i(LOG_TAG, billingResult, purchase, listener);
        // Both null checks report BillingErrors.GENERAL_ERROR's code and message to listener, with
        // no retry.
        if (purchase == null || billingResult == null) {
            LogHelper.e(LOG_TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            BillingError consumeFail = BillingErrors.GENERAL_ERROR;
            listener.onFailure(consumeFail.getCode(), consumeFail.getMessage());
            return;
        }

        if (retryTaskIfNeeded(task, billingResult)) {
            return;
        }

        // For a non-OK result, listener receives the code and message of the BillingError mapped
        // from the response code.
        if (isResultOk(billingResult)) {
            listener.onSuccess(purchase);
        } else {
            BillingError billingError = BillingError.fromResponseCode(billingResult.getResponseCode());
            listener.onFailure(billingError.getCode(), billingError.getMessage());
        }
    }

    final void onConsumeFinished(BillingResult billingResult, final Task task, final Purchase purchase,
                                 Map<Purchase, BillingError> alFailedPurchases, List<Purchase> alSuccessPurchase,
                                 final Map<String, Object> returnMap, final boolean isLast, final ResultCallback<Map<String, Object>> listener) {
        LogHelper.i(LOG_TAG, billingResult, purchase, alFailedPurchases, alSuccessPurchase, returnMap, isLast, listener);

        // Null input ends this entry with 10006 on purchaseListener. The shared collections are
        // left untouched and, even for the last entry, listener is not called.
        if (purchase == null || billingResult == null) {
            LogHelper.e(LOG_TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            purchaseListener.onFailure(10006, getErrorMessage("r1_gp_consume_exception"));
            return;
        }

        if (retryTaskIfNeeded(task, billingResult)) {
            return;
        }

        // Every processed entry lands in exactly one of the two collections; a failure keeps its
        // mapped BillingError keyed by the purchase.
        if (isResultOk(billingResult)) {
            alSuccessPurchase.add(purchase);
        } else {
            alFailedPurchases.put(purchase, BillingError.fromResponseCode(billingResult.getResponseCode()));
        }

        // listener fires once, from the entry flagged last. The map then holds whatever the shared
        // collections contain at that moment: for example, two successes and one failure give a
        // two-element consume_succ_list and a one-entry consume_fail_map.
        if (isLast) {
            returnMap.put("consume_fail_map", alFailedPurchases);
            returnMap.put("consume_succ_list", alSuccessPurchase);
            listener.onSuccess(returnMap);
        }
    }

    public void checkSubsSupported(Context context, final ResultCallback<Integer> listener) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }

        // SubsSupportedTask gives the answer: 1 on success, 10003 otherwise.
        SubsSupportedTask subsSupportedTask = new SubsSupportedTask(this, SUBS_SUPPORT_TASK_TAG, listener);
        executeServiceRequest(context, subsSupportedTask);
    }

    /**
     * Returns true only for a non-null result whose code is BillingResponseCode.OK; null counts as
     * failure.
     */
    public boolean isResultOk(BillingResult billingResult) {
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * Checks if subscriptions are supported for current client.
     *
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     *
     */
    @Deprecated
    private boolean areSubscriptionsSupported() {
        // Builds a client lazily from appContext but does not connect it here; without a client or
        // a context it returns false.
        if (billingClient == null) {
            if (appContext == null) {
                return false;
            }
            billingClient = BillingClient.newBuilder(appContext)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogHelper.w(LOG_TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Acknowledge purchase by calling AcknowledgePurchase.
     * @param purchase that needed to acknowledge.
     * @param listener Listener to return the result of request acknowledgement. If there is a problem, error message.
     */
    public void acknowledgePurchase(final Context context, final Purchase purchase, final ResultCallback<Purchase> listener) {
        LogHelper.d(LOG_TAG, "Start acknowledge purchase flow.............");
        LogHelper.d(LOG_TAG, "acknowledge purchase flow. purchase:" + StringUtils.stringify(purchase));

        if (purchase == null) {
            LogHelper.d(LOG_TAG, "acknowledge purchase flow. purchase is null!!!!");
            // A null purchase goes to onAcknowledgeFinished with a null result, which reports
            // BillingErrors.GENERAL_ERROR to listener.
            onAcknowledgeFinished(null, null, null, listener);
            return;
        }

        // Acknowledge purchase
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
        AcknowledgeTask acknowledgeTask = new AcknowledgeTask(this, ACKNOWLEDGE_TASK_TAG, purchase, listener);
        executeServiceRequest(context, acknowledgeTask);
    }

    /**
     * Acknowledge one or more purchases.
     * @param purchases to be acknowledged.
     */
    public void acknowledgePurchases(final Context context, final List<Purchase> purchases, final ResultCallback<Map<String, Object>> listener) {
        LogHelper.i(LOG_TAG, context, purchases, listener);
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }

        // These containers are shared by every BatchAcknowledgeTask of this call. As with
        // consumePurchases, an empty list never calls listener and a null list is not accepted.
        Map<Purchase, BillingError> alFailedPurchases = new HashMap<>();
        List<Purchase> alSuccessPurchase = new ArrayList<>();
        Map<String, Object> returnMap = new HashMap<>();

        for (int i = 0; i < purchases.size(); i++) {
            boolean bIsLast = false;
            if (i == purchases.size() - 1) {
                bIsLast = true;
            }
            acknowledgeOnePurchase(context, purchases.get(i), alFailedPurchases, alSuccessPurchase, returnMap, bIsLast, listener);
        }
    }

    final void onAcknowledgeFinished(BillingResult billingResult, final Task task, final Purchase purchase, final ResultCallback<Purchase> listener) {
        LogHelper.i(LOG_TAG, billingResult, purchase, listener);

        if (purchase == null || billingResult == null) {
            LogHelper.e(LOG_TAG, "acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            BillingError acknowledgeFail = BillingErrors.GENERAL_ERROR;
            listener.onFailure(acknowledgeFail.getCode(), acknowledgeFail.getMessage());
            return;
        }

        // Retryable codes re-run the same AcknowledgeTask through executeServiceRequest, counted
        // under ACKNOWLEDGE_TAG.
        if (retryTaskIfNeeded(task, billingResult)) {
            return;
        }

        if (isResultOk(billingResult)) {
            listener.onSuccess(purchase);
        } else {
            BillingError billingError = BillingError.fromResponseCode(billingResult.getResponseCode());
            listener.onFailure(billingError.getCode(), billingError.getMessage());
        }
    }

    private void acknowledgeOnePurchase(final Context context, final Purchase purchase, final Map<Purchase, BillingError> alFailedPurchases, final List<Purchase> alSuccessPurchase,
                                        final Map<String, Object> returnMap, final boolean isLast, final ResultCallback<Map<String, Object>> listener) {
        LogHelper.d(LOG_TAG, "Start acknowledge purchase flow.............");
        LogHelper.d(LOG_TAG, "Acknowledge purchase flow. purchase:" + StringUtils.stringify(purchase));
        if (purchase == null) {
            LogHelper.d(LOG_TAG, "Acknowledge purchase flow. purchase is null!!!!");
            onAcknowledgeBatchFinished(null, null, null, alFailedPurchases, alSuccessPurchase, returnMap, isLast, listener);
            return;
        }

        // acknowledge purchase
        BatchAcknowledgeTask batchAcknowledgeTask = new BatchAcknowledgeTask(this, ACKNOWLEDGE_TASK_TAG, purchase, alFailedPurchases,
                alSuccessPurchase, returnMap, isLast, listener);
        // Batch tasks use ACKNOWLEDGE_TASK_TAG, the same tag as single acknowledgements, so both
        // draw on one shared retry budget.
        executeServiceRequest(context, batchAcknowledgeTask);
    }

    final void onAcknowledgeBatchFinished(BillingResult billingResult, final Task task, final Purchase purchase,
                                          Map<Purchase, BillingError> alFailedPurchases, List<Purchase> alSuccessPurchase,
                                          final Map<String, Object> returnMap, final boolean isLast, final ResultCallback<Map<String, Object>> listener) {
        LogHelper.i(LOG_TAG, billingResult, purchase, alFailedPurchases, alSuccessPurchase, returnMap, isLast, listener);

        // Null input reports 10008 through purchaseListener and leaves both the shared collections
        // and listener untouched.
        if (purchase == null || billingResult == null) {
            LogHelper.e(LOG_TAG, "Acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            purchaseListener.onFailure(10008, getErrorMessage("r1_gp_acknowledge_exception"));
            return;
        }

        if (retryTaskIfNeeded(task, billingResult)) {
            return;
        }

        if (isResultOk(billingResult)) {
            alSuccessPurchase.add(purchase);
        } else {
            alFailedPurchases.put(purchase, BillingError.fromResponseCode(billingResult.getResponseCode()));
        }

        if (isLast) {
            // The acknowledge batch reuses the consume key names consume_fail_map and
            // consume_succ_list, so callers read both batch kinds the same way.
            returnMap.put("consume_fail_map", alFailedPurchases);
            returnMap.put("consume_succ_list", alSuccessPurchase);
            listener.onSuccess(returnMap);
        }
    }

    private boolean isServiceConnected() {
        // Reflects only the latest ServiceConnection: true after a successful setup and until a
        // disconnect callback arrives.
        return serviceConnection != null && serviceConnection.connected;
    }

    private void startServiceConnection(final Task task) {
        // Recorded first, so that onPurchasesUpdated can tell which request is in progress.
        currentTask = task;

        // Without a client the task runs at once with no params, and every task then takes its own
        // null-client failure path. For example, InitTask sees null taskParams and reports 10003.
        if (billingClient == null) {
            LogHelper.d(LOG_TAG, "startServiceConnection failed because the billClient is null!!!. the next task is " + task.getTag());
            if (currentTask != null) {
                currentTask.run();
            }
            return;
        }

        // The previous connection is invalidated first, so a late setup callback from it can
        // neither run its task nor change its connected flag.
        releaseServiceConnection();
        serviceConnection = new ServiceConnection(task);
        billingClient.startConnection(serviceConnection);
    }

    private void releaseServiceConnection() {
        if (serviceConnection != null) {
            serviceConnection.invalidate();
            serviceConnection = null;
        }
    }

    private void executeServiceRequest(Context context, final Task task) {
        LogHelper.i(LOG_TAG, "executeServiceRequest context = " + context + " isServiceConnected = " + isServiceConnected() + " billingClient.isReady = " + (billingClient == null ? "false" : String.valueOf(billingClient.isReady())));
        LogHelper.i(LOG_TAG, "executeServiceRequest runnable = " + (task == null ? "NULL" : task.getTag()));

        currentTask = task;
        // All three conditions are needed: the client may exist but be disconnected, or be ready
        // while the tracked connection is not marked connected.
        if (billingClient != null && billingClient.isReady() && isServiceConnected()) {
            task.run();
        } else {
            // Create the client if needed and reconnect before running the task
            if (billingClient == null && context != null) {
                // Built from the given context as-is, not from its application context. When
                // context is null and no client exists, startServiceConnection falls through to
                // running the task without a client.
                billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
            }
            startServiceConnection(task);
        }
    }

    private void handlePurchase(Purchase purchase) {
        // 验证当前purchase Response中是否有对应的单品的支付信息
        String mSku = purchase.getSkus().get(0);
        if (!mSku.equals(skuDetails.getSku())) {
            LogHelper.w(LOG_TAG, "handlePurchase purchase reult purcaseSku not equals query sku!!!");
            purchaseListener.onFailure(10005, BillingErrors.GENERAL_ERROR.getMessage());
            return;
        }

        // 验证签名
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            String msg = "Got a purchase: " + purchase.toString() + "; but signature is bad; please rechecked your RSA_KEY!!!";
            LogHelper.w(LOG_TAG, msg);
            purchaseListener.onFailure(10005, msg);
            return;
        }

        LogHelper.i(LOG_TAG, "Purchase Updated. onSuccess!!!");
        purchaseListener.onSuccess(purchase);
    }
    private boolean verifySignature(String signedData, String signature) {
        if (StringUtils.isEmpty(publicKey)) {
            //如果未配置publicKey则默认不进行验签校验
            return true;
        }

        // SignatureVerifier.verifyPurchase decides validity; an IOException from it is logged and
        // treated as an invalid signature.
        try {
            return SignatureVerifier.verifyPurchase(publicKey, signedData, signature);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(LOG_TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public void destroy() {
        LogHelper.d(LOG_TAG, "Destroying the manager.");
        // Clearing the counters restores the full retry budget for every tag; outside this method
        // the counts are kept for the manager's lifetime.
        retryCounts.clear();
        currentTask = null;
        // The connection is invalidated before the client is ended, so a setup callback still in
        // flight will not run its task.
        releaseServiceConnection();
        publicKey = "";
        skuDetails = null;
        purchaseListener = null;
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
        appContext = null;
    }

    /**
     * Handler to return the new connection status of the service
     */
    private class ServiceConnection implements BillingClientStateListener {
        private static final String LOG_TAG = "BillingServiceConn";
        /**
         * Both flags are volatile, so writes from the billing callbacks are visible to
         * isServiceConnected and to the setup check on any thread.
         */
        private volatile boolean valid = true, connected;
        /**
         * Held until setup finishes, then cleared, so each connection runs its task at most once.
         */
        private Task task;

        public ServiceConnection(Task task) {
            this.task = task;
        }

        @Override
        public void onBillingServiceDisconnected() {
            LogHelper.w(LOG_TAG, this + " onBillingServiceDisconnected");
            // Only clears connected; the next executeServiceRequest then sees isServiceConnected
            // false and opens a new connection.
            connected = false;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResponse) {
            LogHelper.d(LOG_TAG, this + " Setup finished. Response code: " + (billingResponse == null ? "null" : billingResponse.getResponseCode()));
            LogHelper.d(LOG_TAG, this + " Setup finished. Response debugMsg: " + (billingResponse != null ? billingResponse.getDebugMessage() : "null"));
            // A connection replaced or released before its setup finished drops its task, and that
            // task never runs.
            if (!valid) {
                task = null;
                LogHelper.w(LOG_TAG, this + " curr connection is invalid!!!");
                return;
            }
            if (isResultOk(billingResponse)) {
                LogHelper.d(LOG_TAG, this + " Setup successful. Continue the next step.");
                connected = true;
            } else {
                LogHelper.d(LOG_TAG, this + " Setup Failed.");
                connected = false;
            }

            // The task runs whether setup succeeded or not, with the BillingResult attached as
            // params for InitTask to read. The field is cleared before run, so a re-entrant
            // callback cannot run the task twice.
            if (valid && task != null) {
                LogHelper.d(LOG_TAG, this + " notifySetupResult. the next task is " + task.getTag());
                Task nextTask = task;
                task = null;
                nextTask.setParams(billingResponse);
                nextTask.run();
            }
        }

        /**
         * Marks this connection invalid so that its setup result is ignored.
         */
        void invalidate() {
            LogHelper.w(LOG_TAG, this + " markInvalid");
            valid = false;
        }
    }

    String getErrorMessage(String errorMessageKey) {
        // This fallback text is returned when the key is empty, when appContext is null, or when
        // ResourceUtils.getString throws.
        String errorMessage = "Error during purchase";
        try {
            if (!TextUtils.isEmpty(errorMessageKey) && appContext != null) {
                errorMessage = ResourceUtils.getString(appContext, errorMessageKey);
            }
        } catch (Exception e) {
            LogHelper.exception(LOG_TAG, e);
            e.printStackTrace();
        }
        return errorMessage;
    }

    private boolean isRetryable(BillingResult billingResult) {
        if (billingResult == null) {
            return false;
        }
        int resultCode = billingResult.getResponseCode();
        // Only these three codes are ever retried; INTERNAL_ERROR_CODE comes from
        // INTERNAL_ERROR_RESULT in performSkuDetailsQuery.
        return resultCode == INTERNAL_ERROR_CODE
                || resultCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                || resultCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
    }

    private void recordRetry(String tag, int resultCode) {
        // Counts are kept per (tag, code) pair, so a task that met one disconnect and one timeout
        // has two separate budgets.
        Pair<String, Integer> key = new Pair<>(tag, resultCode);
        if (!retryCounts.containsKey(key)) {
            retryCounts.put(key, 1);
        } else {
            int prev = retryCounts.get(key);
            retryCounts.put(key, prev + 1);
        }
    }

    private boolean shouldRetry(BillingResult result, String tag) {
        if (result == null) {
            return false;
        }
        int resultCode = result.getResponseCode();
        Pair<String, Integer> key = new Pair<>(tag, resultCode);
        // Worked example for tag QUERY_PURCHASE_TASK and SERVICE_DISCONNECTED: with no entry it
        // retries, at count 1 (1 < 2) it retries again, and at count 2 it stops, so the caller
        // goes on to report the failure.
        return isRetryable(result)
                && (!retryCounts.containsKey(key)
                || retryCounts.get(key) < RETRY_LIMITS.get(result.getResponseCode(), 1));//默认最大重试次数为1
    }

    /**
     * 网络类请求返回错误重试。
     */
    boolean retryTaskIfNeeded(Task task, BillingResult result) {
        // Returns true when the task was re-dispatched, and the caller must then report nothing.
        // The re-run goes through executeServiceRequest with appContext and may reconnect first. A
        // null task is never retried.
        if (task != null && shouldRetry(result, task.getTag())) {
            recordRetry(task.getTag(), result.getResponseCode());
            LogHelper.w(LOG_TAG, "[" + task.getTag() + "] meet " + result.getDebugMessage() + " error! , retry 1 time.");
            executeServiceRequest(appContext, task);
            return true;
        }
        return false;
    }
}
