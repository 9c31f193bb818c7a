/*
 * Loads the React Native native libraries once, in the static initializer, by initializing
 * SoLoader with the host context and then calling ReactBridge.staticInit. isLoaded reports whether
 * both calls succeeded; any Throwable, link errors included, leaves it false.
 */
package optional.rn;

import android.util.Log;

import com.facebook.react.bridge.ReactBridge;
import com.facebook.soloader.SoLoader;

public class ReactLibLoader {

    private static boolean loaded = false;
    static {
        try{
            SoLoader.init(BridgeHost.getInstance().getContext(), false);
            ReactBridge.staticInit();
            loaded = true;
        }catch (Throwable e){
            e.printStackTrace();
            RnLogger.error(ReactLibLoader.class.getSimpleName(), "This device not support React jni lib, so downgrade JDReact features!!");
            loaded = false;
            Log.d(ReactLibLoader.class.getSimpleName(), "" + e.getMessage());
        }
    }

    public static boolean isLoaded(){
        return loaded;
    }
}
