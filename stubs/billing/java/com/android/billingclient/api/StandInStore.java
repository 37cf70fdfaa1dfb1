// Stand-in for the Google Play store behind the Play Billing 4 library (neither can be had here).
// It answers unpaid: a billing flow ends USER_CANCELED with no purchase and no purchase is owned,
// unless a test's own call makes it pay the next flow or take a purchase made outside the app. It
// knows the products a test registers. Its purchases carry the obfuscated ids their flow gave and
// a SHA1withRSA signature of their JSON made with the key the test hands it. Answers reach the
// client's listeners on the main thread, as the real client's do. The static methods are the
// test's controls; the library code calls none of them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StandInStore {

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    // owned purchases by purchase token
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final List<Client> connected = new ArrayList<>();
    private static String packageName = "";
    private static boolean payNextFlow;
    private static PrivateKey signingKey;
    private static int drops;
    private static int counter;

    private StandInStore() {
    }

    /**
     * Forgets products, owned purchases, connections and pending instructions.
     */
    public static void reset() {
        products.clear();
        owned.clear();
        connected.clear();
        payNextFlow = false;
        signingKey = null;
        drops = 0;
    }

    public static void addProduct(String sku, String skuType, long priceMicros, String currency, String title) throws Exception {
        JSONObject json = new JSONObject()
                .put("productId", sku)
                .put("type", skuType)
                .put("price", String.format(Locale.US, "%s %.2f", currency, priceMicros / 1e6))
                .put("price_amount_micros", priceMicros)
                .put("price_currency_code", currency)
                .put("title", title)
                .put("description", title);
        products.put(sku, new SkuDetails(json.toString()));
    }

    /**
     * A key pair as the store makes one for an app: a test signs purchases with its private key and
     * gives the public key to the library.
     */
    public static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 1024-bit key, where the Play Console gives each app a 2048-bit RSA key.
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The next billing flow is paid; its purchase is signed with the key (null: no signature).
     */
    public static void payNextFlow(PrivateKey key) {
        payNextFlow = true;
        signingKey = key;
    }

    /**
     * A purchase of the product made outside the app (so without obfuscated ids): the store holds
     * it as owned and tells each connected client's purchases listener.
     */
    public static Purchase buyOutsideApp(String sku, PrivateKey key) throws Exception {
        final Purchase purchase = makePurchase(sku, null, null, key);
        for (final Client client : connected) {
            client.main.post(() -> client.listener.onPurchasesUpdated(
                    result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase)));
        }
        return purchase;
    }

    /**
     * The purchases the store holds, oldest first.
     */
    public static List<Purchase> heldPurchases() {
        return new ArrayList<>(owned.values());
    }

    /**
     * The connection drops at each of the next requests, which answer SERVICE_DISCONNECTED.
     */
    public static void dropConnection(int times) {
        drops = times;
    }

    private static Purchase makePurchase(String sku, String accountId, String profileId, PrivateKey key) throws Exception {
        counter++;
        // The JSON has no acknowledged, quantity or autoRenewing field, though Play's purchase
        // JSON has them, so nothing in it marks the purchase as acknowledged.
        JSONObject json = new JSONObject()
                .put("orderId", "GPA.STANDIN-" + counter)
                .put("packageName", packageName)
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 1)
                .put("purchaseToken", "standin-token-" + counter);
        if (accountId != null) {
            json.put("obfuscatedAccountId", accountId);
        }
        if (profileId != null) {
            json.put("obfuscatedProfileId", profileId);
        }
        String data = json.toString();
        String signature = "";
        if (key != null) {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        }
        Purchase purchase = new Purchase(data, signature);
        owned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static String typeOf(String sku) {
        SkuDetails details = products.get(sku);
        return details == null ? BillingClient.SkuType.INAPP : details.getType();
    }

    /**
     * The client the library's BillingClient.Builder makes.
     */
    static final class Client extends BillingClient {
        final Handler main = new Handler(Looper.getMainLooper());
        final PurchasesUpdatedListener listener;
        private BillingClientStateListener stateListener;
        private boolean ready;

        Client(Context context, PurchasesUpdatedListener listener) {
            packageName = context.getPackageName();
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            stateListener = listener;
            main.post(() -> {
                ready = true;
                if (!connected.contains(this)) {
                    connected.add(this);
                }
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            });
        }

        @Override
        public void endConnection() {
            ready = false;
            connected.remove(this);
        }

        /**
         * SERVICE_DISCONNECTED when not connected or when the test drops the connection now;
         * null when the request may go on.
         */
        private BillingResult refusal() {
            if (ready && drops > 0) {
                drops--;
                endConnection();
                main.post(stateListener::onBillingServiceDisconnected);
            }
            return ready ? null : result(BillingResponseCode.SERVICE_DISCONNECTED);
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            BillingResult refused = refusal();
            if (refused != null) {
                return refused;
            }
            // Only SUBSCRIPTIONS answers OK here; the real client also answers OK for the other
            // feature types the device's Play store supports, such as SUBSCRIPTIONS_UPDATE.
            return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
                    : BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
            final BillingResult refused = refusal();
            final List<SkuDetails> found = new ArrayList<>();
            for (String sku : params.skus) {
                SkuDetails details = products.get(sku);
                if (refused == null && details != null && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
            main.post(() -> listener.onSkuDetailsResponse(refused != null ? refused : result(BillingResponseCode.OK), found));
        }

        /**
         * Runs on any thread and shows no screen, ending the flow at once as paid or
         * USER_CANCELED; the real client must be called on the main thread and opens Play's
         * purchase screen.
         */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            BillingResult answer = refusal();
            List<Purchase> bought = null;
            if (answer == null && params.skuDetails == null) {
                answer = result(BillingResponseCode.DEVELOPER_ERROR);
            } else if (answer == null && payNextFlow) {
                payNextFlow = false;
                try {
                    bought = Collections.singletonList(makePurchase(params.skuDetails.getSku(),
                            params.obfuscatedAccountId, params.obfuscatedProfileId, signingKey));
                    answer = result(BillingResponseCode.OK);
                } catch (Exception e) {
                    answer = result(BillingResponseCode.ERROR);
                }
            } else if (answer == null) {
                answer = result(BillingResponseCode.USER_CANCELED);
            }
            final BillingResult flowResult = answer;
            final List<Purchase> purchases = bought;
            main.post(() -> listener.onPurchasesUpdated(flowResult, purchases));
            return flowResult;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            BillingResult refused = refusal();
            if (refused != null) {
                return new Purchase.PurchasesResult(refused, null);
            }
            List<Purchase> list = new ArrayList<>();
            for (Purchase purchase : owned.values()) {
                if (typeOf(purchase.getSkus().get(0)).equals(skuType)) {
                    list.add(purchase);
                }
            }
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK), list);
        }

        @Override
        public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
            BillingResult refused = refusal();
            final BillingResult answer = refused != null ? refused
                    : result(owned.remove(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
            main.post(() -> listener.onConsumeResponse(answer, params.purchaseToken));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
            BillingResult refused = refusal();
            // Only checks that the token is held and changes nothing; on Play the acknowledgement
            // is recorded, and later purchase queries show the purchase as acknowledged.
            final BillingResult answer = refused != null ? refused
                    : result(owned.containsKey(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
            main.post(() -> listener.onAcknowledgePurchaseResponse(answer));
        }
    }
}
