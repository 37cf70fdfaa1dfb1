/*
 * Static helpers over ResupplyDatabase's two tables: orders, matched on trans_id, and store
 * purchases, matched on order_id against gpOrderId. Lookups go through queryOrders or
 * queryPurchases and keep the first row, updates build a ContentValues from column/value pairs and
 * write through the writable database, and saves go to saveOrder or savePurchase.
 */
package com.lanrato.riversdk.c0;

import android.content.ContentValues;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.db.ResupplyDatabase;

import java.util.List;

/**
 * The resupply records ResupplyManager reads and writes, one statement each.
 */
public class ResupplyDbHelper {

    private static final String ORDER_KEY = "trans_id = ?";
    private static final String PURCHASE_KEY = "order_id = ?";

    public static void updateSdkOrderId(ResupplyDatabase db, String transId, String sdkOrderId) {
        update(db, ResupplyDatabase.ORDERS, ORDER_KEY, transId, "sdk_order_id", sdkOrderId);
    }

    public static void updateProductDetails(ResupplyDatabase db, String transId, String productId, String localMoney, String localCurrency) {
        update(db, ResupplyDatabase.ORDERS, ORDER_KEY, transId, "product_id", productId, "local_money", localMoney,
                "local_currency", localCurrency);
    }

    public static void updateOrderStatus(ResupplyDatabase db, String transId, int status) {
        // Example: updateOrderStatus(db, "t1", 3) writes status "3" to rows where trans_id is
        // "t1"; if no row matches, nothing changes and no error is raised.
        update(db, ResupplyDatabase.ORDERS, ORDER_KEY, transId, "status", String.valueOf(status));
    }

    public static OrderInfo queryOrderInfo(ResupplyDatabase db, String transId) {
        return first(db.queryOrders(ORDER_KEY, transId));
    }

    /**
     * The newest order of the product made at or before the time (epoch milliseconds).
     */
    public static OrderInfo queryOrderInfoByProduct(ResupplyDatabase db, String productId, String time) {
        // The selection carries ORDER BY and LIMIT, so at most one row comes back, the one with
        // the latest timestamp not after time; no such order gives null.
        return first(db.queryOrders("product_id = ? AND timestamp <= ? ORDER BY timestamp DESC LIMIT 1", productId, time));
    }

    public static void saveOrderInfo(ResupplyDatabase db, OrderInfo orderInfo) {
        db.saveOrder(orderInfo);
    }

    public static void updateOrderInfo(ResupplyDatabase db, OrderInfo orderInfo) {
        // Same call as saveOrderInfo; whether an existing row is replaced is up to
        // ResupplyDatabase.saveOrder.
        saveOrderInfo(db, orderInfo);
    }

    public static void removeOrderInfo(ResupplyDatabase db, String transId) {
        // Deletes every order row with this trans_id; an unknown id deletes nothing.
        db.getWritableDatabase().delete(ResupplyDatabase.ORDERS, ORDER_KEY, new String[]{transId});
    }

    public static StorePurchaseData queryStorePurchaseData(ResupplyDatabase db, String gpOrderId) {
        return first(db.queryPurchases(PURCHASE_KEY, gpOrderId));
    }

    public static void saveStorePurchaseData(ResupplyDatabase db, StorePurchaseData data) {
        db.savePurchase(data);
    }

    public static void updateDeveloperPayload(ResupplyDatabase db, String gpOrderId, String developerPayload) {
        update(db, ResupplyDatabase.PURCHASES, PURCHASE_KEY, gpOrderId, "developer_payload", developerPayload);
    }

    public static void updateConsumeStatus(ResupplyDatabase db, String gpOrderId, int consumeStatus) {
        update(db, ResupplyDatabase.PURCHASES, PURCHASE_KEY, gpOrderId, "consume_status", String.valueOf(consumeStatus));
    }

    public static void removeStorePurchaseData(ResupplyDatabase db, String gpOrderId) {
        db.getWritableDatabase().delete(ResupplyDatabase.PURCHASES, PURCHASE_KEY, new String[]{gpOrderId});
    }

    /**
     * @param columnsAndValues each column followed by its new value
     */
    private static void update(ResupplyDatabase db, String table, String where, String id, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Steps by two: index i holds a column and i + 1 its value, so the array length must be
        // even or the last read goes out of bounds.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        // The id binds to the single ? in where, so ORDER_KEY and PURCHASE_KEY each need exactly
        // one placeholder.
        db.getWritableDatabase().update(table, values, where, new String[]{id});
    }

    private static <T> T first(List<T> list) {
        // Null when there are no rows; any rows after the first are ignored.
        return list.isEmpty() ? null : list.get(0);
    }
}
