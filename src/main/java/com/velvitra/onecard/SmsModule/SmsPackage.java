/*
 * Registers SmsModule with React Native. createNativeModules builds a single SmsModule bound to
 * the given context, and createViewManagers returns an empty list, so the package adds no native
 * views.
 */
package com.velvitra.onecard.SmsModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmsPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

      List<NativeModule> modules = new ArrayList<>();
      modules.add(new SmsModule(reactContext));
      return modules;
        
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
      return Collections.emptyList();
  }

}
