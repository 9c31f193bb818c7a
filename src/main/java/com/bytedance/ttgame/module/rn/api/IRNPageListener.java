/*
 * Receives a page's outcome: created, its window token, or failed.
 */
package com.bytedance.ttgame.module.rn.api;

public interface IRNPageListener {
    void onPageCreated();

    void onWindowCreated(String windowToken);

    void onFailed();
}
