/*
 * Answer to a red-dot query: the notify list, or onFailed.
 */
package com.bytedance.ttgame.module.rn.api;

import com.bytedance.ttgame.module.rn.api.model.NotifyData;

import java.util.List;

public interface IQueryNotifyListener {
    void onSuccess(List<NotifyData> notifyList);

    void onFailed();
}
