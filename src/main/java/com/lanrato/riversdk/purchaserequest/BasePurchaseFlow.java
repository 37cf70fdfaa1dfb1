/*
 * Every URL and param call goes through orderFactory, which supplies the store's request builder;
 * this class only posts the requests and shapes the answers. post sends asynchronously through
 * HttpClient and sorts each answer into onSuccess, onFailure or onError. requestOrderId and
 * consumePurchaseData wrap their listener in Answer, which turns the server's data object into the
 * value that listener expects. deliver serves orders read back later: it rebuilds a PurchaseInfo
 * from the OrderInfo through TransIdValidator, and the caller decides whether it runs
 * synchronously.
 */
package com.lanrato.riversdk.purchaserequest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.StatusCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.BasePurchaseHandler;
import com.lanrato.riversdk.purchase2.TransIdValidator;

import org.json.JSONObject;

import java.util.Map;

/**
 * A purchase's server steps: the order (the submit path) and the delivery of the store purchase
 * (the deliver path), with the params and URLs of the store's request builder that orderFactory
 * hands out. Here that is the synchronous builder; the server answers result 1 on success.
 */
public class BasePurchaseFlow extends BasePurchaseHandler {

    /**
     * The factory caches a single builder, so every later call on this flow uses the builder
     * chosen for the first platform asked, whatever platform it passes.
     */
    protected BasePurchaseOrderFactory orderFactory;

    public BasePurchaseFlow() {
        super(new PurchaseDao());
        // Created after super has run, so the factory receives the purchaseDao field that the base
        // handler holds.
        orderFactory = new BasePurchaseOrderFactory(purchaseDao);
    }

    @Override
    public void requestOrder(Activity activity, PurchaseInfo purchaseInfo, StatusCallback<JSONObject> listener) {
        // No real product details exist yet, so an empty details object for the purchase's
        // platform and an empty extras Bundle go in. The listener receives the server's raw data
        // object.
        PurchaseProductDetails noDetails = new PurchaseProductDetails(purchaseInfo.getPlatform());
        post(activity, getSubmitUrl(purchaseInfo.getPlatform()), buildParams(purchaseInfo, noDetails, new Bundle()), listener);
    }

    /**
     * Answers the server's order id.
     */
    @Override
    public void requestOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                               Bundle extras, final StatusCallback<String> listener) {
        post(activity, getSubmitUrl(purchaseInfo.getPlatform()), buildParams(purchaseInfo, productDetails, extras), new Answer<String>(listener) {
            @Override
            String value(JSONObject data) {
                // A null data object gives a null order id, and optString gives "" when the
                // orderId key is missing.
                return data == null ? null : data.optString("orderId");
            }
        });
    }

    @Override
    public void consumePurchaseData(Activity activity, PurchaseInfo purchaseInfo, final StorePurchaseData purchaseData,
                                    Bundle extras, final StatusCallback<StorePurchaseData> listener) {
        // The URL follows the store purchase's platform, not the PurchaseInfo's.
        post(activity, getDeliverUrl(purchaseData.getPlatform()), buildDeliverParams(purchaseInfo, purchaseData, extras), new Answer<StorePurchaseData>(listener) {
            @Override
            StorePurchaseData value(JSONObject data) {
                // On success the listener gets back the same store purchase that was sent; the
                // server's data is not read.
                return purchaseData;
            }
        });
    }

    /**
     * Sends the order's store purchase to the deliver path and hands on the server's answer.
     *
     * @param orderInfo may be null, then the purchase goes without its order's fields
     * @param sync      true sends on the calling thread and answers there
     */
    public void deliver(Context context, OrderInfo orderInfo, StorePurchaseData purchaseData, boolean sync, JsonCallback<JSONObject> callback) {
        // Unlike post, the raw JSON answer goes straight to callback with no result check, and the
        // URL follows purchaseData's platform.
        HttpClient.getInstance().request(context, getDeliverUrl(purchaseData.getPlatform()),
                entity(buildSubmitParams(orderInfo, purchaseData)), sync, callback);
    }

    @Override
    public OrderInfo createOrder(String channelOrderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        return orderFactory.createOrderInfo(channelOrderId, purchaseInfo, productDetails);
    }

    protected PurchaseInfo buildPurchaseInfo(OrderInfo orderInfo) {
        return TransIdValidator.toPurchaseInfo(orderInfo);
    }

    /**
     * The deliver params of the order's store purchase.
     */
    public Map<String, String> buildSubmitParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        // Sends no extras: an empty Bundle goes in place of the caller's fields.
        return buildDeliverParams(buildPurchaseInfo(orderInfo), storePurchaseData, new Bundle());
    }

    protected Map<String, String> buildDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extras) {
        // An overridable hook; here the deliver params are the builder's params for the store
        // purchase.
        return buildParams(purchaseInfo, storePurchaseData, extras);
    }

    @Override
    public Map<String, String> buildParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extras) {
        // Dispatches on the PurchaseInfo's platform, while the StorePurchaseData overload below
        // dispatches on the store purchase's own platform.
        return orderFactory.getPurchaseHandler(purchaseInfo.getPlatform()).buildParams(purchaseInfo, productDetails, extras);
    }

    @Override
    public Map<String, String> buildParams(PurchaseInfo purchaseInfo, StorePurchaseData consumeData, Bundle extras) {
        return orderFactory.getPurchaseHandler(consumeData.getPlatform()).buildParams(purchaseInfo, consumeData, extras);
    }

    @Override
    public String getSubmitUrl(PlatformInfo.Platform platform) {
        return orderFactory.getPurchaseHandler(platform).getSubmitUrl(platform);
    }

    @Override
    public String getDeliverUrl(PlatformInfo.Platform platform) {
        return orderFactory.getPurchaseHandler(platform).getDeliverUrl(platform);
    }

    private static RequestEntity entity(Map<String, String> params) {
        // A fresh entity is filled on each call, so no request shares params with another.
        RequestEntity entity = new RequestEntity();
        entity.putAll(params);
        return entity;
    }

    /**
     * Posts the params; result 1 answers the server's data, another result its code and message,
     * and a request that got no answer -1.
     */
    private void post(Context context, String url, Map<String, String> params, final StatusCallback<JSONObject> listener) {
        // false sends asynchronously; only deliver lets the caller choose.
        HttpClient.getInstance().request(context, url, entity(params), false, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject answer) {
                // optInt gives 0 when "result" is missing, so such an answer reaches onFailure
                // with code 0.
                int code = answer.optInt("result");
                if (code == 1) {
                    // optJSONObject gives null when data is missing or is not an object, and the
                    // listener then receives null.
                    listener.onSuccess(code, answer.optJSONObject("data"));
                } else {
                    listener.onFailure(code, answer.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                // -1 marks a request with no server answer, kept apart from the result codes the
                // server sends.
                listener.onError(-1, msg);
            }
        });
    }

    /**
     * Hands a server answer on as the value the listener wants.
     */
    private abstract static class Answer<T> implements StatusCallback<JSONObject> {
        /**
         * Only onSuccess goes through value(); failure and error codes and messages reach the
         * wrapped listener unchanged.
         */
        private final StatusCallback<T> listener;

        Answer(StatusCallback<T> listener) {
            this.listener = listener;
        }

        abstract T value(JSONObject data);

        @Override
        public void onSuccess(int code, JSONObject data) {
            listener.onSuccess(code, value(data));
        }

        @Override
        public void onFailure(int code, String msg) {
            listener.onFailure(code, msg);
        }

        @Override
        public void onError(int code, String msg) {
            listener.onError(code, msg);
        }
    }
}
