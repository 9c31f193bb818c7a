package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void onInitRequestsTheBundleListAndTheKvConfig() throws Exception {
        RnTestHost host = new RnTestHost(new JSONObject().put("bundleMode", 1));
        host.init();
        assertTrue(host.idleUntil(() -> host.server.requests.size() >= 2));
        assertTrue(optional.rn.RnConfig.isRuntimeSupported());
        host.stop();
    }
}
