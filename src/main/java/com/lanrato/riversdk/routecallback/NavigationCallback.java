package com.lanrato.riversdk.routecallback;

import com.lanrato.riversdk.route.RouteRequest;

/**
 * Tells the caller of a navigation how it ended.
 */
public interface NavigationCallback {

    /**
     * No route is registered for the request's path.
     */
    void onLost(RouteRequest request);

    /**
     * The request reached its target.
     */
    void onArrival(RouteRequest request);
}
