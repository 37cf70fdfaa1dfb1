/*
 * Runs whole purchases as a game does them, through the default purchase business,
 * GooglePlayV3Activity, StandInStore and a local SdkServer. The tests cover a canceled and then
 * paid purchase, a failed delivery resupplied on entering a server, and resupply dialogs. A last
 * test covers purchase history with a pre-registration reward. Setup configures products, metas
 * and the user before the SDK starts. Helpers wait on the SDK's worker thread, read order records
 * there and click through dialogs, because deliveries and record removals happen off the test
 * thread.
 */
package com.lanrato.riversdk.purchase2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.CallbackHandler;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.UserInfo2;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandlerV9;
import com.lanrato.riversdk.y.ContactServiceAction;
import com.lanrato.riversdk.z.ResupplyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases as a game runs them: the game's purchase business, the purchase screen, the store
 * stand-in and the server stand-in; and the resupply of what was paid but not delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseBusinessTest {

    /**
     * One pair for the class: its public key goes to the SDK as GOOGLE_API_KEY and its private key
     * signs each paid purchase.
     */
    private static final KeyPair STORE_KEYS = StandInStore.newKeyPair();

    private SdkServer server;
    private Activity game;
    // what the game's purchase callback got, as "status msg"
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears products and held purchases left by earlier tests.
        StandInStore.reset();
        // Price is in micros, so 990_000 shows up as localMoney "990000" in requests.
        StandInStore.addProduct("gem_small", "inapp", 990_000, "USD", "Small gems");
        StandInStore.addProduct("pre_reward", "inapp", 0, "USD", "Pre-registration reward");
        TestSdk.setMeta("PTCODE", "googleplay");
        // Base64 without line wrapping, so the meta value is one line.
        TestSdk.setMeta("GOOGLE_API_KEY", Base64.encodeToString(STORE_KEYS.getPublic().getEncoded(), Base64.NO_WRAP));
        UserInfo2.getInstance().setLoginAccount("player@example.org");
        UserInfo2.getInstance().setUserId("u100");
        // Started only after the metas and the user are set.
        server = TestSdk.startWithServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The game buys gem_small in the purchase mode; the purchase screen runs it to the end.
     */
    private String buy(String purchaseMode) {
        TestSdk.setMeta("PURCHASE_MODE", purchaseMode);
        // Registered on every call; results grows across calls, so before marks where this
        // purchase's result will be.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE,
                (CallbackHandler) (code, result) -> results.add(code + " " + result.get("msg")));
        int before = results.size();
        PurchaseBusinessFactory.getDefaultBusiness().startPurchase(game, new PurchaseInfo("r1", "Hero", "10", "s1", "gem_small", "cp-7", "", "0"));
        // Robolectric records the started screen instead of running it, so the test builds it from
        // that Intent.
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(GooglePlayV3Activity.class.getName(), screen.getComponent().getClassName());
        Activity purchaseScreen = Robolectric.buildActivity(GooglePlayV3Activity.class, screen).setup().get();
        // Waits for both the game's callback and the screen finishing, so the purchase has fully
        // ended.
        TestSdk.idleUntil(() -> results.size() > before && purchaseScreen.isFinishing());
        return results.get(before);
    }

    private void refuseDeliveries(boolean refuse) throws Exception {
        // The server reads this flag from its data, so it can be flipped mid-test.
        server.data().getJSONObject("purchase").put("refuseDeliveries", refuse);
    }

    /**
     * The delivery requests the server got for the order.
     */
    private List<Map<String, String>> deliveries(String path, String orderId) {
        return server.received(path).stream().filter(p -> orderId.equals(p.get("orderId"))).collect(Collectors.toList());
    }

    /**
     * Waits until the SDK's background thread has run what was given to it so far.
     */
    private static void drainWorker() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        // The 10-second limit turns a stuck worker into a failure instead of a hang.
        ThreadHelper.getInstance().execute(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
    }

    /**
     * The SDK's order record, read on its background thread, so that no removal is half done.
     */
    private static OrderInfo orderOf(String transId) {
        FutureTask<OrderInfo> read = new FutureTask<>(() -> ResupplyManager.getInstance().getOrderInfoByTransId(transId));
        ThreadHelper.getInstance().execute(read);
        try {
            return read.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Confirms the next resupply dialog shown after the previous one.
     */
    private Dialog confirmNextDialog(Dialog previous) {
        // Passing null accepts the first dialog; otherwise the wait lasts until a different dialog
        // is showing.
        TestSdk.idleUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button is found by resource name through ResourceUtils.
        dialog.findViewById(ResourceUtils.getResourceId(game, "tv_confirm")).performClick();
        return dialog;
    }

    @Test
    public void unpaidPurchaseFailsThroughGoogleErrorHandlerAndPaidOneIsDeliveredAndConsumed() throws Exception {
        // No payment was arranged, so the store cancels: status -1, a submit went out, no delivery
        // did.
        assertEquals("-1 [20001][1]:The user canceled the purchase.", buy("1"));
        assertEquals(1, server.received("google_play/submit").size());
        assertTrue(server.received("google_play/callback").isEmpty());

        // Only the next purchase flow is paid, signed with the private key.
        StandInStore.payNextFlow(STORE_KEYS.getPrivate());
        assertEquals("1 success", buy("1"));
        Map<String, String> delivery = server.received("google_play/callback").get(0);
        Map<String, String> submit = server.received("google_play/submit").get(1);
        assertEquals("cp-7", submit.get("cpOrderId"));
        assertEquals("990000", submit.get("localMoney"));
        assertEquals("gem_small", new JSONObject(delivery.get("purchaseData")).getString("productId"));
        assertEquals(delivery.get("orderId"), new JSONObject(delivery.get("purchaseData")).getString("obfuscatedProfileId"));
        assertTrue(StandInStore.heldPurchases().isEmpty());
        // After a good delivery the purchase is consumed and the order record removed, read on the
        // worker.
        TestSdk.idleUntil(() -> orderOf(delivery.get("orderId")) == null);
    }

    @Test
    public void paidPurchaseWhoseDeliveryFailedIsResuppliedOnEnterServerAfterAtMostTwoRetries() throws Exception {
        refuseDeliveries(true);
        StandInStore.payNextFlow(STORE_KEYS.getPrivate());
        // Mode 2 uses the async paths, and a refused delivery reaches the game as -1 with the HTTP
        // status.
        assertTrue(buy("2").startsWith("-1 HTTP 500"));
        String orderId = server.received("google_play/callbackAsync").get(0).get("orderId");

        // the game starts again and enters a server while deliveries still fail: a try and two retries
        TestSdk.start();
        // On restart the purchase leaves the store's held list while the SDK keeps its own order
        // record.
        TestSdk.idleUntil(() -> StandInStore.heldPurchases().isEmpty());
        drainWorker();
        RiverSDKApplicationProxy.onEnterServer();
        // Four deliveries: the one from buy plus the three made on entering the server.
        TestSdk.idleUntil(() -> deliveries("google_play/callbackAsync", orderId).size() == 4);
        // the last retry is answered before deliveries work again
        drainWorker();

        refuseDeliveries(false);
        TestSdk.start();
        drainWorker();
        RiverSDKApplicationProxy.onEnterServer();
        TestSdk.idleUntil(() -> orderOf(orderId) == null);
        List<Map<String, String>> deliveries = deliveries("google_play/callbackAsync", orderId);
        // Once deliveries work, a fifth succeeds and the record is removed.
        assertEquals(5, deliveries.size());
        Map<String, String> submit = server.received("google_play/submitAsync").get(0);
        // The resupply repeats the submit's sdkOrderId and the price.
        assertEquals(submit.get("sdkOrderId"), deliveries.get(4).get("sdkOrderId"));
        assertEquals("990000", deliveries.get(4).get("localMoney"));
    }

    @Test
    public void confirmedResupplyIsDeliveredFirstAndAFailedOneOffersCustomerService() throws Exception {
        refuseDeliveries(true);
        StandInStore.payNextFlow(STORE_KEYS.getPrivate());
        // Mode 1 with deliveries refused leaves the purchase held, which the dialogs then use.
        buy("1");
        StorePurchaseData paid = new GooglePlayPurchaseHandlerV9().toStorePurchase(StandInStore.heldPurchases().get(0));
        // The developer payload is the SDK order id that deliveries carry.
        String orderId = paid.getDeveloperPayload();
        List<String> told = new ArrayList<>();
        ContactServiceAction<JSONObject> action = new ContactServiceAction<JSONObject>() {
            @Override
            public void onResupplySuccess(JSONObject data) {
                told.add("success " + (data == null ? "" : data.optString("orderId")));
            }

            @Override
            public void onResupplyFailure(String message) {
                told.add("failure " + message);
            }

            @Override
            public void onResupplyCancel() {
                told.add("cancel");
            }

            @Override
            public void onContactService() {
                told.add("contact");
            }
        };

        ResupplyManager.getInstance().showResupplyDialog(game, paid, action);
        Dialog confirm = confirmNextDialog(null);
        // Confirming triggers a failed delivery, and a second dialog follows; confirming that one
        // calls onContactService.
        Dialog remind = confirmNextDialog(confirm);
        assertEquals(Arrays.asList("contact"), told);

        refuseDeliveries(false);
        ResupplyManager.getInstance().showResupplyDialog(game, paid, action);
        // With deliveries accepted one confirm delivers and reports success with the order id,
        // leaving status 1.
        Dialog delivered = confirmNextDialog(remind);
        TestSdk.idleUntil(() -> told.size() == 2);
        assertEquals("success " + orderId, told.get(1));
        assertEquals(1, ResupplyManager.getInstance().getOrderInfoByTransId(orderId).getStatus());

        // a second delivery of the order: the server answers 20060, kept as status 2
        ResupplyManager.getInstance().showResupplyDialog(game, paid, action);
        confirmNextDialog(delivered);
        TestSdk.idleUntil(() -> told.size() == 3);
        assertEquals(2, ResupplyManager.getInstance().getOrderInfoByTransId(orderId).getStatus());
        // Four deliveries of this order: from buy, the failed resupply, the success and the
        // repeat.
        assertEquals(4, deliveries("google_play/callback", orderId).size());

        // With no purchase the action is canceled at once, with no wait.
        ResupplyManager.getInstance().showResupplyDialog(game, null, action);
        assertEquals("cancel", told.get(3));
    }

    @Test
    public void historyTakesOutThePreRegisterRewardAndQueuesTheRestAndTheRewardIsClaimedOnce() throws Exception {
        TestSdk.setMeta("RiverSDK.PublishPlatform", "googlePlay");
        TestSdk.setMeta("PRE_REGISTER_PRODUCTID", "pre_reward");
        // Both purchases are made outside the app, so the SDK meets them only in purchase history
        // on start.
        StandInStore.buyOutsideApp("pre_reward", STORE_KEYS.getPrivate());
        Purchase gem = StandInStore.buyOutsideApp("gem_small", STORE_KEYS.getPrivate());

        TestSdk.start();
        // History keeps only the reward held and marks the user as from pre-registration.
        TestSdk.idleUntil(() -> StandInStore.heldPurchases().size() == 1);
        assertEquals("pre_reward", StandInStore.heldPurchases().get(0).getSkus().get(0));
        assertTrue(UserInfo2.getInstance().isFromPreRegister());
        drainWorker();
        RiverSDKApplicationProxy.onEnterServer();
        // The gem is delivered once a server is entered, matched by its original JSON.
        TestSdk.idleUntil(() -> server.received("google_play/callback").stream()
                .anyMatch(p -> gem.getOriginalJson().equals(p.get("purchaseData"))));

        BasePurchaseBusiness business = PurchaseBusinessFactory.getDefaultBusiness();
        business.requestPreRegisterReward(game, "s1", "r1", "Hero", business);
        TestSdk.idleUntil(() -> !UserInfo2.getInstance().isFromPreRegister());
        assertTrue(StandInStore.heldPurchases().isEmpty());
        // The reward claim is the delivery with isReward set to "1".
        Map<String, String> claim = server.received("google_play/callback").stream()
                .filter(p -> "1".equals(p.get("isReward"))).findFirst().get();
        assertEquals("pre_reward", new JSONObject(claim.get("purchaseData")).getString("productId"));

        int submits = server.received("google_play/submit").size();
        business.requestPreRegisterReward(game, "s1", "r1", "Hero", business);
        // A second claim sends no new submit.
        assertEquals(submits, server.received("google_play/submit").size());
    }
}
