/*
 * Bridge exception carrying the fixed code "-1004" and a caller-supplied message.
 */
package optional.rn;

public class ResponseErrorException extends BridgeException {
    public ResponseErrorException(String msg) {
        super("-1004", msg);
    }
}
