/*
 * Builds each store's purchase requests against a local SdkServer. The setup prepares one order,
 * its product details for the submit request, a paid store purchase for the delivery request and a
 * price Bundle. assertBuilder checks a builder's URLs, its gameId and orderId, and that each sign
 * is the MD5 of SECRET_KEY followed by the listed fields. Google Play, ONE store, DMM and Google
 * Play async are run through the same checks.
 */
package com.lanrato.riversdk.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.model.UserInfo2;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseParamsProvider;
import com.lanrato.riversdk.purchaserequest.GooglePlaySyncPurchaseRequestUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The request builders of each store: submit and deliver URLs, and signs over the fields in the
 * order their comments give.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRequestTest {

    /**
     * Field order matters: the sign is computed over values in exactly this order.
     */
    private static final String[] SUBMIT_SIGNED = {"gameId", "serverId", "loginAccount", "productId", "cpOrderId", "localMoney", "localCurrency", "timeStamp"};
    private static final String[] DELIVER_SIGNED = {"purchaseData", "dataSignature", "orderId", "timeStamp"};
    /**
     * The async delivery also signs the price fields that the prices Bundle supplies.
     */
    private static final String[] ASYNC_DELIVER_SIGNED = {"purchaseData", "dataSignature", "orderId", "localMoney", "localCurrency", "timeStamp"};

    private SdkServer server;
    private PurchaseInfo purchase;
    private PurchaseProductDetails details;
    private StorePurchaseData paid;
    private Bundle prices;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.startWithServer();
        UserInfo2.getInstance().setLoginAccount("player@example.org");
        purchase = new PurchaseInfo("r1", "Hero", "10", "s1", "gem_small", "cp-7", "note", "0");
        // The async submit must carry this transaction id as sdkOrderId.
        purchase.setTransId("RS0123456789abcdef0123456789abcdef");
        details = new PurchaseProductDetails(Platform.GOOGLEPLAY);
        details.setPriceMicros("990000");
        details.setCurrencyCode("USD");
        paid = new StorePurchaseData(Platform.GOOGLEPLAY);
        paid.setOriginPurchaseData("{\"productId\":\"gem_small\"}");
        paid.setSignature("c2lnbmF0dXJl");
        // The developer payload is what the delivery request sends as orderId.
        paid.setDeveloperPayload("GO1001-9");
        prices = new Bundle();
        prices.putString("localMoney", "990000");
        prices.putString("localCurrency", "USD");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Concatenates values with no separator; a field missing from params adds the text "null". For
     * delivery that is MD5(SECRET_KEY + purchase JSON + "c2lnbmF0dXJl" + "GO1001-9" + timeStamp).
     */
    private static void assertSigned(Map<String, String> params, String... fields) {
        StringBuilder text = new StringBuilder(TestSdk.SECRET_KEY);
        for (String field : fields) {
            text.append(params.get(field));
        }
        assertEquals(MD5Util.md5(text.toString()), params.get("sign"));
    }

    /**
     * Which request buildParams builds follows its second argument: product details give submit
     * fields, a paid purchase gives delivery fields.
     */
    private void assertBuilder(PurchaseParamsProvider builder, String submitPath, String deliverPath, String... deliverSigned) {
        assertEquals(server.baseUrl() + submitPath, builder.getSubmitUrl(Platform.GOOGLEPLAY));
        assertEquals(server.baseUrl() + deliverPath, builder.getDeliverUrl(Platform.GOOGLEPLAY));
        // Submit needs no extra values, so an empty Bundle is passed.
        Map<String, String> submit = builder.buildParams(purchase, details, new Bundle());
        assertSigned(submit, SUBMIT_SIGNED);
        assertEquals(TestSdk.GAME_ID, submit.get("gameId"));
        Map<String, String> deliver = builder.buildParams(purchase, paid, prices);
        assertSigned(deliver, deliverSigned);
        assertEquals("GO1001-9", deliver.get("orderId"));
    }

    @Test
    public void eachStoreSignsItsSubmitAndDeliverFieldsInTheGivenOrder() {
        assertBuilder(new GooglePlaySyncPurchaseRequestUtils(), "google_play/submit", "google_play/callback", DELIVER_SIGNED);
        assertBuilder(new OneStorePurchaseHandler(), "one_store/submit", "one_store/callback_v5", DELIVER_SIGNED);
        assertBuilder(new DmmPurchaseHandler(), "dmm_recibo/submit", "dmm_recibo/callback", DELIVER_SIGNED);
        // DMM's delivery request carries no gameId at all.
        assertNull(new DmmPurchaseHandler().buildParams(purchase, paid, prices).get("gameId"));
        assertBuilder(new GooglePlayAsyncRequestUtils(), "google_play/submitAsync", "google_play/callbackAsync", ASYNC_DELIVER_SIGNED);
        assertEquals(purchase.getTransId(), new GooglePlayAsyncRequestUtils().buildParams(purchase, details, new Bundle()).get("sdkOrderId"));
    }
}
