package optional.rn;

/** Marks that the prefetch of page data is on; registered with BridgeHost. */
public class PrefetchBridgeModule {
}
