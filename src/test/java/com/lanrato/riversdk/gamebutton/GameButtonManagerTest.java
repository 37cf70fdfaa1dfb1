/*
 * Drives the game-button feature against a local SdkServer. dispatchGameButtonList sends the
 * current role id to gameButton/buttonList and passes the answer's list to the GAME_BUTTON
 * callback. handleUrl claims a link that carries cfriversdkbiz and sdkBizReportParam, opens it
 * without them and reports the click to gameButton/clickCallback.
 */
package com.lanrato.riversdk.gamebutton;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.core.callback.CallbackHandler;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.UserInfo2;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameButtonManagerTest {

    private SdkServer server;

    @After
    public void tearDown() {
        // The callback registry is a singleton, so the handler that fills this test's list is
        // removed before the server stops.
        SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON);
        server.stop();
    }

    @Test
    public void dispatchFetchesTheButtonsAndHandleUrlOpensTheirLinks() throws Exception {
        server = TestSdk.startWithServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before dispatch because the buttonList request takes its roleId from here, as the
        // check below reads back.
        UserInfo2.getInstance().setRoleId("r-1");
        List<Map<String, String>> got = new ArrayList<>();
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON,
                (CallbackHandler) (code, result) -> got.add(result));

        GameButtonManager.getInstance().dispatchGameButtonList(activity);
        // The list reaches the callback on a later turn, so the test idles until the handler has
        // added it.
        TestSdk.idleUntil(() -> !got.isEmpty());
        assertEquals("r-1", server.received("gameButton/buttonList").get(0).get("roleId"));
        JSONArray list = new JSONArray(got.get(0).get("list"));
        assertEquals(2, list.length());
        // The second entry is the one with the SDK markers; its sdkBizReportParam value 7 becomes
        // the click id below.
        String eventsUrl = list.getJSONObject(1).getString("url");
        assertEquals("https://events.example.org/list?lang=en&cfriversdkbiz=gameButton&sdkBizReportParam=7", eventsUrl);

        // true means the SDK took the link: it starts a view of the URL with both markers removed,
        // leaving ?lang=en, and posts 7 as id.
        assertTrue(GameButtonManager.getInstance().handleUrl(activity, eventsUrl));
        ShadowApplication app = shadowOf(activity.getApplication());
        TestSdk.idleUntil(() -> app.peekNextStartedActivity() != null);
        Intent opened = app.getNextStartedActivity();
        assertEquals("https://events.example.org/list?lang=en", opened.getDataString());
        assertEquals("7", server.received("gameButton/clickCallback").get(0).get("id"));

        // Without the markers the link is not the SDK's, so handleUrl returns false and leaves it
        // to the caller.
        assertFalse(GameButtonManager.getInstance().handleUrl(activity, "https://events.example.org/list?lang=en"));
    }
}
