/*
 * Drives a purchase as a chain of asynchronous steps, each started from the previous step's
 * success. The chain connects, fetches details, gets the mode's order, pays the store or reuses a
 * held purchase, delivers and consumes. A failing step ends the chain through fail, which tracks
 * it, releases the store and calls onFailure once; otherwise it ends with onSuccess after the
 * consume attempt. The shared instance keeps the running purchase's store handler, so a new
 * purchase first releases the previous one, and activity results and release act on it.
 */
package com.lanrato.riversdk.purchase2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseMode;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.ConsumeResultData;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandlerV9;
import com.lanrato.riversdk.limit.OpenLimitedParams;
import com.lanrato.riversdk.purchasehistory.PurchaseHistoryListener;
import com.lanrato.riversdk.purchasestate.PurchaseStateListener;
import com.lanrato.riversdk.z.ResupplyManager;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Runs purchases between the store and the server: the store connects and describes the product,
 * the purchase mode gets the server's order, the store is paid, the purchase is delivered to the
 * server and then consumed at the store. Orders and store purchases are kept by ResupplyManager
 * until they are delivered and consumed, so an undelivered purchase is resupplied later.
 */
public class PurchaseManager {

    private static final String TAG = "PurchaseManager";
    /**
     * The code a failed store step reports; the store's own code leads its message ("[code]:text").
     * A failed server step reports the server's result code, and a request without answer -1.
     */
    public static final int STORE_FAILED = 20001;
    // the server's results of a delivery: delivered now, delivered before
    private static final int DELIVERED = 1;
    /**
     * Treated the same as DELIVERED, so delivering a purchase again after an interrupted attempt
     * still moves on to consume instead of failing.
     */
    private static final int ALREADY_DELIVERED = 20060;

    private static final PurchaseManager instance = new PurchaseManager();

    // the store handler of the running purchase
    private PurchaseHandler handler;

    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * One purchase. The business fills the mode, state and business slots; the open-limit params
     * only mark the purchase, whose limit the server keeps.
     */
    public void startPurchase(Activity activity, Platform platform, PurchaseInfo purchaseInfo, PurchaseMode purchaseMode,
                              PurchaseStateListener.Callback stateCallback, OpenLimitedParams limitedParams,
                              ResultCallback<Bundle> listener, PurchaseBusiness business) {
        // Passes no held purchase, so this path always pays the store.
        new Purchase(activity, platform, purchaseInfo, purchaseMode, null, listener).start();
    }

    /**
     * The pre-registration reward: the store already holds its purchase, which is delivered for a
     * new order instead of paying the store again.
     */
    public void startPurchase(Activity activity, Platform platform, PurchaseInfo purchaseInfo, StorePurchaseData heldPurchase,
                              PurchaseMode purchaseMode, PurchaseStateListener.Callback stateCallback, ResultCallback<Bundle> listener) {
        // Runs the same chain as the other startPurchase, except that the payment step is skipped.
        new Purchase(activity, platform, purchaseInfo, purchaseMode, heldPurchase, listener).start();
    }

    /**
     * The in-app purchases the store still holds go to the listener, which may take some out of the
     * list; the rest are consumed and reported with consume status 1.
     */
    public void queryPurchaseHistory(final Context context, PurchaseInfo purchaseInfo, Platform platform,
                                     final PurchaseHistoryListener listener, final ResultCallback<List<StorePurchaseData>> callback) {
        // A fresh handler only for this query. It is never stored in handler, so it neither
        // replaces nor releases the running purchase's store.
        final PurchaseHandler store = newHandler(platform);
        if (store == null) {
            callback.onFailure(STORE_FAILED, "no store for " + platform);
            return;
        }
        // Step(callback) makes a failed connect or query end callback with the store's own code
        // and message.
        store.initialize(context, PlatformInfo.getConfig(platform), new Step<Integer>(callback) {
            @Override
            void done(Integer connected) {
                store.queryPurchases(context, "inapp", new Step<List<StorePurchaseData>>(callback) {
                    @Override
                    void done(List<StorePurchaseData> purchases) {
                        // queryPurchaseEnd always reports 1 and "success" and runs before
                        // callback.onSuccess; both receive the very list consumeHistory then works
                        // on.
                        listener.queryPurchaseEnd(1, "success", purchases);
                        callback.onSuccess(purchases);
                        // callback has already succeeded by now, so consume results reach only the
                        // listener's consumeEnd.
                        consumeHistory(context, store, purchases, listener);
                    }
                });
            }
        });
    }

    private void consumeHistory(final Context context, final PurchaseHandler store, List<StorePurchaseData> purchases,
                                final PurchaseHistoryListener listener) {
        // With nothing to consume, the connection is released at once and consumeEnd is never
        // called.
        if (purchases.isEmpty()) {
            store.release(context);
            return;
        }
        // done and failed are both overridden, so the null callback handed to Step is never used;
        // every outcome releases the store.
        store.consumePurchases(context, purchases, new Step<Map<String, Object>>(null) {
            @Override
            @SuppressWarnings("unchecked")
            void done(Map<String, Object> result) {
                // The casts rely on the store handler putting a list under CONSUME_SUCCESS_LIST
                // and a map keyed by purchase under CONSUME_FAIL_MAP.
                List<StorePurchaseData> consumed = (List<StorePurchaseData>) result.get("CONSUME_SUCCESS_LIST");
                for (StorePurchaseData data : consumed) {
                    // Marks each consumed purchase, so the listener sees consume status 1 on it.
                    data.setConsumeStatus(1);
                }
                listener.consumeEnd(1, "success", consumed, (Map<StorePurchaseData, ConsumeResultData>) result.get("CONSUME_FAIL_MAP"));
                store.release(context);
            }

            @Override
            void failed(int code, String msg) {
                listener.consumeEnd(code, msg, null, null);
                store.release(context);
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the running purchase's handler gets activity results; handlers made by
        // queryPurchaseHistory never do.
        if (handler != null) {
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Stops the running purchase: its store connection is closed and no answer follows.
     */
    public void release(Activity activity) {
        // Clearing the field makes a second call do nothing and lets end tell whether its store is
        // still the running one.
        if (handler != null) {
            handler.release(activity);
            handler = null;
        }
    }

    public void reset() {
        release(null);
    }

    private static PurchaseHandler newHandler(Platform platform) {
        // Only Google Play has a handler. Every other platform, and null, gives null, which both
        // callers report as STORE_FAILED.
        return platform == Platform.GOOGLEPLAY ? new GooglePlayPurchaseHandlerV9() : null;
    }

    /**
     * One step's answer: done on success, failed otherwise, which by default ends the callback
     * with the failure.
     */
    private abstract static class Step<T> implements ResultCallback<T> {
        /**
         * Where failed sends failures by default; null when every failure path is overridden.
         */
        private final ResultCallback<?> callback;

        Step(ResultCallback<?> callback) {
            this.callback = callback;
        }

        abstract void done(T result);

        void failed(int code, String msg) {
            callback.onFailure(code, msg);
        }

        @Override
        public void onSuccess(T result) {
            done(result);
        }

        @Override
        public void onFailure(int code, String message) {
            failed(code, message);
        }

        /**
         * A cancel becomes a failure with STORE_FAILED and the message "canceled", so callers see
         * no separate cancel.
         */
        @Override
        public void onCancel() {
            failed(STORE_FAILED, "canceled");
        }

        /**
         * dataMap is dropped; only the code and message travel on.
         */
        @Override
        public void onError(int code, String message, Map<String, Object> dataMap) {
            failed(code, message);
        }
    }

    /**
     * A running purchase, step after step.
     */
    private class Purchase {
        private final Activity activity;
        private final Platform platform;
        private final PurchaseInfo purchaseInfo;
        private final PurchaseMode purchaseMode;
        private final StorePurchaseData heldPurchase;
        private final ResultCallback<Bundle> listener;
        /**
         * Set by start and also stored in the outer handler; end compares the two to learn whether
         * this purchase is still the running one.
         */
        private PurchaseHandler store;

        Purchase(Activity activity, Platform platform, PurchaseInfo purchaseInfo, PurchaseMode purchaseMode,
                 StorePurchaseData heldPurchase, ResultCallback<Bundle> listener) {
            this.activity = activity;
            this.platform = platform;
            this.purchaseInfo = purchaseInfo;
            this.purchaseMode = purchaseMode;
            this.heldPurchase = heldPurchase;
            this.listener = listener;
        }

        void start() {
            // A purchase still running is released first, so only one store connection is open at
            // a time.
            release(activity);
            store = newHandler(platform);
            // Assigned even when null, so onActivityResult and release find no handler for an
            // unsupported platform.
            handler = store;
            if (store == null) {
                fail(STORE_FAILED, "no store for " + platform);
                return;
            }
            // Connect, then fetch details. Both are store steps, so their failures report
            // STORE_FAILED with the store's message.
            store.initialize(activity, PlatformInfo.getConfig(platform), new PurchaseStep<Integer>(true) {
                @Override
                void done(Integer connected) {
                    store.fetchProductDetail(activity, purchaseInfo.getProductId(), new PurchaseStep<PurchaseProductDetails>(true) {
                        @Override
                        void done(PurchaseProductDetails details) {
                            requestOrder(details);
                        }
                    });
                }
            });
        }

        private void requestOrder(PurchaseProductDetails details) {
            // Not a store step, so a failed order request keeps the mode's own code. The order is
            // saved for resupply before anything else happens.
            purchaseMode.requestOrderId(activity, purchaseInfo, details, new Bundle(), new PurchaseStep<OrderInfo>(false) {
                @Override
                void done(OrderInfo orderInfo) {
                    ResupplyManager.getInstance().saveOrderInfo(orderInfo);
                    if (heldPurchase != null) {
                        // The new order's transId is written into the held purchase as its
                        // developer payload before it is delivered with that order.
                        heldPurchase.setDeveloperPayload(orderInfo.getTransId());
                        deliver(orderInfo, heldPurchase);
                    } else {
                        pay(orderInfo);
                    }
                }
            });
        }

        private void pay(final OrderInfo orderInfo) {
            store.launchPurchase(activity, orderInfo, new PurchaseStep<StorePurchaseData>(true) {
                @Override
                void done(StorePurchaseData purchaseData) {
                    // Saved before delivery, so a purchase the store has charged stays on record
                    // for resupply if delivery fails.
                    ResupplyManager.getInstance().saveStorePurchaseData(purchaseData);
                    deliver(orderInfo, purchaseData);
                }
            });
        }

        private void deliver(final OrderInfo orderInfo, final StorePurchaseData purchaseData) {
            purchaseMode.deliverPurchase(activity, orderInfo, purchaseData, false, new JsonCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject answer) {
                    // Any other result code ends the purchase with that code and the answer's msg.
                    // The order and store purchase stay saved for resupply.
                    int code = answer.optInt("result");
                    if (code != DELIVERED && code != ALREADY_DELIVERED) {
                        fail(code, answer.optString("msg"));
                        return;
                    }
                    // Marks the order delivered (status 1) before the consume, which may still
                    // fail.
                    ResupplyManager.getInstance().updateOrderStatus(orderInfo.getTransId(), 1);
                    // optJSONObject gives null when "data" is absent, and that null is passed on
                    // as is.
                    PurchaseEventHandler.handlePurchaseDollars(answer.optJSONObject("data"));
                    consume(orderInfo, purchaseData);
                }

                @Override
                public void callbackError(String msg) {
                    fail(-1, msg);
                }
            });
        }

        /**
         * The purchase is delivered, so it succeeds even when the store keeps it; the purchase
         * history consumes it later.
         */
        private void consume(final OrderInfo orderInfo, final StorePurchaseData purchaseData) {
            store.consumePurchase(activity, purchaseData, new PurchaseStep<StorePurchaseData>(true) {
                @Override
                void done(StorePurchaseData consumed) {
                    purchaseData.setConsumeStatus(1);
                    // Only a successful consume removes the order and store purchase from resupply
                    // storage; on failure they stay, marked delivered.
                    ResupplyManager.getInstance().removeOrderAndPurData(orderInfo.getTransId(), purchaseData.getOrderId());
                    succeed();
                }

                @Override
                void failed(int code, String msg) {
                    // Overrides the store-step failure, so a failed consume still ends in
                    // onSuccess and the listener never learns of it.
                    succeed();
                }
            });
        }

        private void succeed() {
            if (heldPurchase != null) {
                // The reward is recorded as received only on the held-purchase path, and only
                // after delivery succeeded.
                new PurchaseDao().setReceivedPreRegisterReward(activity);
            }
            // end runs before the listener, so the store is already released when the game hears
            // the result.
            end();
            listener.onSuccess(new Bundle());
        }

        private void fail(int code, String message) {
            LogHelper.w(TAG, "purchase failed code=" + code + " msg=" + message);
            // Every failure is tracked before the store is released and the listener told,
            // including STORE_FAILED from a canceled payment.
            PurchaseEventHandler.trackPurchaseFailure(purchaseInfo, code, message);
            end();
            listener.onFailure(code, message);
        }

        private void end() {
            // Releases only if this purchase's store is still the running one; a newer purchase's
            // store is left alone.
            if (handler == store) {
                release(activity);
            }
        }

        /**
         * A step of this purchase; a failed store step reports STORE_FAILED.
         */
        private abstract class PurchaseStep<T> extends Step<T> {
            private final boolean storeStep;

            PurchaseStep(boolean storeStep) {
                // No outer callback is needed, because failed is overridden to go through fail,
                // which reaches the listener.
                super(null);
                this.storeStep = storeStep;
            }

            @Override
            void failed(int code, String msg) {
                // A store step replaces the store's code with STORE_FAILED: a store failure with
                // code 42 becomes 20001 with its message unchanged. Other steps keep their code.
                fail(storeStep ? STORE_FAILED : code, msg);
            }
        }
    }
}
