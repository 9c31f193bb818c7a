package optional.rn;

/** A failure reported to the host with its error code. */
public class BridgeException extends Exception {
    private final String code;

    public BridgeException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
