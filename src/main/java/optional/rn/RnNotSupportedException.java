/*
 * Bridge exception with the fixed code "-1003" and the message "RN not support".
 */
package optional.rn;

public class RnNotSupportedException extends BridgeException {
    public RnNotSupportedException() {
        super("-1003", "RN not support");
    }
}
