/*
 * Told when a window closes, with a flag saying whether it did.
 */
package com.bytedance.ttgame.module.rn.api;

public interface WindowListener {
    void onWindowClosed(boolean closed);
}
