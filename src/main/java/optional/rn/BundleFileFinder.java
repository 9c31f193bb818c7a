package optional.rn;

import android.text.TextUtils;

import java.io.File;

public class BundleFileFinder {
    /** @return the folder of channel name under root/key, or null when it is not there */
    public static String findBundlePath(File root, String key, String name) {
        File dir = TextUtils.isEmpty(key) ? new File(root, name) : new File(new File(root, key), name);
        return dir.isDirectory() ? dir.getPath() : null;
    }
}
