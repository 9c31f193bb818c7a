// Stands in for the game SDK's web view service interface.
package com.bytedance.ttgame.module.webview.api;

import android.app.Activity;
import android.os.Bundle;

public interface IWebViewService {
    void showWebView(Activity activity, String title, String url, Bundle extras);
}
