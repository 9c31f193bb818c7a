// Stands in for the game SDK's security service interface.
package com.bytedance.ttgame.module.secure.api;

public interface ISecureService {
    void isEmulatorBackUp(ISecureEmulatorCallback callback);
}
