/*
 * Adds one native module and no views to React Native. Each call to createNativeModules builds a
 * new callDetectionModule bound to the context it receives.
 */
package com.velvitra.onecard.callDetection;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** Registers CallDetect. */
public class CallDetectionPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // The singleton list is immutable and always holds exactly this one module.
    return Collections.singletonList(new callDetectionModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
