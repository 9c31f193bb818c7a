// Plain host implementation of the SDK security service: answers the emulator check from its fields.
package com.bytedance.ttgame.sdkstub;

import com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback;
import com.bytedance.ttgame.module.secure.api.ISecureService;

public class StubSecureService implements ISecureService {
    public boolean emulator;
    public String brand;

    @Override
    public void isEmulatorBackUp(ISecureEmulatorCallback callback) {
        callback.OnSuccess(emulator, brand);
    }
}
