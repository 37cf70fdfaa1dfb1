/*
 * Keeps one process-wide record of the signed-in user's display name and, for each of seven
 * third-party bindings, a bound flag, a name and an account. The shared instance is created when
 * the class loads and is filled through setters only; every field starts as null until its setter
 * runs. All callers share the one object, so a value set anywhere is seen everywhere.
 */
package com.lanrato.riversdk.global.model;

/**
 * The current user's display name and third-party bindings, in memory. Binding flags are "0" or
 * "1".
 */
public class GlobalUserInfo {

    /**
     * Built once during class initialization, so getInstance never returns null and every caller
     * gets the same fields.
     */
    private static final GlobalUserInfo instance = new GlobalUserInfo();

    /**
     * Each binding uses three fields: the isBind field holds the flag "0" or "1", the Name field
     * the name and the Account field the account. A field stays null until its setter runs, so
     * null means not yet filled rather than "0".
     */
    private String isBindGp;
    private String gpName;
    private String gpAccount;
    private String isBindFb;
    private String fbName;
    private String fbAccount;
    private String isBindTw;
    private String twName;
    private String twAccount;
    private String isBindLine;
    private String lineName;
    private String lineAccount;
    private String isBindNaver;
    private String naverName;
    private String naverAccount;
    private String isBindHuawei;
    private String huaweiName;
    private String huaweiAccount;
    private String isBindVk;
    private String vkName;
    private String vkAccount;
    /**
     * The name shown for the user, set independently of any binding.
     */
    private String displayName;

    public static GlobalUserInfo getInstance() {
        return instance;
    }

    public void setIsBindGp(String isBindGp) {
        this.isBindGp = isBindGp;
    }

    public void setGpName(String gpName) {
        this.gpName = gpName;
    }

    public void setGpAccount(String gpAccount) {
        this.gpAccount = gpAccount;
    }

    public void setIsBindFb(String isBindFb) {
        this.isBindFb = isBindFb;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public void setFbAccount(String fbAccount) {
        this.fbAccount = fbAccount;
    }

    public void setIsBindTw(String isBindTw) {
        this.isBindTw = isBindTw;
    }

    public void setTwName(String twName) {
        this.twName = twName;
    }

    public void setTwAccount(String twAccount) {
        this.twAccount = twAccount;
    }

    public void setIsBindLine(String isBindLine) {
        this.isBindLine = isBindLine;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public void setLineAccount(String lineAccount) {
        this.lineAccount = lineAccount;
    }

    public void setIsBindNaver(String isBindNaver) {
        this.isBindNaver = isBindNaver;
    }

    public void setNaverName(String naverName) {
        this.naverName = naverName;
    }

    public void setNaverAccount(String naverAccount) {
        this.naverAccount = naverAccount;
    }

    public void setIsBindHuawei(String isBindHuawei) {
        this.isBindHuawei = isBindHuawei;
    }

    public void setHuaweiName(String huaweiName) {
        this.huaweiName = huaweiName;
    }

    public void setHuaweiAccount(String huaweiAccount) {
        this.huaweiAccount = huaweiAccount;
    }

    public void setIsBindVk(String isBindVk) {
        this.isBindVk = isBindVk;
    }

    public void setVkName(String vkName) {
        this.vkName = vkName;
    }

    public void setVkAccount(String vkAccount) {
        this.vkAccount = vkAccount;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
