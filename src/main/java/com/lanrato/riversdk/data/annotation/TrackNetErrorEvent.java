/*
 * Method annotation naming an event and a key for a network error callback. With SOURCE retention
 * it exists only in source, so reflection at run time cannot see it.
 */
package com.lanrato.riversdk.data.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a network error callback with the event it reports.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface TrackNetErrorEvent {

    String eventName();

    String key();
}
