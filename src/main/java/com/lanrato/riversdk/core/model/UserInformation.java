/*
 * Only another way into UserInfo2's singleton, so writes through either show in both.
 */
package com.lanrato.riversdk.core.model;

/**
 * The login's name for the current user and role: the one UserInfo2 store that game buttons,
 * review and purchase read.
 */
public class UserInformation {

    public static UserInfo2 getInstance() {
        return UserInfo2.getInstance();
    }
}
