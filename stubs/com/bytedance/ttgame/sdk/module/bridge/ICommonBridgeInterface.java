// Stands in for the game SDK's interface of a game-registered JS bridge.
package com.bytedance.ttgame.sdk.module.bridge;

public interface ICommonBridgeInterface {
    String getName();
}
