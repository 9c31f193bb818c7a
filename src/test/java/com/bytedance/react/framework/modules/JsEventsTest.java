/*
 * Robolectric tests that AndroidUtil's trackEvent and monitorEvent pass JSON from JS on to the app
 * log and the monitor service. They also check that malformed input still gets a callback while
 * sending nothing. The stubs keep their events in lists shared across tests, so the checks read
 * the last entry or compare list sizes.
 */
package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;

import com.bytedance.ttgame.module.rn.modules.RNUtilModule;
import com.ss.android.common.lib.AppLogNewUtils;

import g.wrapper_commonmonitor.MonitorWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsEventsTest {
    private JsPage page;
    private RNUtilModule util;
    private final JsPage.Answer answer = new JsPage.Answer();

    @Before
    public void openPage() throws Exception {
        page = new JsPage();
        util = page.module("AndroidUtil");
    }

    @Test
    public void trackAndMonitorEventsReachTheHost() throws Exception {
        util.trackEvent("{\"eventName\":\"shop_click\",\"params\":{\"item\":7}}", answer);
        util.monitorEvent("{\"service_name\":\"rn_shop\",\"category\":{\"page\":\"Main\"},\"metric\":{\"cost\":12},\"extra_log\":{}}", answer);

        Object[] event = AppLogNewUtils.events.get(AppLogNewUtils.events.size() - 1);
        assertEquals("shop_click", event[0]);
        // The event's params are the nested "params" JSON, so item arrives as the int 7.
        assertEquals(7, ((JSONObject) event[1]).getInt("item"));
        Object[] monitored = page.host.monitor.events.get(page.host.monitor.events.size() - 1);
        assertEquals("rn_shop", monitored[0]);
        assertEquals(12, ((JSONObject) monitored[2]).getInt("cost"));
        // monitorEvent also reaches MonitorWrapper's reports, under the same service name.
        assertEquals("rn_shop", MonitorWrapper.reports.get(MonitorWrapper.reports.size() - 1)[0]);
        assertEquals("trackEvent success", answer.json(0).get("msg"));
        assertEquals("monitor send success", answer.json(1).get("msg"));
    }

    @Test
    public void badJsonIsStillAnsweredAndSendsNothing() {
        int tracked = AppLogNewUtils.events.size();
        int monitored = page.host.monitor.events.size();
        util.trackEvent("{\"eventName\":", answer);
        // This JSON parses but lacks category, metric and extra_log, and it still sends nothing to
        // the monitor.
        util.monitorEvent("{\"service_name\":\"rn_shop\"}", answer);

        assertEquals(2, answer.invoked.size());
        assertEquals(tracked, AppLogNewUtils.events.size());
        assertEquals(monitored, page.host.monitor.events.size());
    }
}
