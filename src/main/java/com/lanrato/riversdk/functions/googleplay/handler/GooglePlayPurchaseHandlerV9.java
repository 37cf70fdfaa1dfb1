/*
 * Adapts the SDK's generic purchase interface to Google Play Billing by handing each store
 * operation to one BillingManager and translating between the billing library's SkuDetails and
 * Purchase objects and the SDK's PurchaseProductDetails and StorePurchaseData models. Each public
 * operation wraps the caller's listener in an anonymous callback that converts a successful result
 * and passes failure, cancel and error signals through unchanged. Product and purchase objects
 * survive a round trip because the SDK models keep their original JSON, plus the signature for
 * purchases, which is parsed back when a purchase is launched or consumed. Purchase-type code 2
 * selects subscriptions and any other value selects in-app products.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.billing.BillingError;
import com.lanrato.riversdk.billing.BillingManager;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.ConsumeResultData;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GooglePlayPurchaseHandlerV9 extends PurchaseHandler {

    private static final String LOG_TAG = "GooglePlayPurchaseHandlerV9";

    /**
     * Created once in the constructor and shared by every operation; the field is final, so
     * release() destroys this manager but never replaces it.
     */
    private final BillingManager billingHelper;

    public GooglePlayPurchaseHandlerV9(){
        billingHelper = new BillingManager();
    }


    @Override
    public String getName() {
        // Fixed identifier string reported to the SDK; it is independent of the class name.
        return "GooglePlayPurchase3.0.0";
    }

    /**
     * Performs no work; billing setup happens in initialize.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void initialize(Context context, PlatformInfo.PlatformConfig config, final ResultCallback<Integer> listener) {
        LogHelper.i(LOG_TAG,"PlatformConfig : " + StringUtils.objectToString(config));
        // Only a non-null config reaches the billing manager; with a null config no call is made,
        // so the listener gets no result from this method.
        if(config != null){
            String authKey = config.getApiKey();
            // The config's API key is handed to BillingManager, which reports completion through
            // the caller's listener directly.
            billingHelper.initialize(context, authKey, listener);
        }
    }

    @Override
    public void initBilling(Context context, final ResultCallback<Integer> listener) {
        // This step only asks BillingManager whether subscriptions are supported, and the listener
        // receives that check's result.
        billingHelper.checkSubsSupported(context, listener);
    }

    @Override
    public void release(Context context) {
        // The field is final and set in the constructor, so this check passes whenever the handler
        // was built normally.
        if(billingHelper != null){
            billingHelper.destroy();
        }
    }

    @Override
    public void startPurchase(Activity activity, OrderInfo orderInfo, ResultCallback<StorePurchaseData> listener) {
        // Delegates to launchPurchase with no extra work, so both entry points behave identically.
        launchPurchase(activity, orderInfo, listener);
    }

    @Override
    public void fetchProductDetail(Context context, final String productId, final ResultCallback<PurchaseProductDetails> listener) {

        // The single product id is wrapped in a list because the billing query takes a list.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);

        // Queries in-app SKUs only; queryProductDetail is the subscription counterpart with the
        // same matching logic.
        billingHelper.queryInAppSkuDetails(context, skuList, new ResultCallback<List<SkuDetails>>() {

            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                SkuDetails skuDetails = null;
                // The returned list may hold other SKUs, so the first entry whose SKU equals
                // productId is chosen; for productId "gem_100" and results ["gem_50", "gem_100"],
                // the second entry is used.
                for (SkuDetails tmpSkuDetails : skuDetailsList){
                    if(productId.equals(tmpSkuDetails.getSku())){
                        skuDetails = tmpSkuDetails;
                        break;
                    }
                }
                // A missing match is still reported through onSuccess, with a details object
                // carrying only the GOOGLEPLAY platform, not as a failure, so callers must check
                // its fields.
                if(skuDetails != null){
                    listener.onSuccess(toProductDetails(skuDetails));
                }else {
                    listener.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extraMap) {
                listener.onError(errorCode, errorMsg, extraMap);
            }
        });
    }

    @Override
    public void queryProductDetail(Context context, final String productId, final ResultCallback<PurchaseProductDetails> listener) {

        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(productId);

        // Same single-id lookup as fetchProductDetail, but against subscription SKUs.
        billingHelper.querySubsSkuDetails(context, skuList, new ResultCallback<List<SkuDetails>>() {

            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                SkuDetails skuDetails = null;
                for (SkuDetails tmpSkuDetails : skuDetailsList){
                    if(productId.equals(tmpSkuDetails.getSku())){
                        skuDetails = tmpSkuDetails;
                        break;
                    }
                }
                // As in fetchProductDetail, no match yields an otherwise empty details object
                // through onSuccess.
                if(skuDetails != null){
                    listener.onSuccess(toProductDetails(skuDetails));
                }else {
                    listener.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extraMap) {
                listener.onError(errorCode, errorMsg, extraMap);
            }
        });
    }


    @Override
    public void queryProductsByType(Context context, int purchaseType, List<String> skuList, final ResultCallback<List<PurchaseProductDetails>> listener) {
        Context applicationContext = context.getApplicationContext();
        // Type code 2 maps to SUBS; every other value, including 0 or an unknown code, falls back
        // to INAPP.
        String skuType = purchaseType == 2 ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        // Each returned SkuDetails is converted in order by convertSkuDetailsList, which yields an
        // empty list for a null or empty result.
        billingHelper.queryProductList(context, skuType, skuList, new ResultCallback<List<SkuDetails>>() {
            @Override
            public void onSuccess(List<SkuDetails> productDetails) {
                listener.onSuccess(convertSkuDetailsList(productDetails));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extraMap) {
                listener.onError(errorCode, errorMsg, extraMap);
            }
        });
    }

    /**
     * 查询product的商品信息，用于显示
     * @param context
     * @param skuList
     * @param listener
     */
    @Override
    public void queryProducts(Context context, List<String> skuList, final ResultCallback<List<PurchaseProductDetails>> listener){
        // Passes type code 1, so this always queries in-app products.
        queryProductsByType(context, 1, skuList, listener);
    }

    /**
     * 查询用户已购买的商品信息
     *
     * @param context
     * @param purchaseType
     * @param listener
     */
    @Override
    public void queryPurchases(Context context, String purchaseType, final ResultCallback<List<StorePurchaseData>> listener){

        // The purchaseType argument is not consulted; only in-app purchases are queried.
        billingHelper.queryInAppPurchases(context, new ResultCallback<List<Purchase>>() {

            @Override
            public void onSuccess(List<Purchase> purchaseList) {
                List<StorePurchaseData> purchaseDataList = new ArrayList<>();
                // A null or empty purchase list yields an empty result list through onSuccess,
                // never null.
                if(purchaseList != null && purchaseList.size() > 0){
                    for (Purchase purchase : purchaseList){
                        LogHelper.e(LOG_TAG,"queryPurchases :" + purchase.toString());
                        purchaseDataList.add(toStorePurchase(purchase));
                    }
                }
                listener.onSuccess(purchaseDataList);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extraMap) {
                listener.onError(errorCode, errorMsg, extraMap);
            }

        });
    }

    @Override
    public void consumePurchases(Context context, List<StorePurchaseData> purchaseList, final ResultCallback<Map<String, Object>> listener) {
        // Each StorePurchaseData is rebuilt into a Purchase from its stored JSON and signature
        // before consumption; an entry that fails to parse becomes null in the list sent to
        // BillingManager.
        billingHelper.consumePurchases(context, toPlatPurchases(purchaseList), new ResultCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> resultMap) {
                // BillingManager's result map uses lowercase keys and billing-library types;
                // handleConsumeResult re-keys and converts it before the listener sees it.
                handleConsumeResult(resultMap, listener);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extraMap) {
                listener.onError(errorCode, errorMsg, extraMap);
            }
        });
    }

    /**
     * 单个支付订单的消耗
     *
     * @param context
     * @param storePurchaseData
     * @param listener
     */
    @Override
    public void consumePurchase(Context context, StorePurchaseData storePurchaseData, final ResultCallback<StorePurchaseData> listener) {
        // The single purchase is rebuilt from its stored JSON; if parsing fails, BillingManager
        // receives null.
        billingHelper.consumePurchase(context, toPlatPurchase(storePurchaseData), new ResultCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                // The listener gets a new StorePurchaseData built from the Purchase that
                // BillingManager returns, not the object it passed in.
                listener.onSuccess(toStorePurchase(purchase));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extraMap) {
                listener.onError(errorCode, errorMsg, extraMap);
            }
        });
    }

    @Override
    public void consumeSingle(Context context, StorePurchaseData storePurchaseData, ResultCallback<StorePurchaseData> listener) throws Exception {
        // No billing call is made: the given purchase is reported as consumed, unchanged.
        listener.onSuccess(storePurchaseData);
    }

    @Override
    public void consumePurchasesFallback(Context context, List<StorePurchaseData> purchaseList, ResultCallback<Map<String, Object>> listener) throws Exception {
        // 不做消耗，全部按消耗成功返回
        Map<StorePurchaseData, ConsumeResultData> consumeFailMap = new HashMap<>();
        // The success list is a shallow copy, so later changes to the caller's list do not alter
        // the reported result; the two keys match those built by handleConsumeResult, so both
        // consume paths look the same to the caller.
        List<StorePurchaseData> consumeSuccList = new ArrayList<>(purchaseList);
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("CONSUME_FAIL_MAP", consumeFailMap);
        resultMap.put("CONSUME_SUCCESS_LIST", consumeSuccList);

        listener.onSuccess(resultMap);
    }

    @Override
    public void launchPurchase(Activity activity, OrderInfo orderInfo, final ResultCallback<StorePurchaseData> listener){
        billingHelper.launchPurchase(activity, toSkuDetails(orderInfo.getProductDetails()), orderInfo.getObfuscatedProfileId(), orderInfo.getObfuscatedAccountId(), new ResultCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase result) {
                listener.onSuccess(toStorePurchase(result));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extraMap) {
                listener.onError(errorCode, errorMsg, extraMap);
            }

        });
    }

    /**
     * Converts BillingManager's consume result into the SDK's shape: "consume_fail_map" becomes
     * "CONSUME_FAIL_MAP" with purchases and errors converted, and "consume_succ_list" becomes
     * "CONSUME_SUCCESS_LIST" of StorePurchaseData. The raw casts assume those value types, and the
     * listener always gets a fresh map with both keys.
     */
    private void handleConsumeResult(Map<String, Object> resultMap, ResultCallback<Map<String, Object>> listener) {
        Map<String, Object> result = new HashMap<>();
        Map consumeFailMap = (Map) resultMap.get("consume_fail_map");
        Map<StorePurchaseData, ConsumeResultData> consumeFailStoreMap = new HashMap<>();
        consumeFailStoreMap.putAll(convertFailMap(consumeFailMap));
        result.put("CONSUME_FAIL_MAP", consumeFailStoreMap);

        List consumeSuccList = (List) resultMap.get("consume_succ_list");
        List<StorePurchaseData> consumeSuccStoreList = new ArrayList<>();
        consumeSuccStoreList.addAll(toStorePurchases(consumeSuccList));
        result.put("CONSUME_SUCCESS_LIST", consumeSuccStoreList);
        listener.onSuccess(result);
    }

    /**
     * Builds a new map keyed by a fresh StorePurchaseData per failed Purchase, with each
     * BillingError turned into a ConsumeResultData carrying its code, message and data.
     */
    public Map<StorePurchaseData, ConsumeResultData> convertFailMap(Map<Purchase, BillingError> failMap){
        Map<StorePurchaseData, ConsumeResultData> failStoreMap = new HashMap<>();
        for(Map.Entry<Purchase, BillingError> entry: failMap.entrySet()){
            Purchase key = entry.getKey();
            BillingError value = entry.getValue();
            failStoreMap.put(toStorePurchase(key), toConsumeResultData(value));
        }
        return failStoreMap;
    }

    public ConsumeResultData toConsumeResultData(BillingError error){
        // A null error yields an empty ConsumeResultData instead of null, so every failed purchase
        // keeps a non-null value.
        ConsumeResultData resultData = new ConsumeResultData<>();
        if(error != null){
            resultData.setCode(error.getCode());
            resultData.setMessage(error.getMessage());
            resultData.setData(error.getData());
        }
        return resultData;
    }

    /**
     * Null or empty input gives an empty list; entries whose stored JSON fails to parse are added
     * as null.
     */
    public List<SkuDetails> toSkuDetailsList(List<PurchaseProductDetails> productDetailsList) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        if(productDetailsList != null && productDetailsList.size() > 0){
            for (PurchaseProductDetails productDetail : productDetailsList){
                skuDetailsList.add(toSkuDetails(productDetail));
            }
        }
        return skuDetailsList;
    }


    /**
     * Same null-or-empty rule as toSkuDetailsList; output order follows input order.
     */
    public List<PurchaseProductDetails> convertSkuDetailsList(List<SkuDetails> productDetails){
        List<PurchaseProductDetails> purchaseProductDetailsList = new ArrayList<>();
        if(productDetails != null && productDetails.size() > 0){
            for (SkuDetails skuDetails : productDetails){
                purchaseProductDetailsList.add(toProductDetails(skuDetails));
            }
        }
        return purchaseProductDetailsList;
    }

    public PurchaseProductDetails toProductDetails(SkuDetails skuDetails){
        PurchaseProductDetails productDetails = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        if(skuDetails != null){
            // SUBS maps to purchase type 2; INAPP and any other type string map to 1, the reverse
            // of the mapping in queryProductsByType.
            if(BillingClient.SkuType.SUBS.equals(skuDetails.getType())){
                productDetails.setPurchaseType(2);
            }else {
                productDetails.setPurchaseType(1);
            }
            productDetails.setProductId(skuDetails.getSku());
            productDetails.setType(skuDetails.getType());
            productDetails.setPrice(skuDetails.getPrice());
            productDetails.setTitle(skuDetails.getTitle());
            productDetails.setDescription(skuDetails.getDescription());
            // Keeping the original JSON lets toSkuDetails rebuild the SkuDetails when a purchase
            // is launched.
            productDetails.setJsonData(skuDetails.getOriginalJson());
            productDetails.setCurrencyCode(skuDetails.getPriceCurrencyCode());
            // Micros are stored as a decimal string; a price of 0.99 is 990000 micros and becomes
            // "990000".
            productDetails.setPriceMicros(String.valueOf(skuDetails.getPriceAmountMicros()));
        }
        return productDetails;
    }

    public SkuDetails toSkuDetails(PurchaseProductDetails productDetails){
        SkuDetails skuDetails = null;
        if(productDetails != null){
            // Returns null for null input or unparsable JSON; the parse error is only printed, not
            // reported to the caller.
            try{
                skuDetails = new SkuDetails(productDetails.getJsonData());
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        return skuDetails;
    }

    public List<StorePurchaseData> toStorePurchases(List<Purchase> purchaseList){
        List<StorePurchaseData> purchaseDataList = new ArrayList<>();
        if(purchaseList != null && purchaseList.size() > 0){
            for (Purchase purchase : purchaseList){
                purchaseDataList.add(toStorePurchase(purchase));
            }
        }
        return purchaseDataList;
    }

    public List<Purchase> toPlatPurchases(List<StorePurchaseData> purchaseDataList){
        List<Purchase> purchaseList = new ArrayList<>();
        // Null or empty input gives an empty list; each entry goes through toPlatPurchase, so
        // unparsable entries appear as null.
        if(purchaseDataList != null && purchaseDataList.size() > 0){
            for (StorePurchaseData purchaseData : purchaseDataList){
                purchaseList.add(toPlatPurchase(purchaseData));
            }
        }
        return purchaseList;
    }

    public Purchase toPlatPurchase(StorePurchaseData purchaseData){
        Purchase purchase = null;
        if(purchaseData != null){
            try {
                // Both the original purchase JSON and the signature saved by toStorePurchase are
                // needed to rebuild the Purchase; on a parse error the data is logged and null is
                // returned.
                purchase = new Purchase(purchaseData.getOriginPurchaseData(), purchaseData.getSignature());
            } catch (JSONException e) {
                LogHelper.e(LOG_TAG,"toPlatPurchase storePurchaseData:" + StringUtils.objectToString(purchaseData));
                e.printStackTrace();
            }
        }
        return purchase;
    }


    public StorePurchaseData toStorePurchase(Purchase purchase){
        // Always returns an object tagged GOOGLEPLAY; for a null purchase the other fields stay
        // unset.
        StorePurchaseData purchaseData = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        if(purchase != null){
            purchaseData.setOrderId(purchase.getOrderId());
            purchaseData.setPackageName(purchase.getPackageName());
            // Only the first SKU is kept, so a purchase listing several SKUs is recorded under the
            // first one.
            purchaseData.setProductId(purchase.getSkus().get(0));
            // The purchase time in milliseconds is stored as its decimal string.
            purchaseData.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
            purchaseData.setPurchaseState(purchase.getPurchaseState());
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            String obfuscatedProfileId = accountIdentifiers == null ? "" : accountIdentifiers.getObfuscatedProfileId();
            purchaseData.setDeveloperPayload(obfuscatedProfileId);
            purchaseData.setPurchaseToken(purchase.getPurchaseToken());
            purchaseData.setSignature(purchase.getSignature());
            // Original JSON and signature are kept so toPlatPurchase can rebuild the Purchase for
            // consumption.
            purchaseData.setOriginPurchaseData(purchase.getOriginalJson());
        }
        return purchaseData;
    }


    /**
     * This handler makes no use of activity results; launchPurchase gets its outcome through the
     * callback it hands to BillingManager.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
