/*
 * Plays a game's session from start to end: server and manifest settings, the library started from
 * the Application, a login stored, a role entering a stage with game buttons and tracked events, a
 * purchase through the purchase screen, and the social screen. Every callback and the TcaListener
 * append to one list, so each later step checks its result by its index in that list. Each wait
 * idles the main looper until the background work has delivered.
 */
package com.lanrato.riversdk.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.billingclient.api.StandInStore;
import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.CallbackHandler;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.gamebutton.GameButtonManager;
import com.lanrato.riversdk.login.GlobalLoginDao;
import com.lanrato.riversdk.purchase2.PurchaseBusinessFactory;
import com.lanrato.riversdk.stage.TcaActionManager;
import com.lanrato.riversdk.tcalistener.TcaListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.SdkServer;
import stubs.social.SocialNetwork;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a game does with the library, step by step, against the stand-ins of stubs/ (Robolectric is
 * the Android host). Run it with: mvn -q test -Dtest=Example*
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * The arrival order in got is: 0 the button list, 1 the open_menu outcome, 2 the opened_shop
     * outcome, 3 the purchase result.
     */
    private final List<String> got = new ArrayList<>();

    @Test
    public void play() throws Exception {
        // The SDK's server (a loopback stand-in) and the settings of the game's manifest.
        SdkServer server = new SdkServer(0);
        // The server URL and the game's keys are set before RiverSDKApplicationProxy.onCreate
        // runs.
        TestSdk.setMeta("RiverSDK.ServerUrl", server.baseUrl());
        TestSdk.setMeta("PRODUCTID", "1001");
        TestSdk.setMeta("SECRETKEY", "game-secret-1001");
        TestSdk.setMeta("PTCODE", "googleplay");

        // The game's Application starts the library; the game's screen opens.
        Application app = RuntimeEnvironment.getApplication();
        RiverSDKApplicationProxy.onCreate(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // The player logs in: the login's answer is stored, and the account is remembered.
        GlobalLoginDao.getInstance().saveLoginData(app, UserType.NORMAL_TYPE,
                new JSONObject().put("ID", "u100").put("LOGIN_ACCOUNT", "alice"));
        GlobalLoginDao.getInstance().saveAccount(app, "alice", "s3cret", UserType.NORMAL_TYPE);
        for (UserInfo account : GlobalLoginDao.getInstance().getAccounts(app)) {
            System.out.println("remembered account: " + account.getUsername() + " / " + account.getPassword());
        }

        // The role enters a server: the stage's game buttons reach the game when it opens its menu.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON,
                (CallbackHandler) (code, result) -> got.add(code + " " + result.get("list")));
        // This uses stage 2 with the role, server and level values the later purchase uses too.
        TcaActionManager.getInstance().startStage(game, 2, new RoleInfo("r-1", "s-5", "12", "Hero", "3", "2", "400"), null);
        // The test waits for the button list before tracking open_menu, so the event is tracked
        // with the buttons already held.
        TestSdk.idleUntil(() -> GameButtonManager.getInstance().hasGameBtnList());
        TcaActionManager.getInstance().trackEvent("main", "open_menu", "", listener);
        // 2 is the GAME_BUTTON callback plus the listener's outcome for open_menu.
        TestSdk.idleUntil(() -> got.size() == 2);
        System.out.println("game buttons: " + got.get(0) + "; open_menu: " + got.get(1));
        // The outcome is read without a wait, so the listener must answer this event during the
        // call.
        TcaActionManager.getInstance().trackEvent("main", "opened_shop", "", listener);
        System.out.println("opened_shop: " + got.get(2));

        // A purchase through the game's purchase business; the store stand-in answers unpaid.
        StandInStore.addProduct("gem_small", "inapp", 990_000, "USD", "Small gems");
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE,
                (CallbackHandler) (code, result) -> got.add(code + " " + result.get("msg")));
        PurchaseBusinessFactory.getDefaultBusiness().startPurchase(game,
                new PurchaseInfo("r-1", "Hero", "12", "s-5", "gem_small", "cp-1", "", "0"));
        // startPurchase opens a screen instead of buying directly. Building that screen from its
        // intent runs the flow, and the PURCHASE callback makes the size 4.
        Intent purchaseScreen = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(GooglePlayV3Activity.class, purchaseScreen).setup();
        TestSdk.idleUntil(() -> got.size() == 4);
        System.out.println("purchase: " + got.get(3));

        // The social screen, opened for the player signed in to the social network.
        SocialNetwork.getInstance().signIn("fb_1", "Alice", null);
        Bundle request = new Bundle();
        request.putString("gameId", "1001");
        Bundle params = new Bundle();
        params.putString("uid", "u100");
        Activity social = Robolectric.buildActivity(FacebookSocialActivity.class, new Intent(app, FacebookSocialActivity.class)
                .putExtra(FacebookSocialActivity.REQUEST_BUNDLE, request)
                .putExtra(FacebookSocialActivity.PARAMS_BUNDLE, params)).setup().get();
        TextView userName = social.findViewById(ResourceUtils.getResourceId(social, "tv_username"));
        // The username is filled in the background, so the test waits for any text.
        TestSdk.idleUntil(() -> userName.getText().length() > 0);
        System.out.println("social screen user: " + userName.getText());
        server.stop();
    }

    /**
     * Only the name of each outcome is recorded. Which one arrives is printed, not asserted.
     */
    private final TcaListener listener = new TcaListener() {
        @Override
        public void onEventUnhandled(String showPage, String eventName, String showType) {
            got.add("unhandled");
        }

        @Override
        public void onTriggered(Trigger trigger) {
            got.add("handled");
        }

        @Override
        public void onInterrupted(Trigger trigger) {
            got.add("interrupted");
        }
    };
}
