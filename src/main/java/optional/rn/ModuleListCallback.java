/*
 * Receives the channel list from a BundleFetcher, or a failure message.
 */
package optional.rn;

import java.util.List;

public interface ModuleListCallback {
    void onSuccess(List<String> modules);

    void onFailed(String msg);
}
