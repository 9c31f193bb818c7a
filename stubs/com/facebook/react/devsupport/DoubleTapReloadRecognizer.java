// Stand-in for React Native (ByteDance fork) class com.facebook.react.devsupport.DoubleTapReloadRecognizer.
package com.facebook.react.devsupport;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class DoubleTapReloadRecognizer {

    private static final long DOUBLE_TAP_DELAY = 200;

    private long mLastRTime = -1;

    // True on the second R press within 200 ms (not while typing in an EditText).
    public boolean didDoubleTapR(int keyCode, View view) {
        if (keyCode != KeyEvent.KEYCODE_R || view instanceof EditText) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        boolean doubleTap = mLastRTime >= 0 && now - mLastRTime <= DOUBLE_TAP_DELAY;
        mLastRTime = doubleTap ? -1 : now;
        return doubleTap;
    }
}
