// Plain host implementation of the SDK game-config service: holds what is set (fields or setters).
package com.bytedance.ttgame.sdkstub;

import com.bytedance.ttgame.main.internal.IGameSdkConfigService;

public class StubGameSdkConfigService implements IGameSdkConfigService {
    public String roleId;
    public String serverId;
    public String roleName;
    public String accessToken;
    public String uniqueId;
    public String sdkVersion;
    public String globalSdkVersion;

    @Override
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    @Override
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String getGlobalSdkVersion() {
        return globalSdkVersion;
    }
}
