/*
 * Captures one purchase the game requests, together with the user logged in when it was built, and
 * carries it through the purchase flow. It is Serializable, so it can travel as the PURCHASEINFO
 * extra that GooglePlayV3Activity hands to the purchase view. The game's fields are final and
 * fixed at construction, while the SDK sets the trans id and platform later.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.UserInfo2;

import java.io.Serializable;

/**
 * A purchase the game asks for: its product and role, and the SDK's fields (the logged-in user, the
 * store, the SDK's trans id). It travels to the purchase screen as an Intent extra.
 */
public class PurchaseInfo implements Serializable {

    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String serverId;
    private final String productId;
    private final String cpOrderId;
    private final String remark;
    // "1" when the purchase is a reward (the pre-registration reward), sent as is
    private final String isReward;
    private String cpProductId;
    private String channelSource;
    // the user logged in when the purchase was made
    private final String userId;
    private final String loginAccount;
    // the SDK's own id of the purchase, made when the purchase is recorded
    private String transId;
    /**
     * An enum, so it is serialized with the object by its name.
     */
    private PlatformInfo.Platform platform;
    // 1 = in-app product, 2 = subscription
    private int purchaseType = 1;
    private boolean openLimited;

    public PurchaseInfo() {
        // The no-argument form leaves every game field null but still records the current user.
        this(null, null, null, null, null, null, null, null);
    }

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String remark, String isReward) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.isReward = isReward;
        // The user is read from UserInfo2 at construction, so a later change of login leaves an
        // existing purchase unchanged.
        this.userId = UserInfo2.getInstance().getUserId();
        this.loginAccount = UserInfo2.getInstance().getLoginAccount();
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns the text flag, not a boolean; the value "1" marks a reward.
     */
    public String isReward() {
        return isReward;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public boolean isOpenLimited() {
        return openLimited;
    }
}
