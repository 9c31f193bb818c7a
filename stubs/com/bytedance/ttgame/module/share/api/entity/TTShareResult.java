// Stands in for the game SDK's share result.
package com.bytedance.ttgame.module.share.api.entity;

import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;

public class TTShareResult {
    public TTShareItemType shareType;
    public int errorCode;
    public int detailErrorCode;
    public String errorMsg;
}
