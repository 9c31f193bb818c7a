// Stands in for the game SDK's share content types.
package com.bytedance.ttgame.module.share.api.entity;

public enum TTShareContentType {
    H5, TEXT, IMAGE, VIDEO
}
