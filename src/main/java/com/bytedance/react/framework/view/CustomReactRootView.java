/*
 * A React root view that calls a callback once, after the first layout pass that follows setting
 * it; a callback set after the first layout fires on the next layout instead.
 */
package com.bytedance.react.framework.view;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class CustomReactRootView extends ReactRootView {

    private FirstDisplayCallback firstDisplayCallback;

    public CustomReactRootView(Context context) {
        super(context);
    }

    /**
     * 首屏回调：首次布局完成时回调一次
     */
    public void setFirstDisplayCallback(FirstDisplayCallback callback) {
        this.firstDisplayCallback = callback;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        FirstDisplayCallback callback = firstDisplayCallback;
        if (callback != null) {
            // Cleared before the call, so a layout started from inside the callback cannot fire it
            // a second time.
            firstDisplayCallback = null;
            callback.onFirstDisplay();
        }
    }

    public interface FirstDisplayCallback {
        void onFirstDisplay();
    }
}
