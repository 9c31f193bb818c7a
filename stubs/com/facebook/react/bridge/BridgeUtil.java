// Stand-in for React Native (ByteDance fork) class com.facebook.react.bridge.BridgeUtil: reads a script into a CatalystInstanceImpl
// (recorded in getLoadedScripts(); there is no JS engine to run it). An unreadable script goes to the context's exception handler.
package com.facebook.react.bridge;

import android.content.Context;

import com.facebook.react.common.JavascriptException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BridgeUtil {

    public static void loadScriptFromAsset(Context context, CatalystInstance instance, String assetUrl, boolean loadSynchronously) {
        try (InputStream in = context.getAssets().open(assetUrl)) {
            load((CatalystInstanceImpl) instance, "assets://" + assetUrl, in);
        } catch (IOException e) {
            fail((CatalystInstanceImpl) instance, "assets://" + assetUrl, e);
        }
    }

    public static void loadScriptFromFile(String fileName, CatalystInstance instance, String sourceUrl, boolean loadSynchronously) {
        try (InputStream in = new FileInputStream(fileName)) {
            load((CatalystInstanceImpl) instance, sourceUrl, in);
        } catch (IOException e) {
            fail((CatalystInstanceImpl) instance, fileName, e);
        }
    }

    private static void load(CatalystInstanceImpl instance, String url, InputStream in) throws IOException {
        in.readAllBytes();
        instance.mLoadedScripts.add(url);
    }

    private static void fail(CatalystInstanceImpl instance, String url, IOException e) {
        instance.mReactContext.handleException(new JavascriptException("Could not load script " + url + ": " + e));
    }
}
