/*
 * A singleton map from bridge name to bridge; registering a second bridge under the same name
 * replaces the first. getBridges returns the live map, so callers see later registrations and can
 * change its contents.
 */
package optional.rn;

import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;

import java.util.HashMap;

/** The game's own JS bridges (registerRNAPI), by name. */
public class RNBridgeRegistry {
    private static final RNBridgeRegistry INSTANCE = new RNBridgeRegistry();
    private final HashMap<String, ICommonBridgeInterface> bridges = new HashMap<>();

    public static RNBridgeRegistry getInstance() {
        return INSTANCE;
    }

    public void register(ICommonBridgeInterface bridge) {
        bridges.put(bridge.getName(), bridge);
    }

    public HashMap<String, ICommonBridgeInterface> getBridges() {
        return bridges;
    }
}
