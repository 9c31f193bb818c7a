/*
 * Reads the invite code from RuntimeConfig on each call.
 */
package optional.rn;

/**
 * 邀请码，由邀请绑定路由（InviteBindMgr）存入RuntimeConfig
 */
public class InviteCodeHelper {

    public static String getInviteCode() {
        return RuntimeConfig.getInvitationCode();
    }
}
