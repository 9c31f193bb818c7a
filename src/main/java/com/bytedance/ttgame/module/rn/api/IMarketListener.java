/*
 * Receives one URL string when a market list lookup finishes.
 */
package com.bytedance.ttgame.module.rn.api;

public interface IMarketListener {
    void onMarketListGet(String url);
}
