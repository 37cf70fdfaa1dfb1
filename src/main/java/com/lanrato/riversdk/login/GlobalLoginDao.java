/*
 * Stores the global SDK's login state in SharedPreferences, spread over three stores: SP_NAME
 * holds agreement, float-view, dialog and mode flags; COMMON_AUTH_SP_NAME holds the display name
 * and third-party binding data; the inherited ACCOUNT_SP_NAME holds saved accounts, the password
 * and float-view function info. One lazily created instance is reached through getInstance. Login
 * results come in through saveLoginData and saveUserBindings, which copy server JSON fields into
 * the GlobalUserInfo singleton and into preferences, and the getters read them back with fixed
 * defaults. Passwords go through CryptoHelper.encrypt when written and decrypt when read, so
 * savePassword/getPassword and saveCredentials/getAccounts must stay paired.
 */
package com.lanrato.riversdk.login;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SharedPrefsUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.util.CryptoHelper;
import com.lanrato.riversdk.global.model.GlobalUserInfo;
import com.lanrato.riversdk.login2.BaseLoginDao;

import java.util.ArrayList;

import org.json.JSONObject;

public class GlobalLoginDao extends BaseLoginDao {
    public static final String TAG = "GlobalLoginDao";

    /**
     * Not final, so code that can reach it can change which store every SP_NAME-keyed getter and
     * setter uses.
     */
    protected static String SP_NAME = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE";

    // SP_NAME key
    private static final String PREF_AGREEMENT_STATE = "PREF_AGREEMENT_STATE";
    private static final String PREF_FLOATVIEW_NEVER_SHOW = "PREF_FLOATVIEW_NEVER_SHOW";
    /**
     * Read and written under ACCOUNT_SP_NAME, not SP_NAME, as a Gson JSON string.
     */
    private static final String PREF_FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO";
    private static final String PREF_FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL";
    private static final String PREF_SHOW_AGE_CLASSIFICATION_DIALOG = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG"; //年龄分级自动向导弹出，若为空，则默认为1，弹出
    private static final String PREF_SHOW_PRIVACY_RULE = "PREF_SHOW_PRIVACY_RULE"; //默认为0，不展示，值为1是展示
    private static final String PREF_USER_MODE = "PREF_USER_MODE";//切换模式用户信息持久化
    private static final String PREF_FIRST_MIGRATE_CODE_LOGIN = "PREF_FIRST_MIGRATE_CODE_LOGIN"; //码迁移登录是否第一次
    /**
     * Read under ACCOUNT_SP_NAME by getAccounts as comma-separated "account-cipher" entries.
     */
    private static final String PREF_ACCOUNTS = "PREF_ACCOUNTS";
    /**
     * Holds the encrypted password under ACCOUNT_SP_NAME; an empty value is stored unencrypted.
     */
    private static final String PREF_PWD = "PREF_PWD";


    //COMMON_AUTH_SP_NAME key
    private static final String PREF_DISPLAY_NAME = "PREF_DISPLAY_NAME";

    /************ 第三方账号 *****************/
    private static final String PREF_IS_BIND_FB = "PREF_IS_BIND_FB";
    /**
     * Each platform has a bind flag, a name and an account key. These constants are both the
     * Bundle keys in saveUserBindings and the preference keys the matching getters read, so
     * renaming one changes both.
     */
    private static final String PREF_FB_NAME = "PREF_FB_NAME";
    private static final String PREF_FB_ACCOUNT = "PREF_FB_ACCOUNT";


    private static final String PREF_IS_BIND_GP = "PREF_IS_BIND_GP";
    private static final String PREF_GP_NAME = "PREF_GP_NAME";
    private static final String PREF_GP_ACCOUNT = "PREF_GP_ACCOUNT";

    private static final String PREF_IS_BIND_TW = "PREF_IS_BIND_TW";
    private static final String PREF_TW_NAME = "PREF_TW_NAME";
    private static final String PREF_TW_ACCOUNT = "PREF_TW_ACCOUNT";

    private static final String PREF_IS_BIND_LINE = "PREF_IS_BIND_LINE";
    private static final String PREF_LINE_NAME = "PREF_LINE_NAME";
    private static final String PREF_LINE_ACCOUNT = "PREF_LINE_ACCOUNT";

    private static final String PREF_IS_BIND_NAVER = "PREF_IS_BIND_NAVER";
    private static final String PREF_NAVER_NAME = "PREF_NAVER_NAME";
    private static final String PREF_NAVER_ACCOUNT = "PREF_NAVER_ACCOUNT";

    private static final String PREF_IS_BIND_HUAWEI = "PREF_IS_BIND_HUAWEI";//是否绑定华为账号
    private static final String PREF_HUAWEI_NAME = "PREF_HUAWEI_NAME";//华为账号名字
    private static final String PREF_HUAWEI_ACCOUNT = "PREF_HUAWEI_ACCOUNT";//华为账号

    private static final String PREF_IS_BIND_VK = "PREF_IS_BIND_VK";
    private static final String PREF_VK_NAME = "PREF_VK_NAME";
    private static final String PREF_VK_ACCOUNT = "PREF_VK_ACCOUNT";

    /**
     * Volatile so that, under double-checked locking, another thread cannot see a partly
     * constructed instance.
     */
    private static volatile GlobalLoginDao instance;

    private GlobalLoginDao() {

    }

    /**
     * The outer check skips the lock once the instance exists. The inner check, inside the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static GlobalLoginDao getInstance() {
        if (instance == null) {
            synchronized (GlobalLoginDao.class) {
                if (instance == null) {
                    instance = new GlobalLoginDao();
                }
            }
        }
        return instance;
    }


    public boolean isAgreementAccepted(Context context) {
        return SharedPrefsUtils.getBoolean(context, SP_NAME, PREF_AGREEMENT_STATE, false);
    }

    public String getDisplayName(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_DISPLAY_NAME, "");
    }

    public String getFbAccount(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_FB_ACCOUNT, "");
    }

    public String getFbName(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_FB_NAME, "");
    }

    /**
     * Returns null when nothing is stored, including the "" written by saveFloatViewFunInfo(null),
     * and also when Gson fails to parse the string; the parse error is only logged.
     */
    public FunctionInfo getFloatViewFunInfo(Context context) {
        String floatViewFunStr = SharedPrefsUtils.getString(context, ACCOUNT_SP_NAME, PREF_FLOAT_VIEW_FUN_INFO, "");
        if (StringUtils.isEmpty(floatViewFunStr)) {
            return null;
        }

        FunctionInfo functionInfo = null;
        try {
            functionInfo = GsonUtils.getGson().fromJson(floatViewFunStr, FunctionInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getFloatViewFunInfo error:" + e.toString());
        }

        return functionInfo;
    }

    public String getGpAccount(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_GP_ACCOUNT, "");

    }

    public String getGpName(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_GP_NAME, "");
    }

    public boolean isFloatViewNeverShow(Context context) {

        return SharedPrefsUtils.getBoolean(context, SP_NAME, PREF_FLOATVIEW_NEVER_SHOW, false);
    }


    public String getHuaweiAccount(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_HUAWEI_ACCOUNT, "");
    }

    public String getHuaweiName(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_HUAWEI_NAME, "");
    }

    public String getLineAccount(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_LINE_ACCOUNT, "");
    }

    public String getLineName(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_LINE_NAME, "");
    }

    public boolean isFirstMigrateCodeLogin(Context context) {
        return SharedPrefsUtils.getBoolean(context, SP_NAME, PREF_FIRST_MIGRATE_CODE_LOGIN, false);
    }

    public String getNaverAccount(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_NAVER_ACCOUNT, "");
    }

    public String getNaverName(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_NAVER_NAME, "");
    }

    /**
     * A missing value reads as 1 and gives true; any other stored value, for example 0, gives
     * false.
     */
    public boolean shouldShowAgeDialog(Context context) {
        int state = SharedPrefsUtils.getInt(context, SP_NAME, PREF_SHOW_AGE_CLASSIFICATION_DIALOG, 1);
        return state == 1;
    }

    /**
     * Returns 0 when nothing has been stored.
     */
    public int getPrivacyRule(Context context) {

        return SharedPrefsUtils.getInt(context, SP_NAME, PREF_SHOW_PRIVACY_RULE, 0);
    }

    /**
     * JSONObject.optString returns "" for an absent field, so a platform missing from dataObj
     * overwrites earlier name, account and flag values with empty strings. The in-memory
     * GlobalUserInfo is updated first, then all values are persisted in one saveAuthInfo call. A
     * null dataObj throws NullPointerException.
     */
    public void saveUserBindings(Context context, UserType userType, JSONObject dataObj) throws RuntimeException {
        String isBindGp = dataObj.optString("IS_BIND_GP");
        GlobalUserInfo.getInstance().setIsBindGp(isBindGp);

        String gpName = dataObj.optString("GP_NAME");
        GlobalUserInfo.getInstance().setGpName(gpName);
        String gpAccount = dataObj.optString("GP_ACCOUNT");
        GlobalUserInfo.getInstance().setGpAccount(gpAccount);

        String isBindFb = dataObj.optString("IS_BIND_FB");
        GlobalUserInfo.getInstance().setIsBindFb(isBindFb);
        String fbName = dataObj.optString("FB_NAME");
        GlobalUserInfo.getInstance().setFbName(fbName);
        String fbAccount = dataObj.optString("FB_ACCOUNT");
        GlobalUserInfo.getInstance().setFbAccount(fbAccount);

        String isBindTw = dataObj.optString("IS_BIND_TW");
        GlobalUserInfo.getInstance().setIsBindTw(isBindTw);
        String twName = dataObj.optString("TW_NAME");
        GlobalUserInfo.getInstance().setTwName(twName);
        String twAccount = dataObj.optString("TW_ACCOUNT");
        GlobalUserInfo.getInstance().setTwAccount(twAccount);

        String isBindLine = dataObj.optString("IS_BIND_LINE");
        GlobalUserInfo.getInstance().setIsBindLine(isBindLine);
        String lineName = dataObj.optString("LINE_NAME");
        GlobalUserInfo.getInstance().setLineName(lineName);
        String lineAccount = dataObj.optString("LINE_ACCOUNT");
        GlobalUserInfo.getInstance().setLineAccount(lineAccount);

        String isBindNaver = dataObj.optString("IS_BIND_NAVER");
        GlobalUserInfo.getInstance().setIsBindNaver(isBindNaver);
        String naverName = dataObj.optString("NAVER_NAME");
        GlobalUserInfo.getInstance().setNaverName(naverName);
        String naverAccount = dataObj.optString("NAVER_ACCOUNT");
        GlobalUserInfo.getInstance().setNaverAccount(naverAccount);

        // The server field is IS_BIND_HW, while the preference key is PREF_IS_BIND_HUAWEI.
        String isBindHuawei = dataObj.optString("IS_BIND_HW");
        GlobalUserInfo.getInstance().setIsBindHuawei(isBindHuawei);
        String huaweiName = dataObj.optString("HUAWEI_NAME");
        GlobalUserInfo.getInstance().setHuaweiName(huaweiName);
        String huaweiAccount = dataObj.optString("HUAWEI_ACCOUNT");
        GlobalUserInfo.getInstance().setHuaweiAccount(huaweiAccount);

        String isBindVK = dataObj.optString("IS_BIND_VK");
        GlobalUserInfo.getInstance().setIsBindVk(isBindVK);
        String vkName = dataObj.optString("VK_NAME");
        GlobalUserInfo.getInstance().setVkName(vkName);
        String vkAccount = dataObj.optString("VK_ACCOUNT");
        GlobalUserInfo.getInstance().setVkAccount(vkAccount);


        // Collects all 21 values (7 platforms × flag, name, account) for one saveAuthInfo call.
        Bundle bundle = new Bundle();
        bundle.putString(PREF_IS_BIND_GP, isBindGp);
        bundle.putString(PREF_GP_NAME, gpName);
        bundle.putString(PREF_GP_ACCOUNT, gpAccount);

        bundle.putString(PREF_IS_BIND_FB, isBindFb);
        bundle.putString(PREF_FB_NAME, fbName);
        bundle.putString(PREF_FB_ACCOUNT, fbAccount);

        bundle.putString(PREF_IS_BIND_TW, isBindTw);
        bundle.putString(PREF_TW_NAME, twName);
        bundle.putString(PREF_TW_ACCOUNT, twAccount);

        bundle.putString(PREF_IS_BIND_LINE, isBindLine);
        bundle.putString(PREF_LINE_NAME, lineName);
        bundle.putString(PREF_LINE_ACCOUNT, lineAccount);

        bundle.putString(PREF_IS_BIND_NAVER, isBindNaver);
        bundle.putString(PREF_NAVER_NAME, naverName);
        bundle.putString(PREF_NAVER_ACCOUNT, naverAccount);

        bundle.putString(PREF_IS_BIND_HUAWEI, isBindHuawei);
        bundle.putString(PREF_HUAWEI_NAME, huaweiName);
        bundle.putString(PREF_HUAWEI_ACCOUNT, huaweiAccount);

        bundle.putString(PREF_IS_BIND_VK, isBindVK);
        bundle.putString(PREF_VK_NAME, vkName);
        bundle.putString(PREF_VK_ACCOUNT, vkAccount);

        GlobalLoginDao.getInstance().saveAuthInfo(context, bundle);
    }

    public String getTwAccount(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_TW_ACCOUNT, "");
    }

    public String getTwName(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_TW_NAME, "");
    }

    @Override
    public ArrayList<UserInfo> getAccounts(Context context) {
        String accounts = SharedPrefsUtils.getString(context, ACCOUNT_SP_NAME, PREF_ACCOUNTS, "");
        ArrayList<UserInfo> userAccounts = new ArrayList<>();
        // An empty stored string yields an empty list, never null.
        if (StringUtils.isNotEmpty(accounts)) {
            String[] entries = accounts.split(",");
            if (entries == null || entries.length == 0) {
                return userAccounts;
            }

            for (int i = 0; i < entries.length; ++i) {
                // Each entry must contain '-', or substring throws StringIndexOutOfBoundsException.
                // The password's cipher text holds no '-', so it is the text after the last '-' and
                // the account the text before it: "a-bc-XYZ" gives account "a-bc" and
                // decrypt("XYZ").
                String acc = entries[i].substring(0, entries[i].lastIndexOf('-'));
                String pwd = entries[i].substring(entries[i].lastIndexOf('-') + 1);
                // Each password is decrypted as it is read, so the list holds plain text.
                userAccounts.add(new UserInfo(acc, CryptoHelper.getInstance().decrypt(pwd)));
            }
        }

        return userAccounts;
    }

    public String getUserMode(Context context) {
        // Returns "2" when no mode has been saved.
        return SharedPrefsUtils.getString(context, SP_NAME, PREF_USER_MODE, "2");
    }

    public void setAgreementAccepted(Context context, boolean accepted) {
        SharedPrefsUtils.putBoolean(context, SP_NAME, PREF_AGREEMENT_STATE, accepted);
    }

    public String getVkAccount(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_VK_ACCOUNT, "");
    }

    public void setFloatViewNeverShow(Context context, boolean neverShow) {
        SharedPrefsUtils.putBoolean(context, SP_NAME, PREF_FLOATVIEW_NEVER_SHOW, neverShow);

    }

    public String getVkName(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_VK_NAME, "");
    }

    public void setFirstMigrateCodeLogin(Context context, boolean firstLogin) {
        SharedPrefsUtils.putBoolean(context, SP_NAME, PREF_FIRST_MIGRATE_CODE_LOGIN, firstLogin);
    }


    public String getFloatViewUrl(Context context) {
        return SharedPrefsUtils.getString(context, SP_NAME, PREF_FLOAT_VIEW_URL, "");
    }

    /**
     * Returns a String, not a boolean: "0" when nothing is stored, otherwise the raw flag saved by
     * saveUserBindings. Callers compare strings. The other is*Bound methods work the same way.
     */
    public String isFbBound(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_IS_BIND_FB, "0");

    }

    public String isGpBound(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_IS_BIND_GP, "0");
    }

    public String isHuaweiBound(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_IS_BIND_HUAWEI, "0");
    }

    /**
     * Only a non-empty password is encrypted; null or "" is passed to storage unchanged, and
     * getPassword mirrors this by returning an empty value without decrypting.
     */
    @Override
    public void savePassword(Context context, String password) {
        String pwdInSp = password;
        if (StringUtils.isNotEmpty(password)) {
            pwdInSp = CryptoHelper.getInstance().encrypt(password);
        }
        SharedPrefsUtils.putString(context, ACCOUNT_SP_NAME, PREF_PWD, pwdInSp);
    }

    public String isLineBound(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_IS_BIND_LINE, "0");
    }

    public String isNaverBound(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_IS_BIND_NAVER, "0");
    }

    public String isTwBound(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_IS_BIND_TW, "0");

    }

    public String isVkBound(Context context) {
        return SharedPrefsUtils.getString(context, COMMON_AUTH_SP_NAME, PREF_IS_BIND_VK, "0");
    }

    public void setDisplayName(Context context, String displayName) {
        SharedPrefsUtils.putString(context, COMMON_AUTH_SP_NAME, PREF_DISPLAY_NAME, displayName);
    }

    public void setUserMode(Context context, String mode) {
        SharedPrefsUtils.putString(context, SP_NAME, PREF_USER_MODE, mode);
    }

    public void setFloatViewUrl(Context context, String url) {
        SharedPrefsUtils.putString(context, SP_NAME, PREF_FLOAT_VIEW_URL, url);
    }

    /**
     * Anything non-empty is assumed to be cipher text from savePassword and goes through decrypt.
     */
    @Override
    public String getPassword(Context context) {
        String pwdInSp = SharedPrefsUtils.getString(context, ACCOUNT_SP_NAME, PREF_PWD, "");
        String password = pwdInSp;
        if (StringUtils.isNotEmpty(pwdInSp)) {
            //已经加密了
            password = CryptoHelper.getInstance().decrypt(pwdInSp);
        }

        return password;
    }

    public void setAgeDialogState(Context context, int isShow) {
        SharedPrefsUtils.putInt(context, SP_NAME, PREF_SHOW_AGE_CLASSIFICATION_DIALOG, isShow);
    }

    public void setPrivacyRule(Context context, int isShow) {
        SharedPrefsUtils.putInt(context, SP_NAME, PREF_SHOW_PRIVACY_RULE, isShow);
    }

    /**
     * A null info is stored as "", which getFloatViewFunInfo reads back as null, so saving null
     * clears the cached value.
     */
    public void saveFloatViewFunInfo(Context context, FunctionInfo info) {
        if (info != null) {
            String jsonString = GsonUtils.getGson().toJson(info);
            SharedPrefsUtils.putString(context, ACCOUNT_SP_NAME, PREF_FLOAT_VIEW_FUN_INFO, jsonString);
        } else {
            SharedPrefsUtils.putString(context, ACCOUNT_SP_NAME, PREF_FLOAT_VIEW_FUN_INFO, "");
        }
    }

    /**
     * The base class handles the shared fields first. The display name is written to preferences
     * and to GlobalUserInfo only when DISPLAY_NAME is present, so a response without it keeps the
     * previously stored name.
     */
    @Override
    public void saveLoginData(Context context, UserType loginType, JSONObject dataObj) {
        super.saveLoginData(context, loginType, dataObj);

        String displayName = "";
        if (dataObj != null) {
            if (dataObj.has("DISPLAY_NAME")) {
                displayName = dataObj.optString("DISPLAY_NAME");
                setDisplayName(context, displayName);
                GlobalUserInfo.getInstance().setDisplayName(displayName);
            }

        }
    }

    /**
     * Credentials are stored only for NORMAL_TYPE logins with both account and password non-empty.
     * The user type and the logged-in flag are set for every login type, even when the credentials
     * are skipped. savePassword and saveCredentials each receive the plain password and encrypt it
     * themselves.
     */
    @Override
    public void saveAccount(Context context, String account, String password, UserType loginType) {
        if (UserType.NORMAL_TYPE == loginType) {
            if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password)) {
                saveUsername(context, account);
                savePassword(context, password);
                saveCredentials(context, account, password);
            }
        }

        saveUserType(context, loginType);
        setLoggedIn(context, true);
    }

    /**
     * An empty account or password writes nothing. Otherwise the base class receives the encrypted
     * password, which getAccounts later decrypts entry by entry.
     */
    @Override
    public void saveCredentials(Context context, String account, String password) {
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            return;
        }

        String encryptedPwd = CryptoHelper.getInstance().encrypt(password);
        super.saveCredentials(context, account, encryptedPwd);
    }
}
