/*
 * Adds one native module and no views to React Native. Each call to createNativeModules builds a
 * new UpiSuggestionsModule bound to the given context.
 */
package com.velvitra.onecard.upiSuggestions;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** Registers UpiSuggestions. */
public class UpiSuggestionsPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new UpiSuggestionsModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // The empty list means this package adds no native UI components.
    return Collections.emptyList();
  }
}
