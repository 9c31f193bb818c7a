/*
 * Supplies the native modules for a React Native instance: nine fixed module classes, each
 * constructed only when its Provider is asked. Then comes one CommonJavaModule for each bridge
 * registered in RNBridgeRegistry that has a non-empty name. No view managers are added, and module
 * metadata comes from reflection.
 */
package com.facebook.react;

import android.text.TextUtils;

import com.bytedance.ttgame.module.rn.modules.BRNPreFetchModule;
import com.bytedance.ttgame.module.rn.modules.RNDebugModule;
import com.bytedance.ttgame.module.rn.modules.RNDouYinModule;
import com.bytedance.ttgame.module.rn.modules.RNEnvironmentModule;
import com.bytedance.ttgame.module.rn.modules.RNEventModule;
import com.bytedance.ttgame.module.rn.modules.RNHttpRequestModule;
import com.bytedance.ttgame.module.rn.modules.RNShareModule;
import com.bytedance.ttgame.module.rn.modules.RNUtilModule;
import com.bytedance.ttgame.module.rn.modules.RNUtilsModule;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import optional.rn.RNBridgeRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Provider;

public class GReactPackage extends LazyReactPackage {
    @Override
    protected List<ModuleSpec> getNativeModules(final ReactApplicationContext reactContext) {
        List<ModuleSpec> moduleSpecs = new ArrayList<>();
        // Each Provider builds a new module from the captured context when first requested. The
        // list order follows the order of these add calls.
        moduleSpecs.add(ModuleSpec.nativeModuleSpec(RNUtilModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new RNUtilModule(reactContext);
            }
        }));
        moduleSpecs.add(ModuleSpec.nativeModuleSpec(BRNPreFetchModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new BRNPreFetchModule(reactContext);
            }
        }));
        moduleSpecs.add(ModuleSpec.nativeModuleSpec(RNDebugModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new RNDebugModule(reactContext);
            }
        }));
        moduleSpecs.add(ModuleSpec.nativeModuleSpec(RNDouYinModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new RNDouYinModule(reactContext);
            }
        }));
        moduleSpecs.add(ModuleSpec.nativeModuleSpec(RNEnvironmentModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new RNEnvironmentModule(reactContext);
            }
        }));
        moduleSpecs.add(ModuleSpec.nativeModuleSpec(RNEventModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new RNEventModule(reactContext);
            }
        }));
        moduleSpecs.add(ModuleSpec.nativeModuleSpec(RNHttpRequestModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new RNHttpRequestModule(reactContext);
            }
        }));
        moduleSpecs.add(ModuleSpec.nativeModuleSpec(RNShareModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new RNShareModule(reactContext);
            }
        }));
        moduleSpecs.add(ModuleSpec.nativeModuleSpec(RNUtilsModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new RNUtilsModule(reactContext);
            }
        }));

        // Bridges are read from the registry each time this method runs, so bridges registered
        // afterwards appear only in a later call.
        HashMap<String, ICommonBridgeInterface> commonBridge = RNBridgeRegistry.getInstance().getBridges();
        if (commonBridge != null) {
            Set<String> commonBridgeKeys = commonBridge.keySet();
            if (commonBridgeKeys != null) {
                Iterator<String> iterator = commonBridgeKeys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ICommonBridgeInterface iCommonBridgeInterface = commonBridge.get(key);
                    // Null bridges and bridges whose getName is null or empty are skipped, so a
                    // bridge named "" contributes no module.
                    if (iCommonBridgeInterface != null && !TextUtils.isEmpty(iCommonBridgeInterface.getName())) {
                        // Unlike the fixed modules, each bridge module is built right away, and
                        // its Provider returns that same instance every time. All such specs use
                        // CommonJavaModule.class as their class.
                        final CommonJavaModule commonJavaModule = new CommonJavaModule(reactContext, iCommonBridgeInterface);
                        moduleSpecs.add(ModuleSpec.nativeModuleSpec(CommonJavaModule.class, new Provider<NativeModule>() {
                            @Override
                            public NativeModule get() {
                                return commonJavaModule;
                            }
                        }));
                    }
                }
            }
        }
        return moduleSpecs;
    }

    /**
     * This package contributes no view managers.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return getReactModuleInfoProviderViaReflection(this);
    }
}
