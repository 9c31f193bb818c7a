// Stands in for the game SDK's game/user configuration service interface.
package com.bytedance.ttgame.main.internal;

public interface IGameSdkConfigService {
    void setRoleId(String roleId);

    void setServerId(String serverId);

    void setRoleName(String roleName);

    String getAccessToken();

    String getUniqueId();

    String getSdkVersion();

    String getGlobalSdkVersion();
}
