/*
 * Process-wide singleton holding the logged-in user, the chosen role and the pre-registration
 * reward state. Fields are plain and unsynchronized, start as null or false, and are never written
 * to storage here, so they are lost when the process ends. The received flag and the purchase
 * object are set separately, and their reads combine them in different ways.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * The current user and role, in memory.
 */
public class UserInfo2 {

    private static final UserInfo2 instance = new UserInfo2();

    private String loginAccount;
    private String userId;
    private String uid;
    private String roleId;
    private String serverId;
    private String roleLevel;
    private String roleName;

    public static UserInfo2 getInstance() {
        return instance;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * The login data calls the server id its server code.
     */
    public void setServerCode(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    // The rest of a login's answer, as BaseLoginDao stores it through UserInformation.
    private String bindingUser;
    private String username;
    private String gameToken;
    private String loginToken;
    private String loginTimestamp;
    private boolean loginStatus;
    private boolean bind;
    /**
     * Null until setUserType is called, not UserType.NULL_TYPE, so readers must handle both.
     */
    private UserType userType;

    public void setBindingUser(String bindingUser) {
        this.bindingUser = bindingUser;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setLoginTimestamp(String loginTimestamp) {
        this.loginTimestamp = loginTimestamp;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    // The pre-registration reward: whether the store holds it, and its purchase, as
    // BasePurchaseBusiness finds it in the store's purchase history.
    private boolean preRegisterReceived;
    /**
     * Null means no purchase object was stored, even when preRegisterReceived is true.
     */
    private StorePurchaseData preRegisterPurchase;

    public void setPreRegisterReceived(boolean preRegisterReceived) {
        this.preRegisterReceived = preRegisterReceived;
    }

    public void setPreRegisterPurchase(StorePurchaseData preRegisterPurchase) {
        this.preRegisterPurchase = preRegisterPurchase;
    }

    /**
     * The store holds the user's pre-registration reward.
     */
    public boolean isFromPreRegister() {
        // Reads only the received flag and does not check for a stored purchase, so it can be true
        // while getPreRegisterExtra returns null.
        return preRegisterReceived;
    }

    /**
     * The store holds the reward but has not been paid for it yet.
     */
    public boolean isPreRegisterPending() {
        // False when no purchase is stored, so a received reward without a purchase object counts
        // as not pending; otherwise the purchase's own pending flag decides.
        return preRegisterPurchase != null && preRegisterPurchase.isPendingOrder();
    }

    /**
     * The reward's store purchase, which the reward claim delivers instead of a new purchase.
     */
    public StorePurchaseData getPreRegisterExtra() {
        return preRegisterPurchase;
    }

    /**
     * Clears both halves together, so afterwards isFromPreRegister and isPreRegisterPending are
     * false and getPreRegisterExtra is null.
     */
    public void resetPreRegisterState() {
        preRegisterReceived = false;
        preRegisterPurchase = null;
    }
}
