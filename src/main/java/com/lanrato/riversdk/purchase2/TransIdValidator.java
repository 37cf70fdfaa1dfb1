/*
 * Creates and checks the SDK's purchase trans ids, remembers the store of the last recorded
 * purchase in shared preferences, and converts between PurchaseInfo and OrderInfo.
 * getCurrentPlatform returns a remembered store only after recordPurchase has run at least once;
 * before that it falls back to the game's publish platform from SdkManager. createOrderInfo
 * spreads one server order id over several order fields, and toPurchaseInfo turns an order back
 * into a purchase, rebuilding a minimal one when the order carries none. buildStoreTasks filters
 * store purchases, and readPreRegisterProductId reads a manifest meta-data value.
 */
package com.lanrato.riversdk.purchase2;

import android.content.Context;

import com.lanrato.riversdk.common.utils.MetaDataUtil;
import com.lanrato.riversdk.common.utils.SharedPrefsUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The SDK's trans ids ("RS" and 32 hex digits, made when a purchase is recorded) and the orders
 * built around them.
 */
public class TransIdValidator {

    /**
     * matches() tests the whole string, so a valid id is exactly "RS" plus 32 lowercase hex
     * digits; uppercase hex or any extra character fails. A UUID string without its four dashes is
     * exactly 32 lowercase hex digits.
     */
    private static final Pattern TRANS_ID = Pattern.compile("RS[0-9a-f]{32}");
    /**
     * Preference file and key that hold the name() of the Platform enum; recordPurchase writes it
     * and getCurrentPlatform reads it.
     */
    private static final String PREFS_FILE = "riversdk_purchase";
    private static final String PREF_PLATFORM = "PREF_PLATFORM";

    /**
     * True for a trans id this SDK made.
     */
    public static boolean isValid(String transId) {
        // A null id short-circuits to false before the matcher is reached.
        return transId != null && TRANS_ID.matcher(transId).matches();
    }

    /**
     * Gives the purchase a trans id and a store (the game's publish platform) when it has none, and
     * keeps its store as the current one.
     */
    public static void recordPurchase(PurchaseInfo purchaseInfo) {
        // An existing id is kept, so calling this twice on one purchase leaves the first id in
        // place.
        if (StringUtils.isEmpty(purchaseInfo.getTransId())) {
            // Example: the UUID "123e4567-e89b-12d3-a456-426614174000" becomes
            // "RS123e4567e89b12d3a456426614174000", 34 characters, which isValid accepts.
            purchaseInfo.setTransId("RS" + UUID.randomUUID().toString().replace("-", ""));
        }
        if (purchaseInfo.getPlatform() == null) {
            purchaseInfo.setPlatform(SdkManager.getInstance().getPlatform());
        }
        // Written on every call, so the most recently recorded purchase decides
        // getCurrentPlatform. The enum name is stored so that Platform.valueOf can turn it back.
        SharedPrefsUtils.putString(SdkManager.getInstance().getContext(), PREFS_FILE, PREF_PLATFORM, purchaseInfo.getPlatform().name());
    }

    /**
     * The store of the last recorded purchase, else the game's publish platform.
     */
    public static Platform getCurrentPlatform() {
        // The null default tells "never recorded" apart from a stored name.
        String name = SharedPrefsUtils.getString(SdkManager.getInstance().getContext(), PREFS_FILE, PREF_PLATFORM, null);
        return name == null ? SdkManager.getInstance().getPlatform() : Platform.valueOf(name);
    }

    /**
     * The order for the server's order id, which is also its trans id: the store purchase carries
     * it back as its developer payload. The order is in purchase mode "1".
     */
    public static OrderInfo createOrderInfo(String channelOrderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setTransId(channelOrderId);
        orderInfo.setOrderId(channelOrderId);
        orderInfo.setObfuscatedProfileId(channelOrderId);
        orderInfo.setObfuscatedAccountId(purchaseInfo.getUserId());
        orderInfo.setProductId(purchaseInfo.getProductId());
        orderInfo.setProductDetails(productDetails);
        orderInfo.setPurchaseInfo(purchaseInfo);
        orderInfo.setPlatform(purchaseInfo.getPlatform());
        orderInfo.setPurchaseMode("1");
        // Wall-clock milliseconds as a decimal string, taken when the order is built.
        orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return orderInfo;
    }

    /**
     * The store purchases to deliver: those the store has been paid for.
     */
    public static List<StorePurchaseData> buildStoreTasks(List<StorePurchaseData> purchases) {
        // A new list is returned and the input is left unchanged; an empty input gives an empty
        // list.
        List<StorePurchaseData> tasks = new ArrayList<>();
        for (StorePurchaseData purchase : purchases) {
            if (!purchase.isPendingOrder()) {
                tasks.add(purchase);
            }
        }
        return tasks;
    }

    /**
     * The game's pre-registration reward product (manifest setting PRE_REGISTER_PRODUCTID).
     */
    public static String readPreRegisterProductId(Context context) {
        // Answers the empty string when the manifest has no such entry.
        return MetaDataUtil.getString(context, "PRE_REGISTER_PRODUCTID", "");
    }

    /**
     * The purchase an order was made for; for an order read back from the device, as far as the
     * order tells it.
     */
    public static PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        // A null order gives null, and an order that still holds its PurchaseInfo gives back that
        // same object.
        if (orderInfo == null || orderInfo.getPurchaseInfo() != null) {
            return orderInfo == null ? null : orderInfo.getPurchaseInfo();
        }
        // Only the product id, trans id and platform are restored; every other constructor
        // argument is null.
        PurchaseInfo purchaseInfo = new PurchaseInfo(null, null, null, null, orderInfo.getProductId(), null, null, null);
        purchaseInfo.setTransId(orderInfo.getTransId());
        purchaseInfo.setPlatform(orderInfo.getPlatform());
        return purchaseInfo;
    }
}
