// Stands in for the game SDK's build-flavor utility (CN or global build); the host sets the flavor.
package com.bytedance.ttgame.framework.module.util;

public class FlavorUtilKt {
    public static boolean cnFlavor = true;

    public static boolean isCnFlavor() {
        return cnFlavor;
    }
}
