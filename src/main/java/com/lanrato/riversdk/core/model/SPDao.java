/*
 * Typed get and set calls on a key/value store, each taking the Context to reach it; every get
 * call also takes the value to return when the key holds nothing.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

/**
 * Key/value storage of a login DAO.
 */
public interface SPDao {

    int getInt(Context context, String key, int defValue);

    boolean getBool(Context context, String key, boolean defValue);

    String getString(Context context, String key, String defValue);

    long getLong(Context context, String key, long defValue);

    void setInt(Context context, String key, int value);

    void setBool(Context context, String key, boolean value);

    void setString(Context context, String key, String value);

    void setLong(Context context, String key, long value);

    void setBundle(Context context, Bundle bundle);
}
