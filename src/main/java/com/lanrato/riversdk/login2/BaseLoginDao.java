/*
 * Persists the SDK's login state through SPUtil in two stores. SP_FILE holds settings and saved
 * credentials across sessions. REALTIME_SP_FILE holds the current session's user, tokens, bind
 * flag, login type and role, and clearRealtimeStorage wipes it in one call. Setters write one key
 * each, or a Bundle of keys at once, and getters read the same key names back with a fixed
 * default. saveLoginData and setRoleInfo also copy their values into the UserInformation singleton
 * before storing them, and saved credentials live in one comma-separated string that
 * saveCredentials, removeAccount and getAccounts edit.
 */
package com.lanrato.riversdk.login2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SPUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SPDao;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * sp操作类
 */
public class BaseLoginDao implements SPDao {
    public final static String TAG = "LoginDao";

    /**
     * 保持账号时最后存储账号-密码的个数
     */
    public final static int MAX_SAVED_ACCOUNTS = 3;
    /**
     * Not final, so a subclass can assign another file name; every method below reads this field
     * at call time, so all SP_FILE keys follow the new name.
     */
    protected static String SP_FILE = "RIVERSDK_LOGIN_SP_STORAGE";


    /**
     * A key name can exist in both files as two separate values. For example, PREF_USERNAME is
     * written to SP_FILE by saveUsername and to this file by setRealtimeUsername.
     */
    protected static String REALTIME_SP_FILE = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";

    /** The names GlobalLoginDao uses for the two files above. */
    protected static String ACCOUNT_SP_NAME = SP_FILE;
    /**
     * These copy the two strings once, when the class initializes, and they run after SP_FILE and
     * REALTIME_SP_FILE because they are declared later. Assigning new values to those fields
     * afterwards leaves these names unchanged.
     */
    protected static String COMMON_AUTH_SP_NAME = REALTIME_SP_FILE;

    /***************************
     ************set************
     ***************************/
    /**
     * 自动登录标识
     * */
    public void setLoggedIn(Context context, boolean autoLogonFlag) {
        // Kept in SP_FILE so it survives clearRealtimeStorage; isAutoLogon reads it back with
        // default false, and saveAccount always sets it to true.
        SPUtil.putBoolean(context, SP_FILE, "PREF_AUTO_LOGON_FLAG", autoLogonFlag);
    }

    /**
     * 用户名
     * */
    public void saveUsername(Context context, String userName) {
        // Persistent copy; the session copy under the same key lives in REALTIME_SP_FILE and is
        // read by getRealtimeUsername.
        SPUtil.putString(context, SP_FILE, "PREF_USERNAME", userName);
    }

    /***真实的用户名
     * realtime : 及时 真实
     * */
    public void setRealtimeUsername(Context context, String userName) { //真实用户名
        SPUtil.putString(context, REALTIME_SP_FILE, "PREF_USERNAME", userName);
    }

    /**
     * 用户id设置
     * */
    public void setRealtimeUserId(Context context, String userId){
        // Read back by getUserId, which saveLoginData also feeds through the same PREF_USERID key
        // in the session file.
        SPUtil.putString(context, REALTIME_SP_FILE, "PREF_USERID", userId);
    }


    /**
     * 设置用户密码
     * */
    public void savePassword(Context context, String pwd) {
        SPUtil.putString(context, SP_FILE, "PREF_PWD", pwd);
    }

    /**
     * 用户类型
     * */
    public void saveUserType(Context context, UserType userType) {

        if (userType != null) {
            // A null type is skipped, so the value stored earlier stays; getUserTypeString returns
            // this string as stored.
            SPUtil.putString(context, SP_FILE, "PREF_USERTYPE", userType.toString());
        }
    }


    /**
     * 设置这是不是第一次登录
     * */
    public void setFirstLogonFlag(Context context, int firstLogonFlag) {
        // Until this is called, getFirstLogonFlag returns its default 1.
        SPUtil.putInt(context, SP_FILE, "PREF_FIRST_LOGON_FLAG", firstLogonFlag);
    }

    public void setAuthLogin(Context context, String authLogin){
        SPUtil.putString(context, SP_FILE, "PREF_AUTH_LOGIN", authLogin);
    }

    public void setAppLanguage(Context context, String language) {
        SPUtil.putString(context, SP_FILE, "PREF_APPLANGUAGE", language);
    }

    public void setAppLocale(Context context, int languageFlag) {
        SPUtil.putInt(context, SP_FILE, "PREF_APP_LOCALE", languageFlag);
    }


    public void setApps(Context context, String apps) {
        SPUtil.putString(context, SP_FILE, "PREF_APPS", apps);
    }

    public void setAutoLoginV2(Context context, boolean autoLoginV2) {
        SPUtil.putBoolean(context, SP_FILE, "PREF_AUTOLOGIN_V2", autoLoginV2);
    }

    public void setGpid(Context context, String gpid) {
        SPUtil.putString(context, SP_FILE, "PREF_GPID", gpid);
    }

    public void setDeeplinkFlag(Context context, int flag) {
        SPUtil.putInt(context, SP_FILE, "PREF_DEEPLINK_FLAG", flag);
    }

    public void setDeeplinkUrl(Context context, String url) {
        SPUtil.putString(context, SP_FILE, "PREF_DEEPLINK_URL", url);
    }

    public void setFirstLoginAccount(Context context, String firstLoginAccount) {
        SPUtil.putString(context, SP_FILE, "PREF_FIRST_LOGINACCOUNT", firstLoginAccount);
    }

    public void setFirstUserId(Context context, String firstUserId) {
        SPUtil.putString(context, SP_FILE, "PREF_FIRST_USERID", firstUserId);
    }
    /**
     * 设置当前用户登录类型
     * */
    public void setCurUserType(Context context, UserType userType) {
        if(userType != null){
            // Null is skipped; getCurUserType turns the stored string back into a UserType with
            // UserType.toUserType.
            SPUtil.putString(context, REALTIME_SP_FILE, "PREF_CUR_USERTYPE", userType.toString());
        }
    }
    public void saveAuthInfo(Context context, Bundle bundle) {
        // Writes every entry of the bundle into the session file in one call; saveLoginData stores
        // all its login fields this way.
        SPUtil.putBundle(context, REALTIME_SP_FILE, bundle);
    }

    public void setRealtimeValue(Context context, String key, Object value) {
        // Same type rules as setValue, but the target is the session file, so clearRealtimeStorage
        // removes these keys.
        putValue(context, REALTIME_SP_FILE, key, value);
    }

    public void setValue(Context context, String key, Object value) {
        putValue(context, SP_FILE, key, value);
    }

    protected void putValue(Context context, String spFile, String key, Object value) {
        // Only String, Integer and Boolean values are written. Null and any other type, such as a
        // Long, are dropped with no write and no error, so setValue(context, "k", 5L) stores
        // nothing.
        if (value != null) {
            if (value instanceof String) {
                SPUtil.putString(context, spFile, key, value.toString());
            } else if (value instanceof Integer) {
                SPUtil.putInt(context, spFile, key, (Integer)value);
            } else if (value instanceof Boolean){
                SPUtil.putBoolean(context, spFile, key, (Boolean)value);
            }
        }
    }


    public void setThirdPlatform(Context context, String platform) {
        SPUtil.putString(context, SP_FILE, "PREF_THRID_PLATFORM", platform);
    }

    public void setDmmGames(Context context, String gid, String sign) {
        Bundle data = new Bundle();
        data.putString("PREF_DMM_GAMESID", gid);
        data.putString("PREF_DMM_GAMESID_SIGNATURE", sign);
        // The id and its signature go in one bundle, so they are written together; getDmmGamesId
        // and getDmmGamesIdSignature read them from SP_FILE.
        SPUtil.putBundle(context, SP_FILE, data);
    }

    /**
     * Updates the in-memory singleton first, then stores the same four values in the session file
     * for getServerCode, getRoleId, getRoleName and getRoleLevel.
     */
    public void setRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
        // 设置上下文数据
        UserInformation.getInstance().setServerCode(serverCode);
        UserInformation.getInstance().setRoleId(roleId);
        UserInformation.getInstance().setRoleName(roleName);
        UserInformation.getInstance().setRoleLevel(roleLevel);

        //存储角色信息
        Bundle roleInfoBundle = new Bundle();
        roleInfoBundle.putString("PREF_SERVER_CODE", serverCode);
        roleInfoBundle.putString("PREF_ROLE_ID", roleId);
        roleInfoBundle.putString("PREF_ROLE_NAME", roleName);
        roleInfoBundle.putString("PREF_ROLE_LEVEL", roleLevel);

        // Because role data sits in the session file, clearRealtimeStorage removes it from
        // storage, though that method does not touch UserInformation.
        SPUtil.putBundle(context, REALTIME_SP_FILE, roleInfoBundle);
    }

    public void setScreenOrientation(Context context, int screenOrientation) {
        SPUtil.putInt(context, SP_FILE, "PREF_SCREEN_ORIENTATION", screenOrientation);
    }

    public void setBind(Context context, boolean isBind){
        // Also written by saveLoginData under the same key, so whichever call runs last decides
        // what isBind returns.
        SPUtil.putBoolean(context, REALTIME_SP_FILE, "PREF_ISBIND", isBind);
    }

    public void setCustomUserId(Context context, String customUserId) {
        SPUtil.putString(context, SP_FILE, "PREF_CUSTOM_USERID", customUserId);
    }

    /**
     * 设置用户是否已经登录，true表示用户已经登录，false表示用户处于未登录
     *
     * @param logonStatus
     */
    public void setLogonStatus(Context context, boolean logonStatus) {
        // Session file, so after clearRealtimeStorage isLogonStatus returns its default false.
        SPUtil.putBoolean(context, REALTIME_SP_FILE, "PREF_LOGON_STATUS", logonStatus);
    }

    /**
     * 更新用户信息到上下文数据和SP中
     *
     * @param msgContent
     */
    public void saveLoginData(Context context, UserType userType, JSONObject msgContent) {
        // Null input returns before either UserInformation or storage is changed.
        if (msgContent == null) {
            return;
        }

        String id = msgContent.optString("ID");
        String loginAccount = msgContent.optString("LOGIN_ACCOUNT");
        // optString returns an empty string for a missing key, so an absent or empty ID or
        // LOGIN_ACCOUNT ends the call before anything is changed.
        if(StringVerifyUtil.isEmpty(id) || StringVerifyUtil.isEmpty(loginAccount)) {
            LogHelper.e(TAG, "updateUserProfile:important params is null");
            return;
        }
        LogHelper.i(TAG, "updateUserProfile userId:" + id);

        // Same value as id above, read a second time under the same key.
        String userId = msgContent.optString("ID");
        String bindingUser = msgContent.optString("BINDING_USER");
        loginAccount = msgContent.optString("LOGIN_ACCOUNT");
        String gameToken = msgContent.optString("GAME_TOKEN");
        String loginToken = msgContent.optString("LOGIN_TOKEN");
        String loginTime = msgContent.optString("TIMESTAMP");
        // Fixed to true here, so a successful parse marks the session logged in, both in memory
        // and in PREF_LOGON_STATUS.
        boolean loginStatus = true;

        // 存储上下文数据
        UserInformation.getInstance().setUserId(userId);
        UserInformation.getInstance().setUid(userId);
        UserInformation.getInstance().setBindingUser(bindingUser);
        UserInformation.getInstance().setLoginAccount(loginAccount);
        // The username takes LOGIN_ACCOUNT before the binding step below runs. For a bound user
        // the username therefore keeps the original account, while the login account becomes
        // BINDING_USER.
        UserInformation.getInstance().setUsername(loginAccount);
        UserInformation.getInstance().setGameToken(gameToken);
        UserInformation.getInstance().setLoginToken(loginToken);
        UserInformation.getInstance().setLoginTimestamp(loginTime);
        UserInformation.getInstance().setLoginStatus(loginStatus);
        // A null type keeps the singleton's earlier type, and below it also leaves
        // PREF_CUR_USERTYPE as it was.
        if(userType != null) {
            UserInformation.getInstance().setUserType(userType);
        }

        // optInt yields 0 for a missing key, so a missing USER_TYPE counts as 0 and marks the user
        // bound. For example, {"IS_BINDING":1,"BINDING_USER":"b"} gives login account b and isBind
        // true. {"USER_TYPE":2} with no IS_BINDING gives isBind false.
        boolean isBind;
        // 如果获取不到user_type值，返回0
        if (msgContent.optInt("IS_BINDING") == 1){
            // 已绑定的用户使用其BINDING_USER作为登录账号
            UserInformation.getInstance().setLoginAccount(bindingUser);
            // loginAccount changes too, so the PREF_LOGINACCOUNT written below matches the
            // in-memory login account.
            loginAccount = bindingUser;
            isBind = true;
        } else if (msgContent.optInt("USER_TYPE") == 0){
            isBind = true;
        } else {
            isBind = false;
        }
        UserInformation.getInstance().setBind(isBind);

        // The keys match the getters: getUserId, getLoginToken, getGameToken, getLoginTimestamp,
        // isLogonStatus, isBind and getCurUserType read these back from the session file.
        Bundle bundleData = new Bundle();
        bundleData.putString("PREF_USERID", userId);
        bundleData.putString("PREF_BINDINGUSER", bindingUser);
        bundleData.putString("PREF_LOGINACCOUNT", loginAccount);
        bundleData.putBoolean("PREF_LOGON_STATUS", loginStatus);
        bundleData.putString("PREF_LOGIN_TOKEN", loginToken);
        bundleData.putString("PREF_GAME_TOKEN", gameToken);
        bundleData.putString("PREF_LOGIN_TIMESTAMP", loginTime);
        if (userType != null) {
            bundleData.putString("PREF_CUR_USERTYPE", userType.toString());
        }
        bundleData.putBoolean("PREF_ISBIND", isBind);
        saveAuthInfo(context, bundleData);
    }






    /***************************
     ************get************
     ***************************/

    /**
     * 获取自动登录标识
     * */
    public boolean isAutoLogon(Context context) {
        return SPUtil.getBoolean(context, SP_FILE, "PREF_AUTO_LOGON_FLAG", false);
    }

    /**
     * 获取用户名
     * */
    public String getUsername(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_USERNAME", "");
    }

    /**
     * 获取保存的密码
     * */
    public String getPassword(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_PWD", "");
    }


    /**
     * 获取当前登录的用户名
     * */
    public String getRealtimeUsername(Context context) {
        // Reads the session copy, which is separate from the persistent value that getUsername
        // returns.
        return SPUtil.getString(context, REALTIME_SP_FILE, "PREF_USERNAME", "");
    }

    public String getUserId(Context context){
        return SPUtil.getString(context, REALTIME_SP_FILE, "PREF_USERID", "");
    }

    public String getGameToken(Context context) {
        return SPUtil.getString(context, REALTIME_SP_FILE, "PREF_GAME_TOKEN", "");
    }

    public String getLoginToken(Context context) {
        return SPUtil.getString(context, REALTIME_SP_FILE, "PREF_LOGIN_TOKEN", "");
    }

    public String getLoginTimestamp(Context context) {
        return SPUtil.getString(context, REALTIME_SP_FILE, "PREF_LOGIN_TIMESTAMP", "");
    }

    public String getCustomUserId(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_CUSTOM_USERID", "");
    }

    /**
     * 返回用户当前的登录类型;
     * */
    public UserType getCurUserType(Context context) {
        // When the key is absent, the fallback handed to toUserType is NULL_TYPE's own string.
        return UserType.toUserType(SPUtil.getString(context, REALTIME_SP_FILE, "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString()));
    }

    public boolean isLogonStatus(Context context) {
        return SPUtil.getBoolean(context, REALTIME_SP_FILE, "PREF_LOGON_STATUS", false);
    }

    public boolean isBind(Context context) {
        return SPUtil.getBoolean(context, REALTIME_SP_FILE, "PREF_ISBIND", false);
    }

    public String getUserTypeString(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_USERTYPE", "");
    }

    public String getServerCode(Context context) {
        return SPUtil.getString(context, REALTIME_SP_FILE, "PREF_SERVER_CODE", "");
    }

    public String getRoleId(Context context) {
        return SPUtil.getString(context, REALTIME_SP_FILE, "PREF_ROLE_ID", "");
    }

    public String getRoleName(Context context) {
        return SPUtil.getString(context, REALTIME_SP_FILE, "PREF_ROLE_NAME", "");
    }

    public String getRoleLevel(Context context) {
        return SPUtil.getString(context, REALTIME_SP_FILE, "PREF_ROLE_LEVEL", "");
    }

    /**
     * 获取第一次登录标识
     * */
    public int getFirstLogonFlag(Context context) {
        // Default 1 before setFirstLogonFlag has ever run.
        return SPUtil.getInt(context, SP_FILE, "PREF_FIRST_LOGON_FLAG", 1);
    }

    public String getAuthLogin(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_AUTH_LOGIN", "");
    }

    public String getAppLanguage(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_APPLANGUAGE", "");
    }

    public int getAppLocale(Context context) {
        return SPUtil.getInt(context, SP_FILE, "PREF_APP_LOCALE", 0);
    }

    public String getApps(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_APPS", "");
    }

    public boolean isAutoLoginV2(Context context) {
        return SPUtil.getBoolean(context, SP_FILE, "PREF_AUTOLOGIN_V2", false);
    }

    public String getGpid(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_GPID", "");
    }

    public int getDeeplinkFlag(Context context) {
        return SPUtil.getInt(context, SP_FILE, "PREF_DEEPLINK_FLAG", 0);
    }

    public String getDeeplinkUrl(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_DEEPLINK_URL", "");
    }

    public String getFirstLoginAccount(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_FIRST_LOGINACCOUNT", "");
    }

    public String getFirstUserId(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_FIRST_USERID", "");
    }


    public String getThirdPlatform(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_THRID_PLATFORM", "");
    }

    public String getDmmGamesId(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_DMM_GAMESID", "");
    }

    public String getDmmGamesIdSignature(Context context) {
        return SPUtil.getString(context, SP_FILE, "PREF_DMM_GAMESID_SIGNATURE", "");
    }

    public int getScreenOrientation(Context context) {
        // Returns -1 when nothing was stored, unlike the other int getters here, which default to
        // 0 or 1.
        return SPUtil.getInt(context, SP_FILE, "PREF_SCREEN_ORIENTATION", -1);
    }


    /***************************
     ************add************
     ***************************/

    /**
     * 每个账号密码存储格式：
     * account-password,
     * account-password,...
     * The password is the text after the last '-' (GlobalLoginDao stores it as cipher text, which
     * holds none), so an account may hold '-'.
     */
    public void saveCredentials(Context context, String account, String password) {
        // An empty account or password ends the call with nothing written, so entries written here
        // have text on both sides of the separator.
        if (StringVerifyUtil.isEmpty(account) || StringVerifyUtil.isEmpty(password)) {
            return;
        }
        String accountValue = SPUtil.getString(context, SP_FILE, "PREF_ACCOUNTS", "");
        String newAccount = account + "-" + password;
        if (StringVerifyUtil.isNotEmpty(accountValue)) {
            // String.split drops trailing empty strings, so a stored "a-1,b-2," gives two entries,
            // not three.
            String[] accountArray = accountValue.split(",");
            boolean isExist = false;
            // The length is 0 only when the stored string holds nothing but commas; the method
            // then returns without writing.
            if (accountArray != null && accountArray.length != 0) {
                for (int i = 0; i < accountArray.length; i++) {
                    String tempAccount = accountArray[i];
                    // Relies on each entry holding a '-': the account is everything before the
                    // last one, so "me-x-9" gives account "me-x" and password "9".
                    String tempUserName = tempAccount.substring(0, tempAccount.lastIndexOf('-'));
                    String tempPassword = tempAccount.substring(tempAccount.lastIndexOf('-') + 1);

                    // A known account keeps its place and only its password changes. The array is
                    // joined again with the trailing comma restored, so "a-1,b-2," saving b with 9
                    // gives "a-1,b-9,". With the same password the string is written back
                    // unchanged.
                    if (tempUserName.equals(account)) {
                        if (!tempPassword.equals(password)) {
                            accountArray[i] = newAccount;
                            accountValue = TextUtils.join(",", accountArray) + ",";
                        }
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    //不存在时加到最前面
                    if (accountArray.length < MAX_SAVED_ACCOUNTS) {
                        accountValue = newAccount + "," + accountValue;
                    } else {
                        //最大只保存3条记录
                        StringBuffer sb = new StringBuffer();
                        sb.append(newAccount);
                        sb.append(",");
                        for (int i = 0; i < MAX_SAVED_ACCOUNTS - 1; i++) {
                            sb.append(accountArray[i]);
                            sb.append(",");
                        }
                        accountValue = sb.toString();
                    }
                }
            } else {
                return;
            }
        } else {
            //不存在
            accountValue = newAccount + ",";
        }
        SPUtil.putString(context, SP_FILE, "PREF_ACCOUNTS", accountValue);
    }

    public void saveAccount(Context context, String userName, String password, UserType usertype) {
        // Credentials are stored only for NORMAL_TYPE with both values present.
        if (UserType.NORMAL_TYPE == usertype && StringVerifyUtil.isNotEmpty(userName) && StringVerifyUtil.isNotEmpty(password)) {
            saveUsername(context, userName);
            savePassword(context, password);
            saveCredentials(context, userName, password);
        }
        // These run on every call, so the type (unless null) and auto-login true are stored even
        // when no credentials were saved.
        saveUserType(context, usertype);
        setLoggedIn(context, true);
    }

    /**
     * 每个账号密码存储格式：
     * account-password,
     * account-password,...
     */
    public void removeAccount(Context context, String userName) {
        String accountValue = SPUtil.getString(context, SP_FILE, "PREF_ACCOUNTS", "");
        if (StringVerifyUtil.isNotEmpty(accountValue)) {
            String[] accountArray = accountValue.split(",");
            if (accountArray != null && accountArray.length != 0) {
                StringBuffer sb = new StringBuffer();
                for(int i = 0; i < accountArray.length; i++){
                    // Every entry whose account equals userName is dropped, not just the first,
                    // and the rest keep their order. Removing the last entry writes an empty
                    // string, which saveCredentials and getAccounts treat as no saved accounts.
                    if(!accountArray[i].substring(0, accountArray[i].lastIndexOf('-')).equals(userName)){
                        sb.append(accountArray[i]);
                        sb.append(",");
                    }
                }
                accountValue = sb.toString();
            } else {
                return;
            }
        } else {
            return;
        }
        SPUtil.putString(context, SP_FILE, "PREF_ACCOUNTS", accountValue);
    }

    public ArrayList<UserInfo> getAccounts(Context context) {
        String accountValue = SPUtil.getString(context, SP_FILE, "PREF_ACCOUNTS", "");
        ArrayList<UserInfo> accountList = new ArrayList<>();
        // The list is always new and empty when nothing is stored; entries keep stored order, with
        // the most recently added new account first.
        if (StringVerifyUtil.isNotEmpty(accountValue)) {
            String[] accountArray = accountValue.split(",");
            if (accountArray != null && accountArray.length != 0) {
                for (int i = 0; i < accountArray.length; i++) {
                    String tempAccount = accountArray[i];
                    String userName = tempAccount.substring(0, tempAccount.lastIndexOf('-'));
                    String password = tempAccount.substring(tempAccount.lastIndexOf('-') + 1);
                    UserInfo userInfo = new UserInfo(userName, password);
                    accountList.add(userInfo);
                }
            }
        }
        return accountList;
    }

    public void clearAccounts(Context context) {
        // Removes only the credential list; the values from saveUsername and savePassword stay in
        // SP_FILE.
        SPUtil.remove(context, SP_FILE, "PREF_ACCOUNTS");
    }

    public void clearAuthLogin(Context context) {
        SPUtil.remove(context, SP_FILE, "PREF_AUTH_LOGIN");
    }

    public void clearRealtimeStorage(Context context) {
        // Empties the whole session file: user id, tokens, bind and logon flags, current type and
        // role all fall back to their getter defaults, while SP_FILE is not touched.
        SPUtil.clear(context, REALTIME_SP_FILE);
    }


    /** 接口方法，此处为空实现 */
    @Override
    public int getInt(Context context, String key, int defValue) {
        // These SPDao reads ignore key and defValue and return fixed values (0, false, null, 0L),
        // and the setters below write nothing.
        return 0;
    }
    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        return false;
    }
    @Override
    public String getString(Context context, String key, String defValue) {
        return null;
    }
    @Override
    public long getLong(Context context, String key, long defValue) {
        return 0L;
    }
    @Override
    public void setInt(Context context, String key, int value) {
    }
    @Override
    public void setBool(Context context, String key, boolean value) {
    }
    @Override
    public void setString(Context context, String key, String value) {
    }
    @Override
    public void setLong(Context context, String key, long value) {
    }

    /**
     * Writes nothing; setDefaultBundle below is the method that stores a bundle.
     */
    @Override
    public void setBundle(Context context, Bundle bundle) {
    }

    /**
     * Writes every bundle entry into SP_FILE, the persistent file, unlike saveAuthInfo, which
     * writes to the session file.
     */
    public void setDefaultBundle(Context context, Bundle bundle) {
        SPUtil.putBundle(context, SP_FILE, bundle);
    }

}
