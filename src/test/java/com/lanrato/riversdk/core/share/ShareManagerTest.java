/*
 * Each share starts a screen for result, and its callback fires only when the game forwards that
 * screen's result to ShareManager.onActivityResult. The callback appends "code msg" to results, so
 * each index is the order in which shares finished. setUp sets SECRETKEY and the Facebook host
 * before starting the SDK. SOCIAL_APP_HOST is set only by the test that needs it.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.net.Uri;

import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.core.callback.SDKCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game shares through each share handler with its settings as the config.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    private final List<String> results = new ArrayList<>();
    private final SDKCallback callback = new SDKCallback() {
        @Override
        public void onResult(int code, Map<String, String> result) {
            results.add(code + " " + result.get("msg"));
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        TestSdk.setMeta("SECRETKEY", TestSdk.SECRET_KEY);
        TestSdk.setMeta("FBSOCIAL_APP_HOST", "https://fb-share.example.org");
        TestSdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The game forwards the share screen's result, as its Activity gets it.
     */
    private void finishShareScreen(int resultCode) {
        // This takes the screen the last share started. A share that starts no screen leaves
        // nothing to take here. Its requestCode is passed back so ShareManager can match the
        // result to the share that waits for it.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        ShareManager.getInstance().onActivityResult(activity, screen.requestCode, resultCode, null);
    }

    @Test
    public void eachShareFinishesWhenTheGameForwardsItsScreensResult() {
        TestSdk.setMeta("SOCIAL_APP_HOST", "https://share.example.org");
        ShareAwardInfo info = new ShareAwardInfo("Castle", "https://game.example.org/castle", "a7");

        ShareManager.getInstance().share(activity, SocialType.FACEBOOK, info, null, callback);
        // Nothing arrives until the screen's result is forwarded.
        assertTrue(results.isEmpty());
        finishShareScreen(Activity.RESULT_OK);
        // SOCIAL reports the SOCIAL_APP_HOST, while FACEBOOK reports the FBSOCIAL_APP_HOST.
        ShareManager.getInstance().share(activity, SocialType.SOCIAL, info, null, callback);
        finishShareScreen(Activity.RESULT_OK);
        // GLOBAL is given an empty link and an image Uri, and its result names the same host as
        // SOCIAL.
        ShareManager.getInstance().share(activity, SocialType.GLOBAL, new ShareAwardInfo("Map", "", "a9"),
                Uri.parse("content://game/map.png"), callback);
        finishShareScreen(Activity.RESULT_OK);
        ShareManager.getInstance().share(activity, SocialType.FACEBOOK, info, null, callback);
        // A canceled screen gives code -1 and "share canceled" instead of the award text.
        finishShareScreen(Activity.RESULT_CANCELED);

        assertEquals("1 award a7 for Castle from https://fb-share.example.org", results.get(0));
        assertEquals("1 award a7 for Castle from https://share.example.org", results.get(1));
        assertEquals("1 award a9 for Map from https://share.example.org", results.get(2));
        assertEquals("-1 share canceled", results.get(3));
    }

    @Test
    public void aTypeWithNoHostOrNoKeyIsRefused() {
        ShareAwardInfo info = new ShareAwardInfo("Castle", "https://game.example.org/castle", "a7");
        // SOCIAL_APP_HOST is not set in this test, so SOCIAL is refused with code 0 at once. No
        // screen is started and no result needs forwarding.
        ShareManager.getInstance().share(activity, SocialType.SOCIAL, info, null, callback);
        // With the secret key empty, FACEBOOK is refused even though its host is still set.
        TestSdk.setMeta("SECRETKEY", "");
        ShareManager.getInstance().share(activity, SocialType.FACEBOOK, info, null, callback);

        assertEquals("0 SOCIAL share is not configured", results.get(0));
        assertEquals("0 no app host or secret key", results.get(1));
    }
}
