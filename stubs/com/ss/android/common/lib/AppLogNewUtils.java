// Stands in for the host's AppLog event API: keeps each event {name, params}.
package com.ss.android.common.lib;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLogNewUtils {
    public static final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void onEventV3(String name, JSONObject params) {
        events.add(new Object[]{name, params});
    }
}
