/*
 * Receives a config load's result: the value as text, or a bare failure.
 */
package com.bytedance.ttgame.module.rn.api;

public interface IConfigLoadListener {
    void onsuccess(String value);

    void onfailed();
}
