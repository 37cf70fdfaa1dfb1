/*
 * Immutable snapshot of the game role's details, every field kept as the string the game passes,
 * numbers included.
 */
package com.lanrato.riversdk.core.model;

/**
 * The role the game's player plays, as the game gives it.
 */
public class RoleInfo {

    private final String roleId;
    private final String serverId;
    private final String roleLevel;
    private final String roleName;
    private final String castleLevel;
    private final String vipLevel;
    private final String diamonds;

    /**
     * All seven parameters are Strings, so the compiler cannot catch two swapped arguments; keep
     * the order roleId, serverId, roleLevel, roleName, castleLevel, vipLevel, diamonds.
     */
    public RoleInfo(String roleId, String serverId, String roleLevel, String roleName,
                    String castleLevel, String vipLevel, String diamonds) {
        this.roleId = roleId;
        this.serverId = serverId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.castleLevel = castleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }
}
