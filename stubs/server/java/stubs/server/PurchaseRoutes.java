// Part of the stand-in for the SDK's game server: its payment paths.
package stubs.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game server's payment paths of Google Play (synchronous and asynchronous),
 * OneStore and DMM. Each request's sign is checked with the game's secret from the "purchase" key
 * of the data file, as the library computes it: lower-hex MD5 of the concatenated fields. A submit
 * hands out an order id; a delivery checks the purchase data against its order and delivers it
 * once (result 1), answering 20060 to a second delivery. While "refuseDeliveries" is true in the
 * data, deliveries fail (HTTP 500).
 */
final class PurchaseRoutes {

    private final JSONObject purchase;
    // the orders handed out, by order id
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    // shared by every server in the JVM, so no two servers hand out the same order id
    private static final AtomicInteger counter = new AtomicInteger();

    private PurchaseRoutes(JSONObject purchase) {
        this.purchase = purchase;
    }

    static void register(SdkServer server) throws Exception {
        PurchaseRoutes routes = new PurchaseRoutes(server.data().getJSONObject("purchase"));
        for (String path : new String[]{"google_play/submit", "one_store/submit", "dmm_recibo/submit"}) {
            server.route(path, params -> routes.submit(params, false));
        }
        server.route("google_play/submitAsync", params -> routes.submit(params, true));
        for (String path : new String[]{"google_play/callback", "one_store/callback_v5", "dmm_recibo/callback"}) {
            server.route(path, params -> routes.deliver(params, false));
        }
        server.route("google_play/callbackAsync", params -> routes.deliver(params, true));
    }

    /**
     * sign = SECRETKEY + gameId + serverId + loginAccount + productId + cpOrderId + localMoney
     * + localCurrency + timeStamp; the asynchronous submit also names the SDK's order (sdkOrderId).
     */
    private JSONObject submit(Map<String, String> params, boolean async) throws Exception {
        String gameId = params.get("gameId");
        String secret = purchase.getJSONObject("secrets").optString(gameId, null);
        if (secret == null) {
            return new JSONObject(SdkServer.error(0, "unknown game " + gameId));
        }
        if (!signed(params, secret, "gameId", "serverId", "loginAccount", "productId", "cpOrderId", "localMoney", "localCurrency", "timeStamp")) {
            return new JSONObject(SdkServer.error(0, "bad sign"));
        }
        if (async && isEmpty(params.get("sdkOrderId"))) {
            return new JSONObject(SdkServer.error(0, "no sdkOrderId"));
        }
        String orderId = "GO" + gameId + "-" + counter.incrementAndGet();
        orders.put(orderId, new JSONObject().put("gameId", gameId).put("productId", params.get("productId"))
                .put("localMoney", params.get("localMoney")).put("sdkOrderId", params.get("sdkOrderId")));
        return new JSONObject().put("result", 1).put("data", new JSONObject().put("orderId", orderId));
    }

    /**
     * sign = SECRETKEY + purchaseData + dataSignature + orderId + timeStamp; the asynchronous
     * delivery signs localMoney + localCurrency before timeStamp and names the order's sdkOrderId.
     */
    private synchronized JSONObject deliver(Map<String, String> params, boolean async) throws Exception {
        if (purchase.optBoolean("refuseDeliveries")) {
            throw new IllegalStateException("deliveries refused");
        }
        JSONObject order = orders.get(String.valueOf(params.get("orderId")));
        if (order == null) {
            return new JSONObject(SdkServer.error(0, "unknown order " + params.get("orderId")));
        }
        String secret = purchase.getJSONObject("secrets").getString(order.getString("gameId"));
        boolean signed = async
                ? order.optString("sdkOrderId").equals(params.get("sdkOrderId"))
                && signed(params, secret, "purchaseData", "dataSignature", "orderId", "localMoney", "localCurrency", "timeStamp")
                : signed(params, secret, "purchaseData", "dataSignature", "orderId", "timeStamp");
        if (!signed) {
            return new JSONObject(SdkServer.error(0, "bad sign"));
        }
        if (!order.getString("productId").equals(new JSONObject(params.get("purchaseData")).optString("productId"))) {
            return new JSONObject(SdkServer.error(0, "the purchase is not of the order's product"));
        }
        if (order.optBoolean("delivered")) {
            return new JSONObject(SdkServer.error(20060, "already delivered"));
        }
        order.put("delivered", true);
        return new JSONObject().put("result", 1).put("data", new JSONObject().put("orderId", params.get("orderId"))
                .put("productId", order.getString("productId"))
                .put("money", Long.parseLong(order.getString("localMoney")) / 1e6));
    }

    private static boolean signed(Map<String, String> params, String secret, String... fields) throws Exception {
        StringBuilder text = new StringBuilder(secret);
        for (String field : fields) {
            text.append(params.get(field));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(params.get("sign"));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
