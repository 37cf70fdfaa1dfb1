/*
 * Stores the SDK's orders and the store purchases in SQLite so they outlast the process. Each save
 * inserts a row or replaces the one with the same key. queryOrders and queryPurchases turn rows
 * back into OrderInfo and StorePurchaseData, column by column, with platforms kept as enum names.
 * Callers give the WHERE text with ? placeholders, and orders can also be counted and trimmed by
 * status.
 */
package com.lanrato.riversdk.core.resupply.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The resupply records on the device: the SDK's orders, kept by trans id, and the store purchases,
 * kept by store order id.
 */
public class ResupplyDatabase extends SQLiteOpenHelper {

    public static final String ORDERS = "orders";
    public static final String PURCHASES = "purchases";

    public ResupplyDatabase(Context context) {
        // onCreate builds the tables only when the database file is first created; onUpgrade runs
        // only when this version number is raised.
        super(context, "riversdk_resupply.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // local_money and local_currency hold the product details' price micros and currency code.
        // timestamp is INTEGER here, so numeric order timestamps sort as numbers.
        db.execSQL("CREATE TABLE " + ORDERS + " (trans_id TEXT PRIMARY KEY, order_id TEXT, sdk_order_id TEXT,"
                + " product_id TEXT, local_money TEXT, local_currency TEXT, status INTEGER, purchase_mode TEXT,"
                + " platform TEXT, timestamp INTEGER)");
        // Here timestamp is TEXT, unlike orders, and the key is the store order id, the same field
        // StorePurchaseData.equals compares.
        db.execSQL("CREATE TABLE " + PURCHASES + " (order_id TEXT PRIMARY KEY, developer_payload TEXT, product_id TEXT,"
                + " purchase_time TEXT, timestamp TEXT, consume_status INTEGER, purchase_type INTEGER,"
                + " purchase_state INTEGER, purchase_token TEXT, signature TEXT, origin_purchase_data TEXT,"
                + " package_name TEXT, platform TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<StorePurchaseData> queryPurchaseData() {
        // "1 = 1" fills the WHERE clause that queryPurchases always writes, so every row is
        // returned.
        return queryPurchases("1 = 1");
    }

    /**
     * The newest orders, at most limit of them.
     */
    public List<OrderInfo> queryOrderInfos(int limit) {
        // The ORDER BY rides in the where text after the condition; with a limit of 20, the 20
        // orders with the largest timestamps come back, newest first.
        return queryOrders("1 = 1 ORDER BY timestamp DESC LIMIT ?", String.valueOf(limit));
    }

    public long countOrdersByStatus(int status) {
        // The status is bound as a string argument, and only the number of matching rows is
        // returned.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), ORDERS, "status = ?", new String[]{String.valueOf(status)});
    }

    /**
     * Deletes the oldest count orders that have the status.
     */
    public void deleteOrdersByStatus(int status, int count) {
        // A subquery picks the trans ids because delete takes no ORDER BY or LIMIT; ascending
        // timestamp puts the oldest first. Example: five orders with status 1 and a count of 2
        // delete the two with the smallest timestamps and leave three.
        getWritableDatabase().delete(ORDERS, "trans_id IN (SELECT trans_id FROM " + ORDERS
                        + " WHERE status = ? ORDER BY timestamp LIMIT ?)",
                new String[]{String.valueOf(status), String.valueOf(count)});
    }

    /**
     * @param where the condition (and order) after WHERE, its values as ? parameters
     */
    public List<OrderInfo> queryOrders(String where, String... args) {
        List<OrderInfo> orders = new ArrayList<>();
        // where is appended as text, and only the values in args are bound; the cursor is closed
        // when the block ends.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + ORDERS + " WHERE " + where, args)) {
            while (cursor.moveToNext()) {
                OrderInfo order = new OrderInfo();
                order.setTransId(text(cursor, "trans_id"));
                order.setOrderId(text(cursor, "order_id"));
                order.setSdkOrderId(text(cursor, "sdk_order_id"));
                order.setProductId(text(cursor, "product_id"));
                order.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                order.setPurchaseMode(text(cursor, "purchase_mode"));
                order.setPlatform(platform(cursor));
                // getString on the integer column gives decimal text, which OrderInfo.compareTo
                // can parse.
                order.setTimestamp(text(cursor, "timestamp"));
                // Details are rebuilt only when a price column has a value; the order never comes
                // back with a PurchaseInfo.
                if (text(cursor, "local_money") != null || text(cursor, "local_currency") != null) {
                    PurchaseProductDetails details = new PurchaseProductDetails(order.getPlatform());
                    details.setProductId(order.getProductId());
                    details.setPriceMicros(text(cursor, "local_money"));
                    details.setCurrencyCode(text(cursor, "local_currency"));
                    order.setProductDetails(details);
                }
                orders.add(order);
            }
        }
        return orders;
    }

    public List<StorePurchaseData> queryPurchases(String where, String... args) {
        List<StorePurchaseData> purchases = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + PURCHASES + " WHERE " + where, args)) {
            while (cursor.moveToNext()) {
                // The platform is read first because StorePurchaseData takes it only in its
                // constructor.
                StorePurchaseData data = new StorePurchaseData(platform(cursor));
                data.setOrderId(text(cursor, "order_id"));
                data.setDeveloperPayload(text(cursor, "developer_payload"));
                data.setProductId(text(cursor, "product_id"));
                data.setPurchaseTime(text(cursor, "purchase_time"));
                // Replaces the construction-time default with the time saved in the row.
                data.setTimestamp(text(cursor, "timestamp"));
                data.setConsumeStatus(cursor.getInt(cursor.getColumnIndexOrThrow("consume_status")));
                data.setPurchaseType(cursor.getInt(cursor.getColumnIndexOrThrow("purchase_type")));
                data.setPurchaseState(cursor.getInt(cursor.getColumnIndexOrThrow("purchase_state")));
                data.setPurchaseToken(text(cursor, "purchase_token"));
                data.setSignature(text(cursor, "signature"));
                data.setOriginPurchaseData(text(cursor, "origin_purchase_data"));
                data.setPackageName(text(cursor, "package_name"));
                purchases.add(data);
            }
        }
        return purchases;
    }

    /**
     * Inserts the order, or replaces the one with its trans id.
     */
    public void saveOrder(OrderInfo order) {
        ContentValues values = new ContentValues();
        values.put("trans_id", order.getTransId());
        values.put("order_id", order.getOrderId());
        values.put("sdk_order_id", order.getSdkOrderId());
        values.put("product_id", order.getProductId());
        // Without details the price columns are left out; because a replace deletes the old row
        // and inserts a new one, a price saved before reads back as null.
        if (order.getProductDetails() != null) {
            values.put("local_money", order.getProductDetails().getPriceMicros());
            values.put("local_currency", order.getProductDetails().getCurrencyCode());
        }
        values.put("status", order.getStatus());
        values.put("purchase_mode", order.getPurchaseMode());
        values.put("platform", order.getPlatform() == null ? null : order.getPlatform().name());
        // Numeric text put into this INTEGER column is stored as an integer by SQLite's type
        // affinity.
        values.put("timestamp", order.getTimestamp());
        // A conflict on the trans_id key replaces the row, so saving the same trans id twice keeps
        // one order.
        getWritableDatabase().insertWithOnConflict(ORDERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inserts the purchase, or replaces the one with its store order id.
     */
    public void savePurchase(StorePurchaseData data) {
        ContentValues values = new ContentValues();
        values.put("order_id", data.getOrderId());
        values.put("developer_payload", data.getDeveloperPayload());
        values.put("product_id", data.getProductId());
        values.put("purchase_time", data.getPurchaseTime());
        values.put("timestamp", data.getTimestamp());
        values.put("consume_status", data.getConsumeStatus());
        values.put("purchase_type", data.getPurchaseType());
        values.put("purchase_state", data.getPurchaseState());
        values.put("purchase_token", data.getPurchaseToken());
        values.put("signature", data.getSignature());
        values.put("origin_purchase_data", data.getOriginPurchaseData());
        values.put("package_name", data.getPackageName());
        values.put("platform", data.getPlatform() == null ? null : data.getPlatform().name());
        // A conflict on the order_id key replaces the whole row, rewriting every column with this
        // object's values.
        getWritableDatabase().insertWithOnConflict(PURCHASES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String text(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a column the table lacks; a
        // NULL value reads as null.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static PlatformInfo.Platform platform(Cursor cursor) {
        String name = text(cursor, "platform");
        // valueOf throws IllegalArgumentException for a name the enum does not have, which ends
        // the whole query with that exception.
        return name == null ? null : PlatformInfo.Platform.valueOf(name);
    }
}
