package com.bytedance.ttgame.module.rn;

/** The "rn" section of the SDK config. */
public class RnConfig {
    public boolean old_version;
    public boolean pre_fetch_off;
    public int bundleMode;
    public int loading_init;
    /** Base URL of the gumiho server (ends with "/"). */
    public String gumihoBaseUrl;
}
