/*
 * Registers two framework native modules lazily with React Native and adds no view managers. Each
 * ModuleSpec holds a Provider, so a module is built for the given context only when it is first
 * asked for.
 */
package optional.rn;

import com.bytedance.react.framework.modules.LoadScriptModule;
import com.bytedance.react.framework.modules.MultiMediaModule;
import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

/**
 * 框架模块(com.bytedance.react.framework.modules)
 */
public class BasePackage extends LazyReactPackage {
    @Override
    protected List<ModuleSpec> getNativeModules(final ReactApplicationContext reactContext) {
        List<ModuleSpec> moduleSpecs = new ArrayList<>();
        // The final reactContext is captured, so the provider can build the module later, after
        // this method has returned.
        moduleSpecs.add(ModuleSpec.nativeModuleSpec(LoadScriptModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new LoadScriptModule(reactContext);
            }
        }));
        moduleSpecs.add(ModuleSpec.nativeModuleSpec(MultiMediaModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new MultiMediaModule(reactContext);
            }
        }));
        return moduleSpecs;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Module info comes from LazyReactPackage's reflection helper rather than from a
        // hand-written provider, so nothing about the two specs above has to be repeated here.
        return getReactModuleInfoProviderViaReflection(this);
    }
}
