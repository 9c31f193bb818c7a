/*
 * Clears nativeLibraryDir before the host initialises, then checks that both the service's
 * appOpenMarketUrl and RnPageOpener.openPage return false. openPage's callback must receive
 * exactly one onFail with -1, and the last monitor event must carry code -1003.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.bytedance.ttgame.module.rn.RnTestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A device whose React Native libraries do not load (no native library folder): no page opens. */
@RunWith(RobolectricTestRunner.class)
public class PageNotSupportedTest {

    @Test
    public void pagesAreRefusedWhereReactNativeCannotLoad() throws Exception {
        RnTestHost host = new RnTestHost(new JSONObject().put("bundleMode", 1));
        // This must be set before init, so the host has no native library folder when it starts.
        host.app.getApplicationInfo().nativeLibraryDir = null;
        host.init();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String url = PageFixture.url("rnpage", "act", "act", "{}");
        assertFalse(host.service.appOpenMarketUrl(game, url));

        List<String> answers = new ArrayList<>();
        // Calls the opener directly, with an empty in-game id and null for the last two arguments.
        assertFalse(RnPageOpener.openPage(game, url, new OpenCallback() {
            @Override
            public void onSuccess(String key) {
                answers.add(key);
            }

            @Override
            public void onFail(String msg) {
                answers.add(msg);
            }
        }, "", null, null));
        assertEquals(List.of("-1"), answers);
        JSONObject last = (JSONObject) host.monitor.events.get(host.monitor.events.size() - 1)[1];
        assertEquals("-1003", last.getString("code"));
        host.stop();
    }
}
