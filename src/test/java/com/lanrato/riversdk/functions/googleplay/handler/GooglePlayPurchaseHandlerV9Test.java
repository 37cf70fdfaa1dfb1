/*
 * Each test resets the store to two products, one in-app and one subscription, and connects a
 * fresh handler with the store's public key. It then drives product queries, launches, ownership
 * queries and consumption. Every call answers through an Answer, and await idles the looper until
 * one outcome arrives. Purchases signed with STORE_KEYS pass the handler's check and those signed
 * with OTHER_KEYS fail it. The last tests cover BillingManager acknowledgement and the retry on a
 * dropped connection.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.billing.BillingError;
import com.lanrato.riversdk.billing.BillingErrors;
import com.lanrato.riversdk.billing.BillingManager;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Google Play purchases through GooglePlayPurchaseHandlerV9, as a purchase flow drives it, against
 * the store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseHandlerV9Test {

    /**
     * The key pairs are static, so every test shares them. Only the STORE_KEYS public key is given
     * to the handler.
     */
    private static final KeyPair STORE_KEYS = StandInStore.newKeyPair();
    private static final KeyPair OTHER_KEYS = StandInStore.newKeyPair();

    private final Context context = RuntimeEnvironment.getApplication();
    private GooglePlayPurchaseHandlerV9 handler;

    /**
     * Records the one answer a call gives.
     */
    private static class Answer<T> implements ResultCallback<T> {
        /**
         * result is set only on success, and code and message only on failure or error. done is
         * set by every outcome, cancel included.
         */
        T result;
        int code;
        String message;
        boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        @Override
        public void onCancel() {
            done = true;
        }

        @Override
        public void onError(int code, String message, Map<String, Object> dataMap) {
            // The error's dataMap is dropped, so an error reads the same as a failure.
            onFailure(code, message);
        }

        /**
         * done is never cleared here. Waiting for a second answer on the same Answer needs done
         * reset by hand.
         */
        Answer<T> await() {
            TestSdk.idleUntil(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The store state is static and outlives each test, so it is cleared before products are
        // added.
        StandInStore.reset();
        StandInStore.addProduct("gem_small", "inapp", 990_000, "USD", "Small gems");
        // The subscription costs 4_990_000 micros, which is 4.99 EUR.
        StandInStore.addProduct("vip_month", "subs", 4_990_000, "EUR", "VIP month");
        handler = connectedHandler();
    }

    private GooglePlayPurchaseHandlerV9 connectedHandler() {
        GooglePlayPurchaseHandlerV9 connected = new GooglePlayPurchaseHandlerV9();
        String publicKey = Base64.encodeToString(STORE_KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
        Answer<Integer> init = new Answer<>();
        connected.initialize(context, new PlatformInfo.PlatformConfig(null, publicKey), init);
        // An init result of 1 is what the tests take as a connected handler.
        assertEquals(Integer.valueOf(1), init.await().result);
        return connected;
    }

    private Answer<PurchaseProductDetails> fetch(GooglePlayPurchaseHandlerV9 from, String productId) {
        Answer<PurchaseProductDetails> answer = new Answer<>();
        from.fetchProductDetail(context, productId, answer);
        return answer.await();
    }

    private Answer<StorePurchaseData> launch(String transId) {
        OrderInfo order = new OrderInfo();
        order.setProductDetails(fetch(handler, "gem_small").result);
        order.setObfuscatedAccountId("user-77");
        order.setObfuscatedProfileId(transId);
        Answer<StorePurchaseData> answer = new Answer<>();
        handler.launchPurchase(Robolectric.buildActivity(Activity.class).setup().get(), order, answer);
        return answer.await();
    }

    private Answer<List<StorePurchaseData>> owned() {
        Answer<List<StorePurchaseData>> answer = new Answer<>();
        handler.queryPurchases(context, "inapp", answer);
        return answer.await();
    }

    @Test
    public void productQueriesGiveStoreDetailsAndAnUnknownIdFails() throws Exception {
        PurchaseProductDetails gem = fetch(handler, "gem_small").result;
        assertEquals("990000", gem.getPriceMicros());
        assertEquals("USD", gem.getCurrencyCode());
        assertEquals("gem_small", new JSONObject(gem.getJsonData()).getString("productId"));

        Answer<PurchaseProductDetails> vip = new Answer<>();
        handler.queryProductDetail(context, "vip_month", vip);
        assertEquals("EUR", vip.await().result.getCurrencyCode());

        List<String> both = Arrays.asList("gem_small", "vip_month");
        Answer<List<PurchaseProductDetails>> inApp = new Answer<>();
        // queryProducts with both ids returns only the in-app product. queryProductsByType with 2
        // returns the subscription.
        handler.queryProducts(context, both, inApp);
        assertEquals(1, inApp.await().result.size());
        assertEquals("990000", inApp.result.get(0).getPriceMicros());
        Answer<List<PurchaseProductDetails>> subs = new Answer<>();
        handler.queryProductsByType(context, 2, both, subs);
        assertEquals("4990000", subs.await().result.get(0).getPriceMicros());

        Answer<PurchaseProductDetails> unknown = fetch(handler, "no_such_gem");
        assertNull(unknown.result);
        // An unknown id fails with the store's message and gives no result.
        assertEquals("This product does not exist on Google Play.", unknown.message);
    }

    @Test
    public void purchaseIsUnpaidUntilTheStorePaysThenCarriesTheTransId() throws Exception {
        // Without payNextFlow the store leaves the flow unpaid, and the failure message starts
        // with "[1]:".
        Answer<StorePurchaseData> unpaid = launch("T-1001");
        assertNull(unpaid.result);
        assertTrue(unpaid.message, unpaid.message.startsWith("[1]:"));

        // This signs the next flow with the store's private key, so it passes the handler's check
        // against the public key.
        StandInStore.payNextFlow(STORE_KEYS.getPrivate());
        StorePurchaseData paid = launch("T-1002").result;
        assertEquals("T-1002", paid.getDeveloperPayload());
        assertEquals("gem_small", paid.getProductId());
        assertEquals("user-77", new JSONObject(paid.getOriginPurchaseData()).getString("obfuscatedAccountId"));
    }

    @Test
    public void badSignatureOrAnotherProductsPurchaseFails() throws Exception {
        // A purchase signed with the other private key fails the check against the public key.
        StandInStore.payNextFlow(OTHER_KEYS.getPrivate());
        Answer<StorePurchaseData> forged = launch("T-2001");
        assertNull(forged.result);
        assertTrue(forged.message, forged.message.contains("signature is bad"));

        // a purchase of another product reaches the flow still open for gem_small
        forged.done = false;
        StandInStore.buyOutsideApp("vip_month", STORE_KEYS.getPrivate());
        assertEquals(BillingErrors.GENERAL_ERROR.getMessage(), forged.await().message);
        assertNull(forged.result);
    }

    @Test
    public void ownedPurchasesAreListedAndConsumed() throws Exception {
        StandInStore.payNextFlow(STORE_KEYS.getPrivate());
        launch("T-3001");
        // Buying outside the app adds a second owned gem_small, giving the two owned purchases
        // asserted below.
        StandInStore.buyOutsideApp("gem_small", STORE_KEYS.getPrivate());
        List<StorePurchaseData> owned = owned().result;
        assertEquals(2, owned.size());
        // The purchase from the launch is listed first.
        assertEquals("T-3001", owned.get(0).getDeveloperPayload());

        Answer<StorePurchaseData> single = new Answer<>();
        handler.consumePurchase(context, owned.get(0), single);
        assertEquals("T-3001", single.await().result.getDeveloperPayload());

        // the batch consumes the second one; the first is no longer owned
        Answer<Map<String, Object>> batch = new Answer<>();
        // The batch holds both purchases. The first was already consumed and fails, while the
        // second succeeds. Failures are keyed by the purchase itself.
        handler.consumePurchases(context, owned, batch);
        List<?> consumed = (List<?>) batch.await().result.get("CONSUME_SUCCESS_LIST");
        Map<?, ?> failed = (Map<?, ?>) batch.result.get("CONSUME_FAIL_MAP");
        assertEquals(1, consumed.size());
        assertEquals(1, failed.size());
        assertEquals("T-3001", ((StorePurchaseData) failed.keySet().iterator().next()).getDeveloperPayload());
        assertEquals(0, owned().result.size());
    }

    @Test
    public void billingManagerAcknowledgesOwnedPurchasesOnly() throws Exception {
        BillingManager billing = new BillingManager();
        Answer<Integer> init = new Answer<>();
        billing.initialize(context, "", init);
        init.await();
        Purchase held = StandInStore.buyOutsideApp("gem_small", null);
        Purchase unknown = new Purchase("{\"productId\":\"gem_small\",\"purchaseToken\":\"never-sold\"}", "");

        Answer<Map<String, Object>> acks = new Answer<>();
        billing.acknowledgePurchases(context, Arrays.asList(held, unknown), acks);
        // BillingManager reports under its own keys, consume_succ_list and consume_fail_map. Only
        // the purchase the store sold is acknowledged.
        assertEquals(Collections.singletonList(held), acks.await().result.get("consume_succ_list"));
        Map<?, ?> failed = (Map<?, ?>) acks.result.get("consume_fail_map");
        assertEquals(8, ((BillingError) failed.get(unknown)).getCode());
    }

    @Test
    public void droppedConnectionIsRetriedTwiceThenFails() {
        // Two drops are retried through and the query still succeeds. Three drops on a fresh
        // handler fail, with a message starting "[-1]:".
        StandInStore.dropConnection(2);
        assertEquals("990000", fetch(handler, "gem_small").result.getPriceMicros());

        StandInStore.dropConnection(3);
        Answer<PurchaseProductDetails> dropped = fetch(connectedHandler(), "gem_small");
        assertNull(dropped.result);
        assertTrue(dropped.message, dropped.message.startsWith("[-1]:"));
    }
}
