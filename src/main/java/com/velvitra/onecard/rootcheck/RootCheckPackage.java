/*
 * Each call to createNativeModules builds a new RootCheckModule bound to the context passed in.
 * Both returned lists are immutable, so callers cannot add modules or views to them.
 */
package com.velvitra.onecard.rootcheck;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers RootCheckModule with React Native and adds no view managers.
 */
public class RootCheckPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The list is fixed at this single module and always has exactly one entry.
        return Collections.singletonList(new RootCheckModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
