// Plain host implementation of the SDK web view service: keeps each call {activity, title, url, extras}.
package com.bytedance.ttgame.sdkstub;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.ttgame.module.webview.api.IWebViewService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubWebViewService implements IWebViewService {
    public final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    @Override
    public void showWebView(Activity activity, String title, String url, Bundle extras) {
        calls.add(new Object[]{activity, title, url, extras});
    }
}
