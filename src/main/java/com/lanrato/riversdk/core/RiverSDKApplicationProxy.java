/*
 * Starts the SDK from the game's Application and keeps two pieces of static state for the rest of
 * the SDK: the list of lifecycle listeners and a weak handle on the newest Activity. onCreate sets
 * up SdkManager first, because the purchase check further down reads its config. It then
 * configures logging, starts Activity tracking, runs the optional purchase set-up and finally
 * sends onInit to every listener registered by then. onEnterServer later fans out to the same
 * listeners.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.module.ModuleLoader;
import com.lanrato.riversdk.purchase2.PurchaseBusinessFactory;
import com.lanrato.riversdk.startup.LogConfigurator;
import com.lanrato.riversdk.z.ResupplyManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's start-up: the game's Application calls onCreate. It loads the game's settings,
 * configures the log, follows the foreground Activity and reports the SDK's lifecycle.
 */
public class RiverSDKApplicationProxy {

    public interface SDKLifecycleCallback {
        void onInit();

        void onLogin();

        void onLogout();

        void onEnterServer();

        void onDestroy();
    }

    /**
     * Static, because the SDK's classes register as they load, before the game starts the SDK.
     */
    private static final List<SDKLifecycleCallback> lifecycleCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Starts as an empty reference, so getCurrentActivity returns null rather than throwing before
     * any Activity exists; weak, so a finished Activity can still be garbage collected.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static void onCreate(Application application) {
        SdkManager.getInstance().init(application);
        new LogConfigurator().onCreate(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Both creation and resume set it, so returning to an older Activity makes it
                // current again.
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed Activity is the current one, so destroying a
                // background Activity leaves the foreground one in place.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
        // A game with a purchase channel (PTCODE) gets its purchase business now, which registers
        // for onEnterServer; the undelivered purchases are loaded and the store's history replayed.
        if (ModuleLoader.load(SdkManager.getInstance().getConfig().getStringData("PTCODE", "")) instanceof PurchaseBusinessFactory.PurchaseBusinessCreator) {
            ResupplyManager.getInstance().init(application);
            PurchaseBusinessFactory.getDefaultBusiness().checkPurchaseHistory(application);
        }
        // CopyOnWriteArrayList lets a listener register others during this loop without
        // ConcurrentModificationException, though the loop will not reach them; only listeners
        // registered before it, including any added by the purchase set-up just above, get onInit
        // here.
        for (SDKLifecycleCallback callback : lifecycleCallbacks) {
            callback.onInit();
        }
    }

    /**
     * The game calls this when its player has entered a game server.
     */
    public static void onEnterServer() {
        for (SDKLifecycleCallback callback : lifecycleCallbacks) {
            callback.onEnterServer();
        }
    }

    public static Activity getCurrentActivity() {
        // Null before the first Activity is created, after it is destroyed, or once the collector
        // has cleared it, so callers must check.
        return currentActivity.get();
    }

    public static void registerSDKLifecycleCallbacks(SDKLifecycleCallback callback) {
        lifecycleCallbacks.add(callback);
    }
}
