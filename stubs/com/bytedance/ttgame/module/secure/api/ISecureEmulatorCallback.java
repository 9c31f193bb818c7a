// Stands in for the game SDK's emulator-check callback.
package com.bytedance.ttgame.module.secure.api;

public interface ISecureEmulatorCallback {
    void OnSuccess(boolean isEmulator, String brand);

    void OnFailed(int code, String msg);
}
