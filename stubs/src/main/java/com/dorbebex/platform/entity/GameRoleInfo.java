/* Stand-in for the HonorSDK platform: the player's role, as the game reports it. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.parser.IJsonParse;

public class GameRoleInfo implements IJsonParse {
    private int type;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String roleVip;
    private String extra;

    public void setType(int type) {
        this.type = type;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
