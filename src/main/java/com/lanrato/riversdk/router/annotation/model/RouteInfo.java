/*
 * Mutable holder filled through its setters; path and group stay null until set.
 */
package com.lanrato.riversdk.router.annotation.model;

/**
 * A route's path (e.g. "/service/json") and group (e.g. "service").
 */
public class RouteInfo {

    private String path;
    private String group;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
