package com.lanrato.riversdk.core.facebook.social;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.CallbackHandler;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.SdkServer;
import stubs.social.SocialNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The social screen as a game starts it, against the server stand-in (user u100 of its data
 * file: one invited friend, gifts waiting from fb_2 and the unknown fb_9) and the social network
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSocialActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last code the FB_SOCIAL callback delivered; it stays null until the screen reports one.
     */
    private final AtomicReference<Integer> canReceive = new AtomicReference<>();
    private SdkServer server;
    /**
     * Both controller and activity are replaced by every open, so after a second start they point
     * at the newest screen.
     */
    private ActivityController<FacebookSocialActivity> controller;
    private FacebookSocialActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.startWithServer();
        SocialNetwork network = SocialNetwork.getInstance();
        // The user's picture is given as a reference to a bundled drawable, so the header image
        // can be compared by resource id.
        network.signIn("fb_1", "Alice", "drawable://" + drawable("i1_sdk_fb_social_myself_pic"));
        // Friends added with true (fb_2, fb_3) are the ones the gift tab lists, and those added
        // with false (fb_5, fb_6, fb_8) fill the invite list.
        network.addFriend("fb_2", "Bob", null, true);
        network.addFriend("fb_3", "Carol", null, true);
        network.addFriend("fb_5", "Eve", null, false);
        network.addFriend("fb_6", "Finn", null, false);
        network.addFriend("fb_8", "Gus", null, false);
        // Registered before the screen opens, so the code reported during start is captured; the
        // first test expects 1.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.FB_SOCIAL, new CallbackHandler() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                canReceive.set(code);
            }
        });
        // setUp returns only after the first load, so each test begins on a filled screen.
        controller = start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<FacebookSocialActivity> start() {
        ActivityController<FacebookSocialActivity> started = open();
        final FacebookSocialActivity screen = activity;
        // Loading counts as finished when all three hold: the tab row has the gift tab, the
        // activity's mLineContent field is set, and the content shows fb_5's name.
        TestSdk.idleUntil(() -> tab("PRESENT_GIFT") != null && ReflectionHelpers.getField(screen, "mLineContent") != null
                && texts(content()).contains("Eve"));
        return started;
    }

    private ActivityController<FacebookSocialActivity> open() {
        // The game id goes in the request bundle and the user id in the params bundle, under the
        // keys the activity defines.
        Bundle request = new Bundle();
        request.putString("gameId", TestSdk.GAME_ID);
        Bundle params = new Bundle();
        params.putString("uid", "u100");
        Intent intent = new Intent(app, FacebookSocialActivity.class)
                .putExtra(FacebookSocialActivity.REQUEST_BUNDLE, request)
                .putExtra(FacebookSocialActivity.PARAMS_BUNDLE, params);
        // setup drives the activity through create, start and resume, so the screen's own loading
        // has begun before this returns.
        ActivityController<FacebookSocialActivity> started = Robolectric.buildActivity(FacebookSocialActivity.class, intent).setup();
        activity = started.get();
        return started;
    }

    @Test
    public void startShowsTheUserTheInviteListAndThePresentTab() {
        assertEquals("Alice", this.<TextView>view("tv_username").getText().toString());
        assertEquals(drawable("i1_sdk_fb_social_myself_pic"), shown(view("iv_user_avtar")));
        assertEquals("Total 1 friends accepted your invite", this.<TextView>view("tv_invited_info").getText().toString());
        assertEquals(Arrays.asList("Eve", "Finn", "Gus", "Invite"), texts(content().getChildAt(0)));
        assertEquals(View.VISIBLE, ((ViewGroup) tab("PRESENT_GIFT")).getChildAt(2).getVisibility());
        assertEquals(Integer.valueOf(1), canReceive.get());

        // The first info request carries the uid from the params bundle, the game id from the
        // request bundle and the signed-in user's name.
        Map<String, String> sent = server.received("fb_social/info").get(0);
        assertEquals("u100", sent.get("uid"));
        assertEquals(TestSdk.GAME_ID, sent.get("gameId"));
        assertEquals("Alice", sent.get("name"));
    }

    /**
     * With nothing checked the screen only shows a toast and sends no request.
     */
    @Test
    public void inviteNeedsAChoiceThenInvitesAndMarksTheChosenFriends() {
        click(content(), "Invite");
        assertEquals("Choose a friend first", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("fb_social/invite").isEmpty());

        // Checkboxes are found by the friend id set as their tag.
        checkBox("fb_5").setChecked(true);
        checkBox("fb_6").setChecked(true);
        click(content(), "Invite");
        TestSdk.idleUntil(() -> texts(content()).contains("Eve (invited)"));

        // Invited friends get a suffix and a disabled checkbox, while the unchecked fb_8 is
        // unchanged. The ids reach the server comma-joined in list order.
        assertEquals(Arrays.asList("Eve (invited)", "Finn (invited)", "Gus", "Invite"), texts(content()));
        assertFalse(checkBox("fb_5").isEnabled());
        assertEquals("fb_5,fb_6", server.received("fb_social/invite").get(0).get("friend_ids"));
    }

    /**
     * Each reward line reads name: done/needed, and the second bar's progress of 1 matches its
     * 1/3.
     */
    @Test
    public void rewardTabsShowProgressAndRecords() {
        tab("REWARD_CENTER").performClick();
        TestSdk.idleUntil(() -> texts(content()).contains("Gold x100: 1/1"));
        assertEquals(Arrays.asList("Gold x100: 1/1", "Gems x10: 1/3", "Hero pack: 1/10"), texts(content()));
        assertEquals(1, find(content(), ProgressBar.class).get(1).getProgress());
        assertTrue(tab("REWARD_CENTER").isSelected());

        tab("MY_REWARD").performClick();
        // My-reward records begin with the reward name and two spaces; the rest of the line is not
        // checked.
        TestSdk.idleUntil(() -> texts(content()).get(0).startsWith("Gold x100  "));
    }

    @Test
    public void presentTabSendsAndReceivesGifts() {
        tab("PRESENT_GIFT").performClick();
        // Friends with a waiting gift are marked. This includes fb_9, who is not a social network
        // friend, so it is shown as an unknown friend with the default avatar in the third image.
        TestSdk.idleUntil(() -> texts(content()).contains("Carol"));
        assertEquals(Arrays.asList("Bob (gift for you)", "Carol", "Unknown friend (gift for you)", "Send", "Receive"),
                texts(content()));
        assertEquals(drawable("i1_sdk_fb_social_default_avatar"), shown(find(content(), ImageView.class).get(2)));

        checkBox("fb_3").setChecked(true);
        // Sending marks only the checked fb_3 as sent.
        click(content(), "Send");
        TestSdk.idleUntil(() -> texts(content()).contains("Carol (sent)"));
        assertEquals("fb_3", server.received("fb_social/present_gift").get(0).get("friend_ids"));

        // Receive takes every waiting gift at once (fb_2 and fb_9), clears the marks and disables
        // the Receive button, which is the fifth text view.
        click(content(), "Receive");
        TestSdk.idleUntil(() -> texts(content()).contains("Bob"));
        assertEquals(Arrays.asList("Bob", "Carol (sent)", "Unknown friend", "Send", "Receive"), texts(content()));
        assertEquals("fb_2,fb_9", server.received("fb_social/receive_gift").get(0).get("receive_ids"));
        assertFalse(find(content(), TextView.class).get(4).isEnabled());
    }

    /**
     * The share icon changes to the get drawable once the post is reported. It changes to the got
     * drawable after the reward is claimed, and then stops being clickable.
     */
    @Test
    public void facebookShareReportsThePostThenClaimsOnceAndIsRemembered() {
        ImageView share = view("iv_facebook_share");
        share.performClick();
        TestSdk.idleUntil(() -> shown(share) == drawable("i1_sdk_fb_social_facebook_get_btn"));
        Map<String, String> shared = server.received("fb_social/shared").get(0);
        assertEquals("FACEBOOK", shared.get("type"));
        assertEquals("fb_1_post1", shared.get("post_id"));

        share.performClick();
        TestSdk.idleUntil(() -> shown(share) == drawable("i1_sdk_fb_social_facebook_got_btn"));
        assertFalse(share.isClickable());
        assertEquals("0", server.received("fb_social/get_reward").get(0).get("reward_id"));

        // Reopening the screen shows the got drawable at once, and the claimed reward is now the
        // second my-reward record.
        start();
        assertEquals(drawable("i1_sdk_fb_social_facebook_got_btn"), shown(view("iv_facebook_share")));
        tab("MY_REWARD").performClick();
        TestSdk.idleUntil(() -> texts(content()).size() == 2);
        assertTrue(texts(content()).get(1).startsWith("Gems x5  "));
    }

    @Test
    public void lineShareNeedsTheAppAndIsReportedOnResume() {
        ImageView share = view("iv_line_share");
        // Without the LINE package installed, the click only shows a toast.
        share.performClick();
        assertEquals("LINE is not installed", ShadowToast.getTextOfLatestToast());

        PackageInfo line = new PackageInfo();
        line.packageName = SocialNetwork.LINE_PACKAGE;
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = SocialNetwork.LINE_PACKAGE;
        // Installing a package under LINE_PACKAGE in the shadow package manager makes the next
        // click start an Activity with the encoded share text in its URI.
        shadowOf(app.getPackageManager()).installPackage(line);
        share.performClick();
        assertEquals("line://msg/text/Play%20River%20with%20me%20https%3A%2F%2Fgame.example.org%2Fline",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Opening LINE reports nothing yet; the report waits for the screen to resume.
        assertTrue(server.received("fb_social/shared").isEmpty());

        // Pausing and resuming stands in for returning from LINE, which triggers the share report
        // without a post id.
        controller.pause().resume();
        TestSdk.idleUntil(() -> shown(share) == drawable("i1_sdk_fb_social_line_get_btn"));
        assertEquals("", server.received("fb_social/shared").get(0).get("post_id"));

        share.performClick();
        TestSdk.idleUntil(() -> shown(share) == drawable("i1_sdk_fb_social_line_got_btn"));
    }

    @Test
    public void headerButtonsLikeAskAndClose() {
        // The like button opens the fan page and reports the like once in the background.
        view("iv_fb_like").performClick();
        assertEquals("https://fanpage.example.org/river", shadowOf(activity).getNextStartedActivity().getDataString());
        TestSdk.idleUntil(() -> server.received("fb_social/liked").size() == 1);

        view("iv_question").performClick();
        assertEquals("How rewards work", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Closing finishes the activity, and destroying it also dismisses the help dialog opened
        // just before.
        view("iv_close").performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void clicksBeforeTheSocialInfoArrivesDoNothing() {
        // The info path is rerouted to an error before open() starts a second screen, which only
        // shows the error toast.
        server.route("fb_social/info", p -> new JSONObject(SdkServer.error(0, "info unavailable")));
        open();
        TestSdk.idleUntil(() -> "info unavailable".equals(ShadowToast.getTextOfLatestToast()) && tab("PRESENT_GIFT") != null);

        view("iv_fb_like").performClick();
        view("iv_facebook_share").performClick();
        view("iv_line_share").performClick();
        tab("INVITE_FRIEND").performClick();
        tab("REWARD_CENTER").performClick();
        // One more idle runs anything the clicks posted before the checks.
        shadowOf(activity.getMainLooper()).idle();

        // No tab content was drawn and no request went out, so every control waits for the info
        // answer, and the screen stays open.
        assertEquals(0, content().getChildCount());
        assertTrue(server.received("fb_social/liked").isEmpty());
        assertTrue(server.received("fb_social/reward_list").isEmpty());
        assertFalse(activity.isFinishing());
    }

    private int drawable(String name) {
        return ResourceUtils.getDrawableId(app, name);
    }

    private static int shown(ImageView view) {
        // Compares images by the resource id the drawable was created from, read through the
        // Robolectric shadow.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String id) {
        // Ids are looked up by name through ResourceUtils, so no generated R field is needed.
        return (T) activity.findViewById(ResourceUtils.getResourceId(activity, id));
    }

    private View tab(String tag) {
        // Tabs live inside lv_social_item and are told apart by their tag.
        return this.<View>view("lv_social_item").findViewWithTag(tag);
    }

    private ViewGroup content() {
        return view("fl_content_area");
    }

    private CheckBox checkBox(String friendId) {
        return content().findViewWithTag(friendId);
    }

    /**
     * Clicks every TextView whose text matches, not only the first one.
     */
    private static void click(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            if (text.contentEquals(view.getText())) {
                view.performClick();
            }
        }
    }

    /**
     * Texts come in depth-first view order, which the list assertions depend on.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first walk, parent before children, with the root itself included when it matches.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
