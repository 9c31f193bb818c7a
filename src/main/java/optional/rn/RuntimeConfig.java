package optional.rn;

public class RuntimeConfig {

    public static String deviceId;
    public static String appId;
    public static String channel;
    public static String serverId;
    public static String roleId;
    public static String userId;
    public static String sdkAppId;
    public static String gameId;
    private static String gumihoVersion;

    public static void setGumihoVersion(String version) {
        gumihoVersion = version;
    }
}
