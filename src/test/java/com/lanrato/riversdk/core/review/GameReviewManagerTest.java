/*
 * Drives GameReviewManager with a config for the event level_up and a threshold of 10. A value
 * below the threshold shows nothing. Reaching it shows the dialog once, reports the event to
 * appScore/collectData, and hands the config's store url to the listener when the rate button is
 * clicked. The record that the event was shown outlives removing and setting the config again, so
 * it does not show a second time.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.app.Dialog;

import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.common.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class GameReviewManagerTest {

    /**
     * eventValue is compared with the values passed to checkShowReviewDialog, and showInfo.url is
     * what the listener receives on rate.
     */
    private static final String CONFIG = "{\"data\":{\"eventName\":\"level_up\",\"eventValue\":\"10\","
            + "\"showInfo\":{\"title\":\"Rate us\",\"content\":\"Thanks\",\"url\":\"https://store.example.org/app/1001\"}}}";

    private SdkServer server;

    @After
    public void tearDown() {
        // There is no null check, so every test must assign server before it ends.
        server.stop();
    }

    @Test
    public void dialogShowsOncePerEventWhenTheValueReachesTheConfig() throws Exception {
        server = TestSdk.startWithServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameReviewManager manager = GameReviewManager.getInstance();
        // Removing the local config first makes the test start from no saved config, whatever an
        // earlier test in the same process stored.
        manager.removeLocalConfig(activity);
        manager.setSDKReviewConfig(activity, new JSONObject(CONFIG));
        List<String> opened = new ArrayList<>();
        manager.setReviewDialogListener((a, url) -> opened.add(url));

        // 9 is below the threshold of 10, so no dialog. The first call with 12 shows one, and the
        // repeated 12 adds none, so the count is 1.
        manager.checkShowReviewDialog(activity, "level_up", "9");
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        manager.checkShowReviewDialog(activity, "level_up", "12");
        manager.checkShowReviewDialog(activity, "level_up", "12");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The report is sent in the background, so the test idles until the server has recorded
        // it. The value reported is the config's 10, not the 12 that was passed.
        TestSdk.idleUntil(() -> !server.received("appScore/collectData").isEmpty());
        assertEquals("10", server.received("appScore/collectData").get(0).get("eventValue"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rate button is looked up by its resource name at run time.
        dialog.findViewById(ResourceUtils.getResourceId(activity, "riversdk_review_rate")).performClick();
        assertEquals("[https://store.example.org/app/1001]", opened.toString());
        assertFalse(dialog.isShowing());

        // The shown event is recorded, so a fresh config does not bring it up again.
        manager.removeLocalConfig(activity);
        manager.setSDKReviewConfig(activity, new JSONObject(CONFIG));
        // The count is still 1, so no second dialog opened.
        manager.checkShowReviewDialog(activity, "level_up", "12");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
