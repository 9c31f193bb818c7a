/*
 * Test base for the game's side of the RN tests. serve() builds an RnTestHost whose fake server
 * answers the gumiho package, config, rule and notify paths and holds the bundle files of channel
 * "act". start() initializes the service and waits for bundles and config. Each listener turns
 * what it hears into a short string in the shared heard list, so tests can assert the order of
 * events. windowContext reads the React context of a window shown over the game's activity, and
 * stop() shuts the host down after each test.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.ttgame.module.rn.api.IConfigLoadListener;
import com.bytedance.ttgame.module.rn.api.IQueryNotifyListener;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.api.ScenseDataListener;
import com.bytedance.ttgame.module.rn.api.model.NotifyData;
import com.bytedance.ttgame.sdkstub.GumihoServer;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import optional.rn.RnConfig;
import optional.rn.RnConfigManager;

/** The game's side of the tests: its gumiho data, its bundle channel "act" and what its listeners hear. */
abstract class GameCalls {
    /**
     * A page link for module "home" on channel "act"; rctModuleParams is URL-encoded JSON.
     */
    static final String PAGE = "snssdk1234://rnpage?rctModule=act&rctModuleName=home&rctModuleParams=%7B%22type%22%3A%222%22%7D";
    /**
     * Puts window=1 first in the query, which turns the page link into a floating-window link.
     */
    static final String WINDOW = PAGE.replace("rnpage?", "rnpage?window=1&");
    /**
     * Server paths without a leading slash; requests() adds the slash when matching.
     */
    static final String RULES = "gumiho/api/v2/rule/list", KV = "gumiho/api/v1/config/get", NOTIFY = "gumiho/api/v2/notify/list";
    static final String PACKAGES = "gumiho/api/v2/gecko_package";
    /**
     * Written with single quotes, which json() turns into double quotes; it lists the one channel
     * "act".
     */
    static final String PACKAGE_LIST = "{'code':0,'data':{'mode':'0','packages':[{'gecko_channel_name':'act','preload':0,'package_type':0}]}}";

    /**
     * Set by serve(); service and activity are set only by start(), so tests that skip start()
     * must take the service from the host.
     */
    RnTestHost host;
    RNService service;
    Activity activity;
    /** What the game's listeners heard, in order. */
    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Each page event is recorded as a fixed word, or "window" followed by the token.
     */
    final IRNPageListener page = new IRNPageListener() {
        public void onFailed() { heard.add("failed"); }
        public void onPageCreated() { heard.add("page"); }
        public void onWindowCreated(String token) { heard.add("window " + token); }
    };
    /**
     * A loaded config value is recorded as the value string itself.
     */
    final IConfigLoadListener config = new IConfigLoadListener() {
        public void onsuccess(String value) { heard.add(value); }
        public void onfailed() { heard.add("failed"); }
    };
    /** The last scene list heard; the game hears "scene [activity ids]". */
    List<Map<String, String>> sceneList;
    final ScenseDataListener scene = new ScenseDataListener() {
        public void onSuccess(List<Map<String, String>> list) {
            sceneList = list;
            // For example, a list with one item whose activityId is a1 is heard as "scene [a1]".
            heard.add("scene " + list.stream().map(item -> item.get("activityId")).collect(Collectors.toList()));
        }

        public void onFailed() { heard.add("failed"); }
    };
    /** Hears "notify id/type/count/custom ...". */
    final IQueryNotifyListener notify = new IQueryNotifyListener() {
        public void onSuccess(List<NotifyData> list) {
            // Each item adds " id/type/count/custom" after the prefix "notify", so the NOTIFY data
            // below is heard as "notify a1/1/3/x".
            heard.add(list.stream().map(d -> " " + d.id + "/" + d.notify.type + "/" + d.notify.count + "/" + d.notify.custom)
                    .collect(Collectors.joining("", "notify", "")));
        }

        public void onFailed() { heard.add("failed"); }
    };

    /** A server holding channel "act" (module "home"), a KV config and a rule list with icon_click, home_show, war_end. */
    void serve(JSONObject rnSection) throws Exception {
        // A new host, and with it a new server, for each test.
        host = new RnTestHost(rnSection);
        put(PACKAGES, PACKAGE_LIST);
        // bundle.json lists the modules home and common at version 1.0; their files hold one call
        // each.
        host.file("gecko/act/bundle.json", json("{'version':'1.0','modules':{'home':{'fileName':'home','version':'1.0'},'common':{'fileName':'common','version':'1.0'}}}"))
                .file("gecko/act/home.bundle", "home();").file("gecko/act/common.bundle", "common();");
        // The KV config answer carries a gsdk, a cp and a reddot section.
        put(KV, "{'code':0,'data':{'gsdkConfig':{'bundle_mode':'3'},'cpConfig':{'greeting':'hello'},'reddotConfig':{'refresh_times':2,'refresh_interval':3000}}}");
        // home_show and war_end point at window links, and war_end adds "&war=1"; only the
        // icon_click rule carries notify data.
        put(RULES, "{'code':0,'data':{'icon_click':[{'activity_id':'a1','activity_url':'" + PAGE + "','in_game_id':'g1','notify':{'type':'1','count':'2','custom':'c'}}],"
                + "'home_show':[{'activity_id':'p1','activity_url':'" + WINDOW + "','in_game_id':'g2'}],'war_end':[{'activity_id':'p2','activity_url':'" + WINDOW + "&war=1','in_game_id':'g3'}]}}");
        // The notify answer for a1 has count 3, unlike the rule's 2, so tests can tell which
        // source an answer came from.
        put(NOTIFY, "{'code':0,'data':[{'id':'a1','notify':{'type':'1','count':'3','custom':'x'}}]}");
    }

    /** The server's answer for a path, JSON written with single quotes. */
    void put(String path, String text) throws Exception {
        // The text is converted to double-quoted JSON before the host stores it.
        host.put(path, json(text));
    }

    static String json(String text) {
        // Every single quote becomes a double quote, so the texts cannot hold a literal
        // apostrophe.
        return text.replace('\'', '"');
    }

    /** onInit as the SDK calls it, then waits for the bundles and the KV config. */
    void start() {
        // host.init() runs the SDK's onInit and returns the service the tests drive.
        service = host.init();
        // Waits for three things: the "act" bundle files on disk, at least one KV request, and no
        // config fetch still running.
        host.idleUntil(() -> RnConfig.hasBundleFiles("act") && requests(KV) > 0 && !RnConfigManager.isFetching());
        // The game's activity is built only after initialization.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    int requests(String path) {
        int n = 0;
        // Copies the recorded requests into an array first, then counts the requests whose path
        // equals the given one with a leading slash.
        for (GumihoServer.Request r : host.server.requests.toArray(new GumihoServer.Request[0])) {
            n += r.path.equals("/" + path) ? 1 : 0;
        }
        return n;
    }

    /** The RN context of the n-th window shown over the game's activity, once it runs. */
    ReactContext windowContext(int n) {
        // Windows are added as children of the activity's content view in the order they are
        // shown.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ReactRootView root = (ReactRootView) content.getChildAt(n);
        // getChildAt gives null for an index with no child. The result is also null while the root
        // has no manager or no context yet, which lets idleUntil poll it.
        return root == null || root.getReactInstanceManager() == null ? null : root.getReactInstanceManager().getCurrentReactContext();
    }

    @After
    public void stop() {
        // Shuts the host down after each test so the next test's serve() starts from a new host.
        host.stop();
    }
}
