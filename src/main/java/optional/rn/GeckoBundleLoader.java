/*
 * loadModules downloads the channels one by one and carries on past failures. It then tells
 * BridgeHost the request is done, passes every folder now on disk to RnFeatureFlags, and selects
 * each preload channel.
 */
package optional.rn;

import com.bytedance.geckox.GeckoClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通过 Gecko 把各渠道的 bundle 下载到 <bundles根目录>/<channelKey>/<渠道名>，并告知 RnFeatureFlags 本地已有的 bundle
 */
public class GeckoBundleLoader {

    /**
     * Recomputed on each call, so a changed app id or bundle folder applies from the next call.
     */
    private static File channelDir() {
        return new File(RnFeatureFlags.getBundleDir(), RnRuntimeConfig.getChannelKey());
    }

    public static void prepare() {
        channelDir().mkdirs();
    }

    /**
     * @return 所有渠道都已下载到本地时为 true
     */
    public static boolean loadModules(List<String> modules) {
        boolean loaded = true;
        for (String module : modules) {
            if (!GeckoClient.download(module, new File(channelDir(), module))) {
                loaded = false;
            }
        }
        BridgeHost.getInstance().requestDone(modules);
        // The disk listing, not the download results, is what RnFeatureFlags receives, so channels
        // from earlier runs count too. list() gives null when the folder is missing.
        String[] present = channelDir().list();
        RnFeatureFlags.updateBundleList(new ArrayList<>(Arrays.asList(present != null ? present : new String[0])));
        for (String channel : BridgeHost.getInstance().getPreloadChannels()) {
            RnFeatureFlags.onBundleSelected(channel); // the list's preload channels get a ready instance
        }
        return loaded;
    }

    public static void updateModules(List<String> modules) {
        loadModules(modules);
    }
}
