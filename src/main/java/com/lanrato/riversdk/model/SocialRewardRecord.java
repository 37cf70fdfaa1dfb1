/*
 * A read-only holder. Time is in seconds, so multiply it by 1000 before building a millisecond
 * date.
 */
package com.lanrato.riversdk.model;

/**
 * One reward the user got, with the server time (seconds) it was given.
 */
public class SocialRewardRecord {

    private String name;
    private long time;

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }
}
