/*
 * Sends a window's RESUME or PAUSE state, as the enum name, to WindowRegistry under
 * "WINDOW_STATE_EVENT" with the window token.
 */
package optional.rn;

public class WindowStateEvents {

    public enum WindowState {
        RESUME, PAUSE;
    }

    public static void sendWindowState(String windowToken, WindowState state){
        WindowRegistry.sendMessage("WINDOW_STATE_EVENT", state.toString(), windowToken);
    }
}
