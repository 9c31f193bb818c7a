package com.bytedance.ttgame.module.rn.smartrouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Target of the "bt.InviteBind" route: hands the invite link's extras to the invite handler and closes. */
public class InviteRouter extends Activity {

    public interface IInvite {
        void open(Context context, Intent intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IInvite invite = new InviteBindMgr();
        invite.open(getApplicationContext(), getIntent());
        finish();
    }
}
