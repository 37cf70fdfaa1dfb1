/*
 * Keeps a local record of store purchases and of the SDK orders they belong to, and re-sends
 * unfinished purchases to the server through a queue of delivery tasks. Purchases live in
 * purchaseDataMap, keyed by store order id. Orders live in orderInfoMap, keyed by the transaction
 * id that a purchase carries as its developer payload. The *Sync helpers write each change both to
 * the map and, through ResupplyDbHelper, to ResupplyDatabase. init must run first: on a
 * ThreadHelper worker it loads both maps, clears purchases already delivered and consumed, and
 * queues a DeliverTask for every other purchase. dispatchNextTask then runs tasks from the head of
 * deliverQueue one after another, requeuing retryable failures and posting callbacks to the UI
 * thread, while a resupply the user confirms in a dialog is pushed to the head and reports back
 * through ResupplyCallbackWrapper.
 */
package com.lanrato.riversdk.z;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.a0.ResupplyInfo;
import com.lanrato.riversdk.a0.ServerResult;
import com.lanrato.riversdk.b0.DeliverTask;
import com.lanrato.riversdk.b0.ResupplyDeliverTask;
import com.lanrato.riversdk.c0.ResupplyDbHelper;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.purchase.PurchaseMode;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.db.ResupplyDatabase;
import com.lanrato.riversdk.purchase2.PurchaseBusinessFactory;
import com.lanrato.riversdk.purchase2.TransIdValidator;
import com.lanrato.riversdk.y.ContactServiceAction;
import com.lanrato.riversdk.y.ResupplyCallback;
import com.lanrato.riversdk.y.ResupplyDialogListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * Resupply管理类
 */
public class ResupplyManager {

    private static final String TAG = "ResupplyPlugin";
    /**
     * Published through double-checked locking in getInstance; volatile makes the fully
     * constructed manager visible to threads that skip the lock.
     */
    private static volatile ResupplyManager INSTANCE;
    //锁定ORDERINFOMAP operation put方法
    private final Object lock = new Object();
    /**
     * Null until init runs. loadPurchaseData and loadOrderInfos check for that, but the other
     * paths pass it straight to ResupplyDbHelper or call it directly, so init is expected to come
     * first.
     */
    private ResupplyDatabase db;
    /**
     * 任务队列
     */
    private final Deque<DeliverTask> deliverQueue = new LinkedBlockingDeque<>();
    /**
     * 正在补单的交易
     */
    private final Queue<DeliverTask> runningTasks = new ConcurrentLinkedQueue<>();
    /**
     * 保存正常的OrderInfo
     */
    private final Map<String, OrderInfo> orderInfoMap = new ConcurrentHashMap<>(32);
    /**
     * key  : orderId(GPOrderId)
     * value: 保存Google服务器回调的订单信息{@link StorePurchaseData}
     */
    private final Map<String, StorePurchaseData> purchaseDataMap = new ConcurrentHashMap<>();
    /**
     * 过期时长(15天)
     */
    private static final long EXPIRE_DURATION_MS = 15 * 24 * 3600 * 1000L;
    /**
     * Only this many order records are read into orderInfoMap at startup; any other order is
     * fetched from the database on demand by getOrderInfoByTransId.
     */
    private final static int QUERY_LIMIT = 15;
    /**
     * Serves as two limits: putOrderInfoInMemory trims the cache when it holds exactly this many
     * entries, and trimDbOrderCount keeps at most this many status -1 rows in the database.
     */
    private final static int MAX_MEMORY_ORDERS = 20;
    /**
     * Upper bound on how many cached entries one trimOrderInfoCache pass evicts.
     */
    private final static int MAX_CLEAN_BATCH = 10;
    /**
     * A failed retryable task is requeued only while its retry count is below this, so counts 0
     * and 1 are requeued and 2 is not.
     */
    private static final int MAX_DELIVER_RETRY = 2;

    private ResupplyManager() {

    }

    /**
     * The second null check, made inside the class lock, stops two threads that both saw null from
     * each creating a manager.
     */
    public static ResupplyManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ResupplyManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ResupplyManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化数据库并加载本地数据
     */
    public void init(final Context context) {
        LogHelper.d(TAG, "init context=" + context);
        // The database is opened on the calling thread, so it is in place before the worker task
        // below uses it.
        db = new ResupplyDatabase(context);
        // The order matters: both maps must be loaded before deliverPendingPurchases pairs
        // purchases with orders. Nothing is dispatched here; handleEnterServer or a later addTask
        // starts delivery.
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadPurchaseData();
                loadOrderInfos();
                // Removes purchases that are already delivered and consumed, then queues a task
                // for every remaining purchase without running any of them.
                deliverPendingPurchases();
                trimDbOrderCount();
            }
        });
    }

    /**
     * 进入服务器后派发队列中的补单任务
     */
    public void handleEnterServer(final Activity activity) {
        LogHelper.d(TAG, "handleEnterServer activity=" + activity);
        // A worker is started only when tasks are waiting, for example those left by init or by
        // addTaskBatch with dispatch false. The activity is only logged.
        if (isDeliverQueueEmpty()) {
            return;
        }
        dispatchNextTaskAsync();
    }

    /**
     * Only the database row is changed on a worker; the OrderInfo cached in orderInfoMap is not
     * touched here.
     */
    public void updateSdkOrderIdAsync(final String transId, final String orderId) {
        LogHelper.d(TAG, "updateSDKOrderIdAsync transId=" + transId + " orderId=" + orderId);
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResupplyDbHelper.updateSdkOrderId(db, transId, orderId);
            }
        });
    }

    /**
     * Like updateSdkOrderIdAsync, this writes the stored row only and leaves any cached OrderInfo
     * unchanged.
     */
    public void updateProductDetailsAsync(final String transId, final String productId, final String localMoney, final String localCurrency) {
        LogHelper.d(TAG, "updateProductDetailsAsync transId=" + transId + " productId=" + productId + " localMoney=" + localMoney + " localCurrency=" + localCurrency);
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResupplyDbHelper.updateProductDetails(db, transId, productId, localMoney, localCurrency);
            }
        });
    }

    /**
     * saveOrderInfoSync drops a null or invalid order without any notice, so this call can do
     * nothing.
     */
    public void saveOrderInfo(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfo orderInfo=" + orderInfo);
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveOrderInfoSync(orderInfo);
            }
        });
    }

    /**
     * The upsert checks the database by transaction id, not the memory cache.
     */
    public void updateOrderStatusOrInsert(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderStatusOrInsert orderInfo=" + orderInfo);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (orderInfo == null) {
                    return;
                }
                OrderInfo oldOrderInfo = ResupplyDbHelper
                        .queryOrderInfo(db, orderInfo.getTransId());
                if (oldOrderInfo == null) {
                    saveOrderInfoSync(orderInfo);
                } else {
                    // Price details are filled in at most once. An existing row keeps its price
                    // unless it had no valid one and the incoming order has one; only then are
                    // priceMicros and currencyCode copied over.
                    if (!hasValidPriceInfo(oldOrderInfo) && hasValidPriceInfo(orderInfo)) {
                        ResupplyDbHelper.updateProductDetails(db, orderInfo.getTransId(), orderInfo.getProductId(),
                                orderInfo.getProductDetails().getPriceMicros(),
                                orderInfo.getProductDetails().getCurrencyCode());
                    }
                    // Whenever a row existed, the status is written; updateOrderStatusSync ignores
                    // values outside -1..2.
                    updateOrderStatusSync(orderInfo.getTransId(), orderInfo.getStatus());
                }
            }
        };
        ThreadHelper.getInstance().execute(runnable);
    }

    /**
     * Null-safe check, so the update above can dereference getProductDetails without a null check.
     */
    private boolean hasValidPriceInfo(OrderInfo orderInfo) {
        return orderInfo.getProductDetails() != null && orderInfo.getProductDetails().isValid();
    }

    public void updateOrderStatus(final String transId, final int status) {
        LogHelper.d(TAG, "updateOrderStatus transId=" + transId + " status=" + status);
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateOrderStatusSync(transId, status);
            }
        });
    }

    /**
     * The value is used as the transaction-id key of orderInfoMap and of the order table.
     */
    public void removeOrderInfo(final String sdkOrderId) {
        LogHelper.d(TAG, "removeOrderInfo sdkOrderId=" + sdkOrderId);
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                removeOrderInfoSync(sdkOrderId);
            }
        });
    }

    /**
     * Reads through the cache. On a miss it queries the database on the calling thread and caches
     * the result only if it is valid, so a null or invalid row is queried again on the next call.
     */
    public OrderInfo getOrderInfoByTransId(final String transId) {
        LogHelper.d(TAG, "getOrderInfoByTransId transId=" + transId);
        if (StringUtils.isEmpty(transId)) {
            return null;
        }

        if (orderInfoMap.get(transId) != null) {
            return orderInfoMap.get(transId);
        }
        OrderInfo orderInfo = ResupplyDbHelper.queryOrderInfo(db, transId);
        putOrderInfoInMemory(orderInfo);
        return orderInfo;
    }


    /**
     * collectDeliverableOrders uses this to rebuild the queue and start dispatching for purchases
     * that are already tracked.
     */
    public void addPurchaseBatch(List<StorePurchaseData> dataList) {
        addTaskBatch(dataList, true);
    }

    public void addTask(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addTask storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // An order id that is already tracked ends the task here, so a duplicate call
                // neither rebuilds the queue nor dispatches.
                if (purchaseDataMap
                        .containsKey(storePurchaseData.getOrderId())) {
                    return;
                }
                savePurchaseDataSync(storePurchaseData);
                // Rebuilds tasks for every tracked purchase, not just the new one; tasks already
                // queued are skipped inside addDeliverTask.
                deliverPendingPurchases();
                dispatchNextTask();
            }
        };
        ThreadHelper.getInstance().execute(runnable);
    }

    public void addTaskBatch(final List<StorePurchaseData> storePurchaseDataList,
                             final boolean dispatch) {
        LogHelper.d(TAG, "addTaskBatch storePurchaseDataList=" + storePurchaseDataList + " dispatch=" + (dispatch ? 1 : 0));
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Walks the list from last to first. Order ids that are already tracked are
                // skipped, so only new purchases are saved.
                for (int i = storePurchaseDataList.size() - 1; i >= 0; i--) {
                    StorePurchaseData data = storePurchaseDataList
                            .get(i);
                    if (purchaseDataMap.containsKey(data
                            .getOrderId())) {
                        continue;
                    }
                    savePurchaseDataSync(data);
                }
                // Runs even when every item was a duplicate, so calling with known purchases still
                // rebuilds the queue and, if asked, dispatches.
                deliverPendingPurchases();
                // With dispatch false, tasks wait in deliverQueue until handleEnterServer or
                // another dispatching call runs them.
                if (dispatch) {
                    dispatchNextTask();
                }
            }
        };
        ThreadHelper.getInstance().execute(runnable);
    }

    public void saveStorePurchaseData(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseData storePurchaseData=" + storePurchaseData);
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                savePurchaseDataSync(storePurchaseData);
            }
        });
    }

    /**
     * Deletes the order by transaction id and the purchase by store order id, from memory and from
     * the database; an empty id skips only its own half.
     */
    public void removeOrderAndPurData(final String developerPayload, final String gpOrderId) {
        LogHelper.d(TAG, "removeOrderAndPurData developerPayload=" + developerPayload + " gpOrderId=" + gpOrderId);
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                removeOrderAndDataSync(developerPayload, gpOrderId);
            }
        });
    }

    /**
     * The returned list is discarded; the useful effect is the re-queuing that
     * collectDeliverableOrders triggers.
     */
    public void collectDeliverableOrdersAsync() {
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                collectDeliverableOrders();
            }
        });
    }

    /**
     * Pairs each tracked purchase with its cached order and keeps the pairs whose status is below
     * 1. Only orderInfoMap is consulted, so a purchase whose order is not cached is left out.
     * Example: purchase A with order status 0 and purchase B with status 1 give a list holding
     * only A's order.
     */
    public List<OrderInfo> collectDeliverableOrders() {
        List<OrderInfo> orderInfos = new ArrayList<>();
        List<StorePurchaseData> datas = new ArrayList<>();
        if (purchaseDataMap.size() == 0) {
            return orderInfos;
        }
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataMap
                .entrySet()) {
            StorePurchaseData data = entry.getValue();
            String transId = data.getDeveloperPayload();
            OrderInfo info = orderInfoMap.get(transId);
            if (info != null && info.getStatus() < 1) {
                datas.add(data);
                orderInfos.add(info);
            }
        }

        // Every collected purchase is already in purchaseDataMap, so addTaskBatch saves nothing;
        // it only rebuilds the queue and dispatches on a worker.
        if (datas.size() > 0) {
            addPurchaseBatch(datas);
        }
        return orderInfos;
    }

    //更新余票消耗
    public void updateConsumeStatusBatch(List<StorePurchaseData> datas) {
        LogHelper.d(TAG, "updateConsumeStatusBatch storePurchaseDataList=" + datas);
        if (datas == null || datas.size() == 0) {
            return;
        }
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusBatchSync(datas);
            }
        });
    }

    public void updateConsumeStatus(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "updateConsumeStatus storePurchaseData=" + storePurchaseData);
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusSync(storePurchaseData);
            }
        });
    }

    /**
     * Returns true only when the payload was missing and a lookup by product id and time returned
     * an order. The purchase's payload is filled only if that order is valid. Null data, or a
     * payload already present, gives false.
     */
    public boolean ensureDeveloperPayload(StorePurchaseData data) {
        LogHelper.d(TAG, "setDeveloperPayload storePurchaseData=" + data);
        if (data == null) {
            return false;
        }
        if (StringUtils.isNotEmpty(data.getDeveloperPayload())) {
            return false;
        }
        return fixMissingDeveloperPayload(data) != null;
    }

    /**
     * 更新余票的SDK订单号（DeveloperPayload）
     */
    public void updateDeveloperPayload(String gpOrderId, String developerPayload) {
        // Changes the cached purchase and the stored row on the calling thread, with no worker
        // involved.
        if (purchaseDataMap.get(gpOrderId) != null) {
            purchaseDataMap.get(gpOrderId).setDeveloperPayload(developerPayload);
        }
        ResupplyDbHelper.updateDeveloperPayload(db, gpOrderId, developerPayload);
    }

    public String resolvePurchaseMode(OrderInfo info, StorePurchaseData data) {
        // Example: no OrderInfo gives "1". An OrderInfo with an empty mode and a payload that
        // TransIdValidator accepts gives "2". In every other case the order's own mode is
        // returned, even when it is empty.
        String purchaseMode = info != null ? info.getPurchaseMode() : "1";
        if (StringUtils.isEmpty(purchaseMode) && isValidTransId(data.getDeveloperPayload())) {
            purchaseMode = "2";
        }
        return purchaseMode;
    }

    public PurchaseMode getPurchaseMode(String purchaseMode) {
        // The result is what redeliverTask hands to DeliverTask.deliver.
        return PurchaseBusinessFactory.getBusiness(purchaseMode);
    }

    public void showResupplyDialog(final Activity activity, final StorePurchaseData storePurchaseData,
                                   final ContactServiceAction<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showResupplyDialog activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceAction);
        // With no purchase there is nothing to resupply, so the caller is told the resupply was
        // cancelled and no dialog is shown.
        if (storePurchaseData == null) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
            return;
        }
        ResupplyDialogs.showResupplyDialog(activity, new ResupplyDialogListener() {
            @Override
            public void onConfirm() {
                // Confirming the dialog is the only path here that queues the user-facing resupply
                // task.
                addResupplyTask(activity, storePurchaseData, contactServiceAction);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(e.getMessage());
                }
            }
        });
    }


    //-------------------------------内部方法-------------------------------

    private boolean isValidTransId(String transId) {
        return TransIdValidator.isValid(transId);
    }

    /***************************核心操作方法********************************/

    /**
     * 取出队首任务进行补单
     */
    private void dispatchNextTask() {
        LogHelper.d(TAG, "dispatchTask");
        LogHelper.e(TAG, "dispatchTask remain size:" + deliverQueue.size());
        // Takes tasks from the head. addResupplyTask puts user-confirmed tasks there, while
        // background tasks and retries go to the tail.
        final DeliverTask deliverTask = deliverQueue.pollFirst();
        if (deliverTask == null) {
            return;
        }

        // contains relies on DeliverTask.equals. A task equal to one already being delivered is
        // dropped, not re-queued, and dispatching stops until the next trigger.
        if (runningTasks.contains(deliverTask)) {
            LogHelper.e(TAG, "DeliverTask is running!!!");
            LogHelper.e(TAG, "deliverTask:" + StringUtils.objectToString(deliverTask));
            return;
        }
        // redeliverTask calls this method again when it finishes, so one call drains the queue
        // task by task on the current thread.
        redeliverTask(deliverTask);
    }

    /**
     * Loads every stored purchase keyed by store order id, replacing any entry already in the map.
     */
    private void loadPurchaseData() {
        if (db != null) {
            List<StorePurchaseData> datas = db.queryPurchaseData();
            if (datas != null && datas.size() != 0) {
                for (StorePurchaseData data : datas) {
                    purchaseDataMap.put(data.getOrderId(), data);
                }
            }
        }
    }


    /**
     * Loads at most QUERY_LIMIT orders; which orders are loaded depends on the database query.
     */
    private void loadOrderInfos() {
        if (db != null) {
            List<OrderInfo> orders = db.queryOrderInfos(QUERY_LIMIT);
            if (orders != null && orders.size() != 0) {
                for (OrderInfo info : orders) {
                    orderInfoMap.put(info.getTransId(), info);
                }
            }
        }
    }


    /**
     * 清理已完成的数据后为剩余余票添加补单任务
     */
    private void deliverPendingPurchases() {
        // Cleanup runs first, so purchases that are already delivered and consumed are removed
        // rather than queued.
        consumeFinishedPurchases();
        if (purchaseDataMap.size() > 0) {
            // Iterating a ConcurrentHashMap does not throw when the map changes meanwhile. Each
            // remaining purchase goes to addDeliverTask, which skips tasks that are already
            // queued.
            for (Map.Entry<String, StorePurchaseData> entry : purchaseDataMap.entrySet()) {
                addDeliverTask(entry.getValue());
            }
        }
    }


    /**
     * 清理已补单成功且已消耗的余票及其OrderInfo
     */
    private void consumeFinishedPurchases() {
        if (purchaseDataMap.size() == 0) {
            return;
        }
        // Removing entries while iterating is allowed on a ConcurrentHashMap. A purchase is
        // removed with its order only when the order exists, its status is 1 or higher and the
        // consume status is 1; for example, status 1 with consume status 0 stays.
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataMap.entrySet()) {
            StorePurchaseData data = entry.getValue();
            String transId = data.getDeveloperPayload();
            // May query the database and fill the cache on a miss; an empty payload yields null,
            // so the entry is skipped.
            OrderInfo info = getOrderInfoByTransId(transId);
            if (info == null || info.getStatus() < 1
                    || data.getConsumeStatus() != 1) {
                continue;
            }
            removeOrderAndDataSync(transId, entry.getKey());
        }
    }


    private void addDeliverTask(StorePurchaseData data) {
        LogHelper.d(TAG, "addDeliverTask storePurchaseData=" + data);
        if (data == null) {
            return;
        }
        String transId = data.getDeveloperPayload();
        String gpOrderId = data.getOrderId();
        // With a payload, the order is looked up by it. Without one, fixMissingDeveloperPayload
        // searches by product id and time and may write the found transaction id into data, which
        // is why the payload is read again next.
        OrderInfo payInfo = StringUtils.isNotEmpty(transId) ? getOrderInfoByTransId(transId) : fixMissingDeveloperPayload(data);
        transId = data.getDeveloperPayload();
        // Only a purchase with a payload gets a local order. A missing order is built from the
        // purchase's payload, timestamp and platform, and an invalid one is refreshed from them.
        // The save and update helpers ignore a result that is still invalid, but payInfo keeps
        // pointing at it.
        if (StringUtils.isNotEmpty(data.getDeveloperPayload())) {
            if (payInfo == null) {
                OrderInfo info = new OrderInfo();
                info.setTransId(data.getDeveloperPayload());
                info.setTimestamp(data.getTimestamp());
                info.setPlatform(data.getPlatform());
                saveOrderInfoSync(info);
                payInfo = info;
            } else {
                if (!payInfo.isValid()) {
                    payInfo.setTransId(data.getDeveloperPayload());
                    payInfo.setTimestamp(data.getTimestamp());
                    payInfo.setPlatform(data.getPlatform());
                    updateOrderInfoSync(payInfo);
                }
            }
        }

        ResupplyInfo info = new ResupplyInfo(payInfo, data);
        // The task is keyed by the store order id; the queue check below depends on how
        // DeliverTask defines equals.
        DeliverTask deliverTask = new DeliverTask(data.getOrderId(), info);
        LogHelper.e(TAG, "DeliverTask:" + StringUtils.objectToString(deliverTask));

        if (deliverQueue.contains(deliverTask)) {
            LogHelper.e(TAG, "DeliverTask already in queue!!!");
            return;
        }

        // Status 1 or higher is treated as already delivered, so no task is queued. The purchase
        // and its order are deleted only once the purchase is also consumed, meaning consume
        // status 1.
        if (payInfo != null && payInfo.getStatus() >= 1) {
            LogHelper.e(TAG, "order already deliver!!!");
            LogHelper.e(TAG, "resupplyInfo:" + StringUtils.objectToString(deliverTask.getResupplyInfo()));
            if (data.getConsumeStatus() == 1) {
                LogHelper.d(TAG, "clear invalid info!!!");
                removeOrderAndDataSync(transId, gpOrderId);
            }
            return;
        }

        // Expiry is only logged; an expired purchase is still queued.
        if (isPurchaseExpired(data)) {
            LogHelper.i(TAG, "pending order is expired!!");
        }

        // Makes sure the purchase row exists in the database before queuing, or else refreshes its
        // stored payload, which matters after a payload was recovered above.
        StorePurchaseData queryData = ResupplyDbHelper.queryStorePurchaseData(db, gpOrderId);
        if (queryData == null) {
            ResupplyDbHelper.saveStorePurchaseData(db, data);
        } else if (StringUtils.isNotEmpty(transId)) {
            updateDeveloperPayload(gpOrderId, transId);
        }
        // Appended at the tail, behind any user-confirmed task at the head.
        deliverQueue.offer(deliverTask);
    }

    private void redeliverTask(DeliverTask task) {
        LogHelper.d(TAG, "reDeliver task=" + task);
        // The task counts as running only for the length of the blocking deliver call, and that is
        // what dispatchNextTask checks against.
        runningTasks.add(task);
        // The mode is resolved on every attempt from the task's order and purchase; see
        // resolvePurchaseMode.
        PurchaseMode purchaseMode = getPurchaseMode(resolvePurchaseMode(task.getResupplyInfo().getOrderInfo(), task.getResupplyInfo()
                .getPurchaseData()));
        final ServerResult serverResult = task.deliver(purchaseMode);
        runningTasks.remove(task);
        // Only a successful response updates local status; a failure leaves stored data as it was.
        if (serverResult.isSuccess()) {
            handleResupplyResult(serverResult, task.getResupplyInfo());
        } else {
            // A retry is requeued at the tail, so other waiting tasks run first; this method does
            // not change the retry count.
            if (task.isRetryable() && task.getRetryCount() < MAX_DELIVER_RETRY) {
                deliverQueue.offerLast(task);
            }
        }
        // The callback fires on every attempt, including a failed one that was just requeued, and
        // runs on the UI thread, which the wrapper's dialog needs.
        if (task.getCallback() != null) {
            final ResupplyCallback callback = task.getCallback();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (serverResult.isSuccess()) {
                        callback.onResupplySuccess(serverResult.getData());
                    } else {
                        callback.onResupplyFailure(serverResult.getMessage());
                    }
                }
            };
            ThreadHelper.getInstance().runOnUiThread(runnable);
        }
        // Moves on to the next task; this call is what drains the queue.
        dispatchNextTask();
    }

    private void removeOrderAndDataSync(String transId, String gpOrderId) {
        LogHelper.d(TAG, "removeOrderAndDataSync developerPayload=" + transId + " gpOrderId=" + gpOrderId);
        removeOrderInfoSync(transId);
        removeStorePurchaseDataSync(gpOrderId);
    }

    private void handleResupplyResult(ServerResult serverResult, ResupplyInfo info) {
        LogHelper.d(TAG, "resupplySuccess serverResult=" + serverResult + " resupplyInfo=" + info);
        if (info == null) {
            return;
        }
        if (info.getPurchaseData() == null) {
            return;
        }
        // Changes the OrderInfo held by the task in place; when that object came from
        // orderInfoMap, the cached entry changes with it.
        applyServerStatus(serverResult, info.getOrderInfo());
        // -100 表示没有对应的OrderInfo
        int status = info.getOrderInfo() == null ? -100 : info.getOrderInfo().getStatus();
        StorePurchaseData data = info.getPurchaseData();
        int consumeStatus = data.getConsumeStatus();
        // The purchase is deleted with its order only when it is not pending, is consumed, and is
        // either delivered (status 1 or more) or has no order (-100). Otherwise the status is
        // stored, but updateOrderStatusSync rejects -100, so nothing is written. Example: code
        // 20060 sets status 2, and a consumed purchase that is not pending is then removed.
        if (!data.isPendingOrder() && consumeStatus == 1
                && (status >= 1 || status == -100)) {
            removeOrderAndDataSync(data.getDeveloperPayload(), data.getOrderId());
        } else {
            updateOrderStatusSync(data.getDeveloperPayload(), status);
        }
    }

    private void applyServerStatus(ServerResult serverResult, OrderInfo info) {
        if (info == null) {
            return;
        }
        // Maps the response code to a local status: 1 gives 1, 10001 gives 0, 20060 gives 2 and
        // any other code gives -1, all inside the -1..2 range that updateOrderStatusSync accepts.
        switch (serverResult.getCode()) {
            case 1:
                info.setStatus(1);
                break;
            case 10001:
                info.setStatus(0);
                break;
            case 20060:
                info.setStatus(2);
                break;
            default:
                info.setStatus(-1);
                break;
        }
    }

    private void addResupplyTask(final Activity activity, final StorePurchaseData storePurchaseData, final ContactServiceAction<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "addResupplyTask activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceAction);
        // Only a weak reference is captured, so a queued task does not keep the activity alive;
        // the wrapper checks it before showing a dialog.
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String transId = storePurchaseData.getDeveloperPayload();
                OrderInfo orderInfo;
                String gpOrderId = storePurchaseData.getOrderId();
                // Same recovery as in addDeliverTask: a missing payload is looked up by product id
                // and time and may be filled into the purchase.
                if (TextUtils.isEmpty(transId)) {
                    orderInfo = fixMissingDeveloperPayload(storePurchaseData);
                    transId = storePurchaseData.getDeveloperPayload();
                } else {
                    orderInfo = getOrderInfoByTransId(storePurchaseData.getDeveloperPayload());
                }

                // A new order is built even when the payload is still empty; saveOrderInfoSync
                // then stores nothing if the order is invalid, but the task still carries it.
                if (orderInfo == null) {
                    orderInfo = new OrderInfo();
                    orderInfo.setTransId(storePurchaseData.getDeveloperPayload());
                    orderInfo.setTimestamp(storePurchaseData.getTimestamp());
                    orderInfo.setPlatform(storePurchaseData.getPlatform());
                    saveOrderInfoSync(orderInfo);
                }

                StorePurchaseData queryData = ResupplyDbHelper.queryStorePurchaseData(db, gpOrderId);
                if (queryData == null) {
                    savePurchaseDataSync(storePurchaseData);
                } else if (StringUtils.isNotEmpty(transId)) {
                    updateDeveloperPayload(gpOrderId, transId);
                }

                // Unlike addDeliverTask, no queue or delivered-status check is made. The task goes
                // to the head, so it runs before every background task.
                DeliverTask task = new ResupplyDeliverTask(storePurchaseData.getOrderId(), new ResupplyInfo(orderInfo, storePurchaseData));
                task.setCallback(new ResupplyCallbackWrapper(activityRef, contactServiceAction));
                deliverQueue.offerFirst(task);

                // Delivers on this worker thread straight away, then drains the rest of the queue.
                dispatchNextTask();
            }
        };
        ThreadHelper.getInstance().execute(runnable);
    }

    private void updateConsumeStatusSync(StorePurchaseData data) {
        LogHelper.d(TAG, "updateConsumeStatusSync storePurchaseData=" + data);
        if (data == null) {
            return;
        }
        if (StringUtils.isEmpty(data.getOrderId())) {
            return;
        }
        // A purchase that is not yet tracked is saved whole, which also stores its consume status;
        // for a known purchase only the consume status is updated.
        if (purchaseDataMap.get(data.getOrderId()) == null) {
            savePurchaseDataSync(data);
        } else {
            updateConsumeStatusByGpId(data.getOrderId(), data.getConsumeStatus());
        }
    }

    private void updateConsumeStatusBatchSync(List<StorePurchaseData> dataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatchSync storePurchaseDataList=" + dataList);
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        for (StorePurchaseData data : dataList) {
            // Unlike the single-item version, a purchase that is not already tracked is skipped
            // here, not inserted.
            if (purchaseDataMap.get(data.getOrderId()) != null) {
                updateConsumeStatusByGpId(data.getOrderId(), data.getConsumeStatus());
            }
        }

    }


    private void dispatchNextTaskAsync() {
        // Moves dispatching off the caller's thread, because each task blocks on its deliver call.
        ThreadHelper.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                dispatchNextTask();
            }
        });
    }

    private void saveOrderInfoSync(OrderInfo info) {
        LogHelper.d(TAG, "saveOrderInfoSync orderInfo=" + info);
        // Cache and database are written only for a valid order; an invalid one is dropped without
        // any notice.
        if (!isOrderInfoValid(info)) {
            return;
        }
        putOrderInfoInMemory(info);
        ResupplyDbHelper.saveOrderInfo(db, info);
    }

    private void updateOrderInfoSync(OrderInfo info) {
        LogHelper.d(TAG, "updateOrderInfoSync orderInfo=" + info);
        if (!isOrderInfoValid(info)) {
            return;
        }
        putOrderInfoInMemory(info);
        ResupplyDbHelper.updateOrderInfo(db, info);
    }

    private void updateOrderStatusSync(String transId, int status) {
        LogHelper.d(TAG, "updateOrderStatusSync transId=" + transId + " status=" + status);
        // Empty ids and statuses outside -1..2 are ignored, which is how the -100 marker from
        // handleResupplyResult never reaches storage.
        if (StringUtils.isEmpty(transId) || status < -1
                || status > 2) {
            return;
        }
        // A cached order is changed in place if present; the database is updated either way.
        if (orderInfoMap.get(transId) != null) {
            orderInfoMap.get(transId).setStatus(status);
        }
        ResupplyDbHelper.updateOrderStatus(db, transId, status);
    }

    private void removeOrderInfoSync(String transId) {
        LogHelper.d(TAG, "removeOrderInfoSync sdkOrderId=" + transId);
        if (StringUtils.isEmpty(transId)) {
            return;
        }
        orderInfoMap.remove(transId);
        ResupplyDbHelper.removeOrderInfo(db, transId);
    }

    private void savePurchaseDataSync(StorePurchaseData data) {
        LogHelper.d(TAG, "saveStorePurchaseDataSync storePurchaseData=" + data);
        if (data == null) {
            return;
        }
        // A purchase without a store order id has no map key and is dropped; an existing entry
        // with the same id is replaced.
        if (StringUtils.isEmpty(data.getOrderId())) {
            return;
        }
        purchaseDataMap.put(data.getOrderId(), data);
        ResupplyDbHelper.saveStorePurchaseData(db, data);
    }

    private void removeStorePurchaseDataSync(String gpOrderId) {
        LogHelper.d(TAG, "removeStorePurchaseDataSync googleOrderId=" + gpOrderId);
        if (StringUtils.isEmpty(gpOrderId)) {
            return;
        }
        purchaseDataMap.remove(gpOrderId);
        ResupplyDbHelper.removeStorePurchaseData(db, gpOrderId);
    }

    private void updateConsumeStatusByGpId(String gpOrderId, int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusSync gpOrderId=" + gpOrderId + " consumeStatus=" + consumeStatus);
        if (StringUtils.isEmpty(gpOrderId)) {
            return;
        }

        // As elsewhere, the cached object is updated only if present, while the stored row is
        // always written.
        if (purchaseDataMap.get(gpOrderId) != null) {
            purchaseDataMap.get(gpOrderId).setConsumeStatus(consumeStatus);
        }
        ResupplyDbHelper.updateConsumeStatus(db, gpOrderId, consumeStatus);
    }


    private boolean isPurchaseExpired(StorePurchaseData data) {
        if (data == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Reads the timestamp, falling back to the purchase time, as epoch milliseconds. A missing
        // or non-numeric value makes parseLong throw and counts as not expired. Example:
        // EXPIRE_DURATION_MS is 15*24*3600*1000 = 1,296,000,000 ms, so a purchase 1,300,000,000 ms
        // old is expired.
        String timeString = data.getTimestamp();
        if (StringUtils.isEmpty(timeString)) {
            timeString = data.getPurchaseTime();
        }

        long pieceTime = 0L;
        try {
            pieceTime = Long.parseLong(timeString);
            if (now - pieceTime >= EXPIRE_DURATION_MS) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private void putOrderInfoInMemory(OrderInfo info) {
        LogHelper.d(TAG, "putOrderInfoInMemory orderInfo=" + info);
        if (!isOrderInfoValid(info)) {
            return;
        }
        // Trimming is triggered only when the map holds exactly MAX_MEMORY_ORDERS entries. The
        // lock stops two callers from trimming at the same time, but the put below is outside it.
        if (orderInfoMap.size() == MAX_MEMORY_ORDERS) {
            synchronized (lock) {
                trimOrderInfoCache();
            }
        }
        orderInfoMap.put(info.getTransId(), info);
    }

    //数据库中状态为-1的订单超过上限时删除多余记录
    private void trimDbOrderCount() {
        // Example: 27 rows with status -1 give 27 - 20 = 7 deletions; which rows go is decided by
        // the database method.
        int count = (int) db.countOrdersByStatus(-1);
        if (count > MAX_MEMORY_ORDERS) {
            db.deleteOrdersByStatus(-1, count - MAX_MEMORY_ORDERS);
        }
    }

    private void trimOrderInfoCache() {
        List<OrderInfo> orders = new ArrayList<>();
        orders.addAll(orderInfoMap.values());
        // Sorts a snapshot by OrderInfo's natural order and walks it from the end, evicting at
        // most MAX_CLEAN_BATCH entries with status -1 from memory only. Other statuses are
        // skipped, so a pass may remove nothing.
        Collections.sort(orders);

        int deleteCount = 0;
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (deleteCount == MAX_CLEAN_BATCH) {
                break;
            }
            OrderInfo info = orders.get(i);
            if (info.getStatus() == -1) {
                orderInfoMap.remove(info.getTransId());
                deleteCount += 1;
            }
        }
    }

    private boolean isOrderInfoValid(OrderInfo info) {
        return info != null && info.isValid();
    }

    private boolean isDeliverQueueEmpty() {
        return deliverQueue.isEmpty();
    }

    private OrderInfo fixMissingDeveloperPayload(StorePurchaseData data) {
        LogHelper.d(TAG, "fixMissingDevPayload storePurchaseData=" + data);
        // Acts only when the payload is empty, and returns null otherwise. The order found by
        // product id and time is returned even when invalid, but only a valid order has its
        // transaction id copied into the purchase and is cached.
        if (StringUtils.isEmpty(data.getDeveloperPayload())) {
            String itemId = data.getProductId();
            String time = data.getTimestamp();
            if (StringUtils.isEmpty(time)) {
                time = data.getPurchaseTime();
            }
            OrderInfo info = ResupplyDbHelper.queryOrderInfoByProduct(db, itemId, time);
            if (isOrderInfoValid(info)) {
                data.setDeveloperPayload(info.getTransId());
                putOrderInfoInMemory(info);
                // containsValue uses StorePurchaseData.equals; when the map holds an equal but
                // separate instance under this order id, that instance receives the payload too.
                if (purchaseDataMap.containsValue(data)) {
                    purchaseDataMap.get(data.getOrderId()).setDeveloperPayload(info.getTransId());
                }
            }
            return info;
        }
        return null;
    }

    /**
     * Turns delivery results of a user-confirmed resupply into ContactServiceAction calls: a
     * success passes the result through, and a failure shows a reminder dialog, or reports a
     * cancel if the activity is gone.
     */
    private class ResupplyCallbackWrapper implements ResupplyCallback<JSONObject> {

        private ContactServiceAction<JSONObject> contactServiceAction;
        private WeakReference<Activity> activityRef;



        public ResupplyCallbackWrapper(WeakReference<Activity> activityRef,
                                       ContactServiceAction<JSONObject> contactServiceAction) {
            this.contactServiceAction = contactServiceAction;
            this.activityRef = activityRef;
        }

        @Override
        public void onResupplySuccess(JSONObject result) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplySuccess(result);
            }
        }

        @Override
        public void onResupplyFailure(String message) {
            // An activity that has been collected cannot host a dialog, so the failure is reported
            // as a cancel instead.
            if (activityRef.get() != null) {
                showRemindDialog(activityRef.get(), message, contactServiceAction);
            } else {
                onResupplyCancel();
            }
        }

        @Override
        public void onResupplyCancel() {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
        }
    }

    private void showRemindDialog(Activity activity,
                                  final String originalError,
                                  final ContactServiceAction<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showRemindDialog activity=" + activity + " originalError=" + originalError + " contactServiceAction=" + contactServiceAction);
        // Confirm asks the caller to contact service and cancel reports a cancel. A dialog error
        // reports the original delivery error, not the dialog's own exception.
        ResupplyDialogs.showRemindDialog(activity,
                new ResupplyDialogListener() {
                    @Override
                    public void onConfirm() {
                        if (contactServiceAction != null) {
                            contactServiceAction.onContactService();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (contactServiceAction != null) {
                            contactServiceAction.onResupplyCancel();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (contactServiceAction != null) {
                            contactServiceAction.onResupplyFailure(originalError);
                        }
                    }
                });
    }
}
