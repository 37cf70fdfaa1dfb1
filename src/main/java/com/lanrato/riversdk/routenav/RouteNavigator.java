/*
 * Looks up a RouteRequest's path in a table of registered classes. An IServices class is served as
 * one shared instance per class, and any other class is started as an Activity using the request's
 * extras, flags and action. The service table fills lazily through computeIfAbsent and create, so
 * each class is built by reflection on its first request and reused after that. The callback gets
 * onLost when the path has no target. It gets onArrival after the start or the lookup, so a failed
 * service creation throws before onArrival is reached.
 */
package com.lanrato.riversdk.routenav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.route.RouteRequest;
import com.lanrato.riversdk.routecallback.NavigationCallback;
import com.lanrato.riversdk.router.template.IServices;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Takes a RouteRequest to the target registered for its path: an Activity is started, an
 * IServices is returned.
 */
public class RouteNavigator {

    private static final RouteNavigator instance = new RouteNavigator();

    private final Map<String, Class<?>> routes = new HashMap<>();
    /**
     * Keyed by class, not by path, so two paths registered to the same IServices class hand out
     * the same instance.
     */
    private final Map<Class<?>, IServices> services = new ConcurrentHashMap<>();

    public static RouteNavigator getInstance() {
        return instance;
    }

    /**
     * @param target an Activity or an IServices class with a no-arg constructor
     */
    public void register(String path, Class<?> target) {
        // Registering a path again replaces its earlier target.
        routes.put(path, target);
    }

    /**
     * @param context     null starts from the current Activity
     * @param requestCode >= 0 starts the Activity for a result, when the context is an Activity
     * @return the service of an IServices target, else null
     */
    public Object navigate(Context context, RouteRequest request, int requestCode, NavigationCallback callback) {
        Class<?> target = routes.get(request.getPath());
        if (target == null) {
            if (callback != null) {
                callback.onLost(request);
            }
            return null;
        }
        Object result = null;
        // Any class implementing IServices, subclasses included, takes the service branch; every
        // other target goes to startActivity.
        if (IServices.class.isAssignableFrom(target)) {
            result = services.computeIfAbsent(target, this::create);
        } else {
            startActivity(context == null ? RiverSDKApplicationProxy.getCurrentActivity() : context, target, request,
                    requestCode);
        }
        if (callback != null) {
            callback.onArrival(request);
        }
        return result;
    }

    private void startActivity(Context context, Class<?> target, RouteRequest request, int requestCode) {
        Intent intent = new Intent(context, target);
        intent.putExtras(request.getExtras());
        // A flags value of -1 leaves the Intent's flags alone, while any other value replaces them
        // all. This is why NEW_TASK is added only after this step.
        if (request.getFlags() != -1) {
            intent.setFlags(request.getFlags());
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a context that
        // is not an Activity, such as the Application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (request.getAction() != null) {
            intent.setAction(request.getAction());
        }
        // A result is requested only when both conditions hold. For example, requestCode 3 with
        // the Application context falls back to a plain start with no result.
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Any reflective failure becomes an IllegalStateException that leaves navigate through
     * computeIfAbsent. No mapping is stored, so the next navigation tries to create the service
     * again.
     */
    private IServices create(Class<?> target) {
        try {
            return (IServices) target.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + target, e);
        }
    }
}
