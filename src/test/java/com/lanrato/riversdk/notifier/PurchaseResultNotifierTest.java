/*
 * Checks how PurchaseResultNotifier.sendResult turns a store stage code and message into the
 * status and msg the game's callback receives. The status depends on both the code and the
 * platform of the PurchaseInfo.
 */
package com.lanrato.riversdk.notifier;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.CallbackHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PurchaseResultNotifierTest {

    /**
     * @return "status msg" as the game's callback gets them
     */
    private static String send(Platform platform, int code, String msg) {
        // Only the platform is set; the notifier needs no other purchase fields for these cases.
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setPlatform(platform);
        StringBuilder got = new StringBuilder();
        PurchaseResultNotifier.sendResult(purchaseInfo, code, msg, null,
                (CallbackHandler) (status, result) -> got.append(status).append(' ').append(result.get("msg")));
        return got.toString();
    }

    @Test
    public void theStoresErrorHandlerTurnsAFailedStageIntoTheGamesStatus() {
        // The same code 20003 gives status -1 on DMM but 0 on Google Play, and the code is
        // prefixed to the message in brackets.
        assertEquals("-1 [20003][-1005]:network lost", send(Platform.DMM, 20003, "[-1005]:network lost"));
        assertEquals("0 [20003][-1005]:network lost", send(Platform.GOOGLEPLAY, 20003, "[-1005]:network lost"));
        assertEquals("-1 [20001][1]:canceled", send(Platform.ONESTORE, 20001, "[1]:canceled"));
        // Code 1 passes through as status 1 with the message unchanged.
        assertEquals("1 success", send(Platform.GOOGLEPLAY, 1, "success"));
    }
}
