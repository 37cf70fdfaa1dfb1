/*
 * Drives TcaActionManager's stages against the SdkServer that TestSdk starts, which records every
 * request by path and serves config data. startStage asks sdkInit/checkTca and sets up the stage's
 * triggers and buttons; trackEvent then runs the trigger for an event and reports to a TcaListener
 * as triggered, interrupted or unhandled. The helpers startStageTwo and track wait through
 * TestSdk.idleUntil until those asynchronous results appear, so the assertions after them see a
 * finished request or callback. Much of the state sits in singletons (GameButtonManager,
 * SDKCallbackInstance, GlobalLoginDao, the static BaseActionManager.triggers), which setUp and
 * tearDown prepare and release around each test.
 */
package com.lanrato.riversdk.stage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.CallbackHandler;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.review.view.GameReviewDialog;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.gamebutton.GameButtonManager;
import com.lanrato.riversdk.login.GlobalLoginDao;
import com.lanrato.riversdk.privacy.PrivacyDialog;
import com.lanrato.riversdk.tcalistener.TcaListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TcaActionManagerTest {

    /**
     * Role passed to stage 2; its first and last fields come back in a later checkTca request as
     * roleId "r-1" and diamonds "400".
     */
    private static final RoleInfo ROLE = new RoleInfo("r-1", "s-5", "12", "Hero", "3", "2", "400");

    /**
     * received(path) lists the parameter maps of the requests to that path in arrival order, so
     * get(0) is the first and get(1) the second.
     */
    private SdkServer server;
    private Activity activity;
    /**
     * Each result map the SDK hands the game through the GAME_BUTTON callback; its "list" entry
     * holds the buttons as a JSON array string.
     */
    private final List<Map<String, String>> buttonCallbacks = new ArrayList<>();
    /**
     * Listener events as "triggered", "interrupted" or "unhandled" plus the event name, compared
     * as one string to pin both order and count.
     */
    private final List<String> heard = new ArrayList<>();

    private final TcaListener listener = new TcaListener() {
        @Override
        public void onEventUnhandled(String showPage, String eventName, String showType) {
            heard.add("unhandled " + eventName);
        }

        @Override
        public void onTriggered(Trigger trigger) {
            heard.add("triggered " + trigger.getEventName());
        }

        @Override
        public void onInterrupted(Trigger trigger) {
            heard.add("interrupted " + trigger.getEventName());
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSdk.startWithServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Removes any review config stored on the device, so review state from an earlier test
        // does not carry into this one.
        GameReviewManager.getInstance().removeLocalConfig(activity);
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON,
                (CallbackHandler) (code, result) -> buttonCallbacks.add(result));
    }

    @After
    public void tearDown() {
        // Hands on the buttons the stage cached, so no other test finds them.
        GameButtonManager.getInstance().callbackToGame(activity);
        SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON);
        server.stop();
    }

    private void startStageTwo() {
        // Counting checkTca requests first lets the wait tell this start's request from earlier
        // ones, since one test calls startStageTwo twice.
        int before = server.received("sdkInit/checkTca").size();
        TcaActionManager.getInstance().startStage(activity, 2, ROLE, null);
        // Waits for three things: a new checkTca request, a cached button list, and the float view
        // added to the activity's decor view under the tag riversdk_float_view.
        TestSdk.idleUntil(() -> server.received("sdkInit/checkTca").size() > before
                && GameButtonManager.getInstance().hasGameBtnList()
                && activity.getWindow().getDecorView().findViewWithTag("riversdk_float_view") != null);
    }

    private void track(String page, String event) {
        int before = heard.size();
        TcaActionManager.getInstance().trackEvent(page, event, "", listener);
        // Returns only after the listener has heard one more event, so the next step sees the
        // result of this one.
        TestSdk.idleUntil(() -> heard.size() > before);
    }

    @Test
    public void stageTwoSendsActionParamsAndInitsTheActions() throws Exception {
        startStageTwo();
        Map<String, String> sent = server.received("sdkInit/checkTca").get(0);
        assertEquals("2", sent.get("stage"));
        assertEquals("1", sent.get("isMerge"));
        assertEquals("1001", sent.get("gameId"));

        // The buttons were cached at init; the gameButton trigger hands them to the game.
        track("main", "open_menu");
        assertEquals("[triggered open_menu]", heard.toString());
        JSONArray list = new JSONArray(buttonCallbacks.get(0).get("list"));
        assertEquals(2, list.length());
        // The expected url carries cfriversdkbiz=gameButton and sdkBizReportParam=3 in its query.
        assertEquals("https://community.example.org/home?cfriversdkbiz=gameButton&sdkBizReportParam=3",
                list.getJSONObject(0).getString("url"));
        assertTrue(server.received("gameButton/buttonList").isEmpty());

        // The next request of the stage carries the role the actions got.
        startStageTwo();
        assertEquals("r-1", server.received("sdkInit/checkTca").get(1).get("roleId"));
        assertEquals("400", server.received("sdkInit/checkTca").get(1).get("diamonds"));
    }

    @Test
    public void trackedEventsRunTheirTriggersActions() {
        startStageTwo();

        track("", "level_up");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GameReviewDialog);
        TextView title = dialog.findViewById(ResourceUtils.getResourceId(activity, "riversdk_review_title"));
        assertEquals("Enjoying the game?", title.getText().toString());
        // collectData is sent after the dialog is already up, so it needs its own wait.
        TestSdk.idleUntil(() -> !server.received("appScore/collectData").isEmpty());
        assertEquals("level_up", server.received("appScore/collectData").get(0).get("eventName"));

        // The review trigger is not repeatable: it ran once and is gone.
        track("", "level_up");
        track("", "daily_login");
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(popup);
        assertEquals("Daily reward", shadowOf(popup).getTitle().toString());
        track("", "no_such_event");
        assertEquals("[triggered level_up, unhandled level_up, triggered daily_login, unhandled no_such_event]",
                heard.toString());
        // Over the whole test only one GameReviewDialog was ever shown, so the second level_up
        // opened nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GameReviewDialog).count());
    }

    @Test
    public void theServerLetsAGatedTriggerRunOrStopsIt() {
        startStageTwo();

        // A lock trigger shows the progress dialog while the server is asked.
        TcaActionManager.getInstance().trackEvent("", "open_shop", "", listener);
        // No idling between trackEvent and this check: the progress dialog is already showing when
        // trackEvent returns, before the server's answer is handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof SDKProgressDialog && progress.isShowing());
        TestSdk.idleUntil(() -> !heard.isEmpty());
        // Once the listener hears back, the progress dialog is hidden and the trigger's popup is
        // up.
        assertFalse(progress.isShowing());
        assertEquals("Daily reward", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Map<String, String> asked = server.received("river_sdk/execute").get(0);
        // The three request values are joined with spaces so action type sdkPopup, action id 12
        // and game 1001 are checked in one comparison.
        assertEquals("sdkPopup 12 1001", asked.get("tcaAction") + " " + asked.get("tcaActionId") + " " + asked.get("gameId"));

        // The server's isContinue kept it; the trigger it refuses reaches onInterrupted.
        track("", "open_shop");
        track("", "open_bag");
        // open_shop is triggered twice, once from the trackEvent call above and once from track,
        // while open_bag is refused.
        assertEquals("[triggered open_shop, triggered open_shop, interrupted open_bag]", heard.toString());
    }

    @Test
    public void eventsTrackedWhileTheStageRegistersItsTriggersFindThem() throws Exception {
        // Adds 3000 stage-2 triggers for the event race, each with showPage "shop", to the server
        // data before the stage starts, so registering them overlaps the tracking loop below.
        JSONArray triggers = server.data().getJSONObject("tca").getJSONArray("triggers");
        for (int i = 0; i < 3000; i++) {
            triggers.put(new JSONObject().put("stage", 2).put("eventName", "race").put("tcaAction", "sdkPopup")
                    .put("tcaActionId", i).put("showPage", "shop"));
        }
        TcaActionManager.getInstance().startStage(activity, 2, ROLE, null);
        // Ten-second limit: the loop fails the test instead of spinning forever if the race list
        // never reaches 3000 entries.
        long end = System.currentTimeMillis() + 10_000;
        // Each round runs pending main-looper work and then tracks race on page main with no
        // listener, so lookups hit BaseActionManager.triggers while its race list is still being
        // filled.
        while (BaseActionManager.triggers.get("race") == null || BaseActionManager.triggers.get("race").size() < 3000) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(activity.getMainLooper()).idle();
            TcaActionManager.getInstance().trackEvent("main", "race", "", null);
        }
        // Also waits for the button list, so the stage's init has finished before the final check.
        TestSdk.idleUntil(() -> GameButtonManager.getInstance().hasGameBtnList());

        // Tracked on page shop, the showPage of the added triggers; the listener hears a single
        // triggered event for race.
        TcaActionManager.getInstance().trackEvent("shop", "race", "", listener);
        TestSdk.idleUntil(() -> !heard.isEmpty());
        assertEquals("[triggered race]", heard.toString());
    }

    @Test
    public void stageOneShowsTheAgreementUntilItIsAccepted() {
        // Stage 1 is started with no role.
        TcaActionManager.getInstance().startStage(activity, 1, null, null);
        TestSdk.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        Map<String, String> sent = server.received("sdkInit/checkTca").get(0);
        // Exactly two parameters go out, one of them stage, while stage 2 sends at least stage,
        // isMerge, gameId, roleId and diamonds.
        assertEquals(2, sent.size());
        assertEquals("1", sent.get("stage"));
        // The stage's trigger came with the privacy settings.
        track("", "open_settings");
        assertEquals("[triggered open_settings]", heard.toString());

        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(ResourceUtils.getResourceId(activity, "riversdk_privacy_policy")).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://game.example.org/privacy?gameId=1001&"));
        agreement.findViewById(ResourceUtils.getResourceId(activity, "riversdk_privacy_accept")).performClick();
        assertFalse(agreement.isShowing());

        // Resets the stored rule to 0, so the second stage-1 start has to set it again; the wait
        // ends when it reads 1.
        GlobalLoginDao.getInstance().setPrivacyRule(activity, 0);
        TcaActionManager.getInstance().startStage(activity, 1, null, null);
        TestSdk.idleUntil(() -> GlobalLoginDao.getInstance().getPrivacyRule(activity) == 1);
        // The latest dialog is still the one already accepted, so the second start set the rule to
        // 1 without showing a new agreement.
        assertSame(agreement, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theFloatViewOpensItsPageUnlessThePlayerChoseNeverToShowIt() {
        // With never-show on, startStageTwo cannot be used, as it waits for a float view; the wait
        // is on the button list alone.
        GlobalLoginDao.getInstance().setFloatViewNeverShow(activity, true);
        TcaActionManager.getInstance().startStage(activity, 2, ROLE, null);
        TestSdk.idleUntil(() -> GameButtonManager.getInstance().hasGameBtnList());
        assertNull(activity.getWindow().getDecorView().findViewWithTag("riversdk_float_view"));

        GlobalLoginDao.getInstance().setFloatViewNeverShow(activity, false);
        startStageTwo();
        activity.getWindow().getDecorView().findViewWithTag("riversdk_float_view").performClick();
        // A click on the float view starts an activity whose data URL is the center page for
        // gameId=1001.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://game.example.org/center?gameId=1001&"));
    }
}
