// Stands in for the game SDK's service registry: the host (or a test) registers its services here.
package com.bytedance.ttgame.framework.module.spi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum ModuleManager {
    INSTANCE;

    private final Map<Class<?>, Object> services = Collections.synchronizedMap(new HashMap<Class<?>, Object>());

    public <T> T getService(Class<T> cls) {
        return cls.cast(services.get(cls));
    }

    public <T> void registerService(Class<T> cls, T service) {
        services.put(cls, service);
    }
}
