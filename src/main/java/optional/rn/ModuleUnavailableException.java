package optional.rn;

/** The page's bundle cannot be used now: still being pulled, or its version does not fit. */
public class ModuleUnavailableException extends BridgeException {
    public ModuleUnavailableException() {
        super("-1001", "module unavailable");
    }
}
