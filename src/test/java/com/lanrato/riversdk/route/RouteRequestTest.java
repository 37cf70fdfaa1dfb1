/*
 * Checks, under Robolectric, that a RouteRequest resolves its path through the RouteNavigator
 * singleton's registrations. A path registered to an Activity class starts that activity with the
 * request's extras, action and flags, and reports arrival to the NavigationCallback. A path
 * registered to an IServices class returns an instance. An unregistered path reports lost and
 * starts nothing.
 */
package com.lanrato.riversdk.route;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanrato.riversdk.routecallback.NavigationCallback;
import com.lanrato.riversdk.routenav.RouteNavigator;
import com.lanrato.riversdk.router.template.IServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteRequestTest {

    public static class TargetActivity extends Activity {
    }

    public static class JsonService implements IServices {
    }

    /**
     * Records each callback as "lost <path>" or "arrived <path>", so a test checks the order and
     * count of calls in one comparison against the list's toString.
     */
    private static class Outcome implements NavigationCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onLost(RouteRequest request) {
            events.add("lost " + request.getPath());
        }

        @Override
        public void onArrival(RouteRequest request) {
            events.add("arrived " + request.getPath());
        }
    }

    @Test
    public void navigateStartsTheRegisteredActivityWithTheRequestsExtras() {
        Application app = RuntimeEnvironment.getApplication();
        RouteNavigator.getInstance().register("/game/target", TargetActivity.class);
        Outcome outcome = new Outcome();

        Object result = new RouteRequest("/game/target", "game").withExtra("level", 3).withExtra("name", "anna")
                .withAction("open").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigate(app, outcome);

        // Navigating to an activity gives back null; the launched Intent is read from the
        // application's shadow instead.
        assertNull(result);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("level", 0));
        assertEquals("anna", started.getStringExtra("name"));
        assertEquals("open", started.getAction());
        // The expected flags add FLAG_ACTIVITY_NEW_TASK to the requested CLEAR_TOP, which fits
        // starting an activity from an Application context, as here.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertEquals("[arrived /game/target]", outcome.events.toString());

        RouteNavigator.getInstance().register("/service/json", JsonService.class);
        Object service = new RouteRequest("/service/json", "service").navigate(app);
        assertTrue(service instanceof JsonService);
        // A second request for the same service path returns the very same object, so the service
        // instance is kept after the first navigation.
        assertSame(service, new RouteRequest("/service/json", "service").navigate(app));
    }

    @Test
    public void anUnknownPathIsLostAndStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Outcome outcome = new Outcome();

        assertNull(new RouteRequest("/nowhere/page", "nowhere").navigate(app, outcome));

        assertEquals("[lost /nowhere/page]", outcome.events.toString());
        // Null here means no activity at all was started for the lost route.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
