// Stands in for the host's AppLog wrapper (device id); the host sets the id.
package g.wrapper_applog;

public class AppLogWrapper {
    public static String did;

    public static String getDid() {
        return did;
    }
}
