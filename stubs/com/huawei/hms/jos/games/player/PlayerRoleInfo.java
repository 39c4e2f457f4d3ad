// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.jos.games.player;

public class PlayerRoleInfo {
    private String mRoleId;
    private String mRoleName;
    private String mServerName;
    private String mServerId;
    private String mOpenId;

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
