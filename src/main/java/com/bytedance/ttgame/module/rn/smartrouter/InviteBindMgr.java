/*
 * Copies invitation data from an incoming Intent into static RuntimeConfig fields, decrypting the
 * host open id with AesCbcUtils first, and then passes the invitation code to
 * RuntimeConfig.handleInvitationCode.
 */
package com.bytedance.ttgame.module.rn.smartrouter;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;

import optional.rn.RuntimeConfig;

@Keep
public class InviteBindMgr implements InviteRouter.IInvite {

    @Override
    public void open(Context context, Intent intent) {
        // Only the open id extra is decrypted; the other extras are stored as received.
        RuntimeConfig.hostOpenId = AesCbcUtils.decrypt(intent.getStringExtra("host_gsdk_open_id"));
        RuntimeConfig.hostServerId = intent.getStringExtra("host_server_id");
        RuntimeConfig.hostRoleId = intent.getStringExtra("host_role_id");
        RuntimeConfig.activityId = intent.getStringExtra("activity_id");
        RuntimeConfig.pageId = intent.getStringExtra("page_id");
        RuntimeConfig.handleInvitationCode(intent.getStringExtra("invitation_code"));
    }
}
