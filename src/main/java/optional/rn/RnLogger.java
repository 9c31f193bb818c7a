/*
 * Static wrappers that set a tag and log through Timber at debug, info, warn or error level, and
 * at verbose level for log. Nothing appears unless a Timber tree is planted.
 */
package optional.rn;

import timber.log.Timber;

public class RnLogger {
    public static void debug(String tag, String msg) {
        Timber.tag(tag).d(msg);
    }

    public static void info(String tag, String msg) {
        Timber.tag(tag).i(msg);
    }

    public static void warn(String tag, String msg) {
        Timber.tag(tag).w(msg);
    }

    public static void error(String tag, String msg) {
        Timber.tag(tag).e(msg);
    }

    public static void log(String tag, String msg) {
        Timber.tag(tag).v(msg);
    }
}
