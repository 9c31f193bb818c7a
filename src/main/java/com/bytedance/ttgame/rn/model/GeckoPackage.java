/*
 * One bundle channel, with its preload and type flags as integers.
 */
package com.bytedance.ttgame.rn.model;

public class GeckoPackage {
    public String gecko_channel_name;
    public int preload;
    public int package_type;
}
