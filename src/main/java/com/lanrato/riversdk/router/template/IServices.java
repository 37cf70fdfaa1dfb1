package com.lanrato.riversdk.router.template;

/**
 * A service that a route hands out: RouteNavigator creates it once and returns it.
 */
public interface IServices {
}
