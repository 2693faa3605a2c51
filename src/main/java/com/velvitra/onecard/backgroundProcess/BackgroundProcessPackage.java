/*
 * Adds one native module and no views to the React Native host. Each call to createNativeModules
 * constructs a new BackgroundProcessModule, which is bound to the context that React Native passes
 * in.
 */
package com.velvitra.onecard.backgroundProcess;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** Registers BackgroundProcess, which starts the clipboard-clearing service. */
public class BackgroundProcessPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new BackgroundProcessModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // The empty list means this package adds no native UI components.
    return Collections.emptyList();
  }
}
