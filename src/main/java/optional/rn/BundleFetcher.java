package optional.rn;

/** Asks the gumiho server which bundle channels to download. */
public interface BundleFetcher {
    void fetchCommonBundle(ModuleListCallback callback);

    void fetchActivityBundle(ModuleListCallback callback);

    void fetchActivityBundleV2(ModuleListCallback callback);
}
