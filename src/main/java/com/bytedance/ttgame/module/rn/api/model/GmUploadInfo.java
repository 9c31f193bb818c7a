/*
 * An immutable value holding the role id, server id and role name, all set in the constructor. The
 * getters return them unchanged; getRoleid and getRolename keep their own spelling.
 */
package com.bytedance.ttgame.module.rn.api.model;

/** The game's role, as the game reports it. */
public class GmUploadInfo {
    private final String roleId;
    private final String serverId;
    private final String roleName;

    public GmUploadInfo(String roleId, String serverId, String roleName) {
        this.roleId = roleId;
        this.serverId = serverId;
        this.roleName = roleName;
    }

    public String getRoleid() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRolename() {
        return roleName;
    }
}
