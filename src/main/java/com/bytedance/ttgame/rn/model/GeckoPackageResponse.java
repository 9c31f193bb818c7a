/*
 * Gson shape of the package list reply: a code, a mode string, and the channels.
 */
package com.bytedance.ttgame.rn.model;

import java.util.List;

public class GeckoPackageResponse {
    public int code;
    public GeckoBundle data;

    public static class GeckoBundle {
        public String mode;
        public List<GeckoPackage> packages;
    }
}
