/*
 * Login kinds, with a lookup from the stored text back to the enum.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * The kind of a login. Stored in the preferences by its toString() and read back with toUserType.
 */
public enum UserType {
    NORMAL_TYPE,
    NULL_TYPE;

    /**
     * @return the type with this name, or NULL_TYPE for an unknown or empty name
     */
    public static UserType toUserType(String name) {
        for (UserType type : values()) {
            // toString here is the constant's name, matched case-sensitively, so "normal_type" and
            // null both give NULL_TYPE.
            if (type.toString().equals(name)) {
                return type;
            }
        }
        return NULL_TYPE;
    }
}
