/*
 * Reports scene start, end, info and memory usage to the GPM service under one fixed scene name
 * and module name, and does nothing when that service is absent. Memory logging is gated by a
 * config flag that is loaded lazily on first use. It is also throttled to one log per two seconds.
 */
package optional.rn;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.gpm.api.IGPMService;

import java.util.Map;

public class SceneLogger {

    private static long lastMemLogTime = 0;

    private static boolean memCollectEnabled = false;
    //配置是否已经加载
    private static boolean configLoaded = false;

    public static void loadConfig() {
        // The flag changes only when the config holds a Boolean; otherwise it keeps its previous
        // value, false at start, and the config still counts as loaded.
        Object obj = RnConfigManager.getConfigValue("memCollectEnable");
        if (obj != null && obj instanceof Boolean) {
            memCollectEnabled = (boolean) obj;
        }
        configLoaded = true;
    }

    private static IGPMService getGpmService() {
        return ModuleManager.INSTANCE.getService(IGPMService.class);
    }

    public static void logSceneInfo(String key, String value) {
        IGPMService gpmService = getGpmService();
        if (gpmService != null) {
            gpmService.logSceneInfo("sn_rn_activity", "m_rn", key, value);
        }
    }

    public static void startSceneDefault() {
        startScene(null);
    }

    //场景开始
    public static void startScene(Map<String, Object> map) {
        IGPMService gpmService = getGpmService();
        if (gpmService != null) {
            gpmService.logSceneStart("sn_rn_activity", "m_rn", map);
        }
    }

    //场景结束
    public static void endScene() {
        IGPMService gpmService = getGpmService();
        if (gpmService != null) {
            gpmService.logSceneEnd("sn_rn_activity", "m_rn");
        }
    }

    //收集内存信息
    public static void logMemoryUsage() {
        if (!configLoaded) {
            loadConfig();
        }

        if (!memCollectEnabled) {
            return;
        }

        //距离上一次log mem时间没有超过2秒的话，直接返回
        if (System.currentTimeMillis() - lastMemLogTime > 2000) {
            // With a last log at 1000 ms, a call at 2500 ms is skipped and a call at 3001 ms logs.
            // The first call always passes because the stored time starts at 0. The time is stored
            // before the service lookup, so the window restarts even when no GPM service is found.
            lastMemLogTime = System.currentTimeMillis();
            IGPMService gpmService = getGpmService();
            if (gpmService != null) {
                gpmService.logMemoryUsage();
            }
        }
    }


}
