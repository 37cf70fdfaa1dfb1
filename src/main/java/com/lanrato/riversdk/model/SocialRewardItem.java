/*
 * A read-only holder filled from an answer. A tier with need 3 counts as reached once getAcceptNum
 * is 3 or more.
 */
package com.lanrato.riversdk.model;

/**
 * One reward tier of the reward center: reached when the accepted invites come to need.
 */
public class SocialRewardItem {

    private String name;
    private int need;

    public String getName() {
        return name;
    }

    public int getNeed() {
        return need;
    }
}
