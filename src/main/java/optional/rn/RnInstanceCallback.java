package optional.rn;

import com.facebook.react.ReactInstanceManager;

/**
 * A pair of callbacks bracketing the life of one ReactInstanceManager.
 */
public interface RnInstanceCallback {
    /**
     * instance created callback
     *
     * @param instanceManager component
     */
    public void onInstanceCreated(ReactInstanceManager instanceManager);


    /**
     * instance destory callback, use this to clean reference
     */
    public void onInstanceDestroyed();

}
