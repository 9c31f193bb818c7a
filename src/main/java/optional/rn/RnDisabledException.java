/*
 * Error -1002, raised for a request while RN is disabled.
 */
package optional.rn;

public class RnDisabledException extends BridgeException {
    public RnDisabledException() {
        super("-1002", "RN disabled");
    }
}
