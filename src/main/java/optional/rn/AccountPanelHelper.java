/*
 * Static access to IAccountPanelService, looked up through ModuleManager on every call. When no
 * service is registered, each method falls back: 0 for the host location, null for the secret uid,
 * and false for opening the panel.
 */
package optional.rn;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.account.api.IAccountPanelService;

/**
 * 账号管理面板，由宿主账号服务提供
 */
public class AccountPanelHelper {

    public static int getHostLocation() {
        IAccountPanelService service = ModuleManager.INSTANCE.getService(IAccountPanelService.class);
        return service == null ? 0 : service.getHostLocation();
    }

    public static String getSecretUid() {
        IAccountPanelService service = ModuleManager.INSTANCE.getService(IAccountPanelService.class);
        return service == null ? null : service.getSecretUid();
    }

    public static boolean openPanel(Activity activity) {
        IAccountPanelService service = ModuleManager.INSTANCE.getService(IAccountPanelService.class);
        // false both when the service is absent and when it reports that the panel did not open.
        return service != null && service.openAccountPanel(activity);
    }
}
