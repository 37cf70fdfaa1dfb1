package com.lanrato.riversdk.route;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.lanrato.riversdk.routenav.RouteNavigator;
import com.lanrato.riversdk.routecallback.NavigationCallback;
import com.lanrato.riversdk.routeutil.ValueSerializer;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IServices;

import java.io.Serializable;

/**
 * Route request carrying path, group, extras, flags and action.
 */
public class RouteRequest extends RouteInfo {
    /**
     * Starts at -1. withFlags overwrites the value, while addFlags ORs bits into it.
     */
    private int flags = -1;

    private Bundle extras;
    private String action;
    private IServices services;

    public RouteRequest() {
        // Gives a null path and group, but still an empty extras bundle.
        this(null, null);
    }

    /**
     * Build the request by path and group
     *
     * @param path  path, like "/service/json"
     * @param group group, like "service"
     */
    public RouteRequest(String path, String group) {
        this(path, group, null);
    }

    /**
     * Build the request by path and group
     *
     * @param path  path
     * @param group group
     */
    public RouteRequest(String path, String group, Bundle extras) {
        setPath(path);
        setGroup(group);
        // extras is never null after construction. The withExtra methods rely on this and skip any
        // null check.
        this.extras = extras == null ? new Bundle() : extras;
    }

    /**
     * Set service obj.
     *
     * @param value service
     * @return this
     */
    public RouteRequest withServices(IServices value) {
        // No null check, so passing null clears a service set earlier.
        services = value;
        return this;
    }

    /**
     * Navigation to the route with path in request, without context.
     */
    public Object navigate() {
        return navigate(null);
    }

    /**
     * Navigation to the route with path in request.
     *
     * @param context Activity and so on.
     */
    public Object navigate(Context context) {
        return navigate(context, null);
    }

    /**
     * Navigation to the route with path in request.
     *
     * @param context         Activity and so on.
     * @param callback        cus navigation callback
     */
    public Object navigate(Context context, final NavigationCallback callback) {
        // Passes this request itself, not a copy. The result is whatever the navigator returns.
        return RouteNavigator.getInstance().navigate(context, this, -1, callback);
    }

    /**
     * Set special flags.
     *
     * @param flag flags
     * @return this
     */
    public RouteRequest withFlags(int flag) {
        this.flags = flag;
        return this;
    }

    /**
     * Get the current flags.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Get the current object of service
     */
    public IServices getServices() {
        return services;
    }

    /**
     * set the extras, ignored when null
     *
     * @param extras extras
     * @return this
     */
    public RouteRequest withExtras(Bundle extras) {
        // Ignoring null keeps extras non-null for the withExtra methods.
        if (null != extras) {
            // Stores the caller's bundle by reference, so later edits the caller makes show up in
            // this request.
            this.extras = extras;
        }
        return this;
    }

    /**
     * Get the extras
     */
    public Bundle getExtras() {
        // Returns the live bundle, so edits to it change this request.
        return extras;
    }

    /**
     * Overloads resolve on the static type. A value declared as Object lands here and is stored as
     * the serializer's string, so readers must fetch it as a String.
     */
    public RouteRequest withExtra(String name, Object value) {
        this.extras.putString(name, ValueSerializer.serialize(value));
        return this;
    }

    public RouteRequest withExtra(String name, String value) {
        this.extras.putString(name, value);
        return this;
    }

    public RouteRequest withExtra(String name, boolean value) {
        this.extras.putBoolean(name, value);
        return this;
    }

    public RouteRequest withExtra(String name, int value) {
        // An Integer argument resolves to the Serializable overload, not this one, because boxing
        // is only tried after that match.
        this.extras.putInt(name, value);
        return this;
    }

    public RouteRequest withExtra(String name, Parcelable value) {
        this.extras.putParcelable(name, value);
        return this;
    }

    public RouteRequest withExtra(String name, Serializable value) {
        this.extras.putSerializable(name, value);
        return this;
    }


    /**
     * A Bundle is also Parcelable. This overload is chosen because it is more specific.
     */
    public RouteRequest withExtra(String name, Bundle value) {
        this.extras.putBundle(name, value);
        return this;
    }

    public String getAction() {
        return action;
    }

    public RouteRequest withAction(String action) {
        this.action = action;
        return this;
    }

    public RouteRequest addFlags(int flags) {
        // Bits already set are kept, and bits can only be added here.
        this.flags = (this.flags == -1 ? 0 : this.flags) | flags;
        return this;
    }
}
