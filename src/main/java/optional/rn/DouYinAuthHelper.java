/*
 * Static access to the host's authorization service, looked up through ModuleManager on every
 * call.
 */
package optional.rn;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.douyin.api.DouYinAuthCallback;
import com.bytedance.ttgame.module.douyin.api.IDouYinAuthService;

import java.util.Map;

/**
 * 抖音授权，由宿主抖音服务提供
 */
public class DouYinAuthHelper {

    public static boolean isSupported() {
        return ModuleManager.INSTANCE.getService(IDouYinAuthService.class) != null;
    }

    /**
     * Unlike isSupported, this does not check for null: call isSupported first, because a missing
     * service makes this throw NullPointerException.
     */
    public static void authorize(Activity activity, Map<String, String> params, AuthCallback callback) {
        ModuleManager.INSTANCE.getService(IDouYinAuthService.class).authorize(activity, params, callback);
    }

    /**
     * Adds nothing to DouYinAuthCallback; an AuthCallback is passed straight to the service.
     */
    public interface AuthCallback extends DouYinAuthCallback {
    }
}
