// Stands in for the host's monitor wrapper: keeps each report {service, category, metric, extra}.
package g.wrapper_commonmonitor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MonitorWrapper {
    public static final List<Object[]> reports = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void reportMonitor(String service, JSONObject category, JSONObject metric, JSONObject extra) {
        reports.add(new Object[]{service, category, metric, extra});
    }
}
