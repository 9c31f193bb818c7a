package optional.rn;

import java.io.File;

/** Where downloaded bundles live: <files>/bundles/gecko/<channel key>/<channel>. */
public class RnRuntimeConfig {
    public static String getBundlesDir() {
        return new File(BridgeHost.getInstance().getContext().getFilesDir(), "bundles" + File.separator + "gecko").getPath();
    }

    /** The key the bundle channels are downloaded under: the game's app id. */
    public static String getChannelKey() {
        return BridgeHost.getInstance().getAppId();
    }
}
