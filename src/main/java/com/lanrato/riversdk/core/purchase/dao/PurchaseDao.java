/*
 * Keeps purchase state in two separate SharedPreferences files, so clear empties the purchase
 * cache but leaves the reward flag as it was.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.SPUtil;
import com.lanrato.riversdk.common.utils.SharedPrefsUtils;

/**
 * Purchase data kept on the device: the cached fields of the last purchase, and whether the
 * pre-registration reward was claimed.
 */
public class PurchaseDao {

    private static final String CACHE_FILE = "riversdk_purchase_cache";
    private static final String REWARD_FILE = "riversdk_purchase_reward";
    private static final String PREF_PRE_REGISTER_REWARD = "PREF_PRE_REGISTER_REWARD";

    public void setBundle(Context context, Bundle bundle) {
        // SPUtil writes the bundle into the cache file, the file that clear empties.
        SPUtil.putBundle(context, CACHE_FILE, bundle);
    }

    public void clear(Context context) {
        SharedPrefsUtils.clear(context, CACHE_FILE);
    }

    public boolean hasReceivedPreRegisterReward(Context context) {
        // This is false until setReceivedPreRegisterReward runs; nothing here sets it back to
        // false.
        return SharedPrefsUtils.getBoolean(context, REWARD_FILE, PREF_PRE_REGISTER_REWARD, false);
    }

    public void setReceivedPreRegisterReward(Context context) {
        SharedPrefsUtils.putBoolean(context, REWARD_FILE, PREF_PRE_REGISTER_REWARD, true);
    }
}
