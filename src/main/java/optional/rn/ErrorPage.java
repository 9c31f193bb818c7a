package optional.rn;

/** The page could not be loaded from any bundle. */
public class ErrorPage extends BridgeException {
    public ErrorPage() {
        super("-1005", "page load error");
    }
}
