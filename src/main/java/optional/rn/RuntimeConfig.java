/*
 * Process-wide static holder for the current role, server, host and page ids, read by the
 * placeholder providers and the bundle fetcher.
 */
package optional.rn;

public class RuntimeConfig {

    public static String hostServerId;
    public static String hostOpenId;
    public static String hostRoleId;
    public static String serverId;
    public static String roleId;
    public static String roleName;
    public static String activityId;
    public static String pageId;
    /**
     * Only these two values sit behind accessors; every other field is written directly, and all
     * of them are null until set.
     */
    private static String gumihoVersion;
    private static String invitationCode;

    public static void setGumihoVersion(String version) {
        gumihoVersion = version;
    }

    public static String getGumihoVersion() {
        return gumihoVersion;
    }

    public static void handleInvitationCode(String code) {
        invitationCode = code;
    }

    public static String getInvitationCode() {
        return invitationCode;
    }
}
