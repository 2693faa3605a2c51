/*
 * Adds one native module and no view components to React Native. Each call to createNativeModules
 * makes a new DortaRixModule bound to the given context.
 */
package com.velvitra.onecard.dortarix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** Registers DortaRix. */
public class DortaRixPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new DortaRixModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // The empty list means this package adds no native UI components.
    return Collections.emptyList();
  }
}
