/*
 * Registers one native module, AppConfigModule, built with the React application context, with
 * React Native, and registers no view managers.
 */
package com.velvitra.onecard.buildConfig;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppConfigPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native UI components are exposed, so the view manager list is empty.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // The list and the module are created anew on each call.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AppConfigModule(reactContext));

        return modules;
    }
}
