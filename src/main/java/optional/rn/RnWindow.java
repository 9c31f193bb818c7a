/*
 * Window abstraction: identity and URL getters, show, hide and close control, message passing to
 * RN, and back-press handling.
 */
package optional.rn;

import android.app.Activity;

public interface RnWindow {

    //抽象的一个窗口
    String getWindowToken();

    String getRNUrl();

    int getType();

    boolean isShow();

    void showWindow(Activity activity);

    void close();

    //控制
    boolean show();

    boolean hide();

    //interaction
    void sendMessageToRN(String action, String params);

    boolean onBackPress();

    String getParentWindowCallbackID();

    /**
     * @return InGame Transfer
     */
    String getInGameId();
}
