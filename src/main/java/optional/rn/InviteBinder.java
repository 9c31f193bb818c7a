/*
 * Looks up the activities of the "invite" scene, passing the invitation code from RuntimeConfig.
 * It opens the first activity with a non-empty URL through IRNService. If the list is null or no
 * entry qualifies, the page listener gets onFailed instead.
 */
package optional.rn;

import android.app.Activity;
import android.app.Application;

import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.rn.model.Scene;

import java.util.List;

/** Opens the page of the "invite" scene for the invite code handed over by the invite route. */
public class InviteBinder {
    private final IRNService service;
    private final boolean newVersion;

    public InviteBinder(Application application, IRNService service, boolean newVersion) {
        this.service = service;
        this.newVersion = newVersion;
    }

    public void bind(final Activity activity, final IRNPageListener listener) {
        RnConfigManager.openFaceActivityCheck("invite", new SceneListCallback() {
            @Override
            public void onSceneList(List<Scene.ActivityInfo> activities) {
                if (activities != null) {
                    for (Scene.ActivityInfo item : activities) {
                        if (item != null && item.activityUrl != null && !item.activityUrl.isEmpty()) {
                            // Returns right after opening, so later activities are ignored and
                            // onFailed is not called; the listener is handed on to the opened
                            // page.
                            service.appOpenMarketUrl(activity, item.activityUrl, "", listener);
                            return;
                        }
                    }
                }
                if (listener != null) {
                    listener.onFailed();
                }
            }
        }, newVersion, RuntimeConfig.getInvitationCode());
    }
}
