/*
 * A BaseReactActivity whose hideBottomUIMenu calls setFullScreen with "0".
 */
package com.bytedance.react.framework;

import com.facebook.react.BaseReactActivity;

public class GReactNativeActivity extends BaseReactActivity {

    @Override
    public void hideBottomUIMenu() {
        setFullScreen(this, "0");
    }
}
