/*
 * Adds one native module and no views to React Native. Each call to createNativeModules makes a
 * new EndSplashModule bound to the given context.
 */
package com.velvitra.onecard.EndSplash;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** Registers EndSplash. */
public class EndSplashPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new EndSplashModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // The empty list means no native UI components come from this package.
    return Collections.emptyList();
  }
}
