// Stands in for the host's obfuscated monitor entry; same as MonitorWrapper.reportMonitor.
package g.wrapper_commonmonitor;

import org.json.JSONObject;

public class ni {
    public static void b(String service, JSONObject category, JSONObject metric, JSONObject extra) {
        MonitorWrapper.reportMonitor(service, category, metric, extra);
    }
}
