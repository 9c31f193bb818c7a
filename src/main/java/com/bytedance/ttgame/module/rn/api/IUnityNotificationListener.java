package com.bytedance.ttgame.module.rn.api;

public interface IUnityNotificationListener {
    /** @param message a JSON message for the game's Unity side */
    void onUnityNotification(String message);
}
