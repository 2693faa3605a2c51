/*
 * Registers the update module with React Native: createNativeModules returns a new list holding
 * one AppUpdateModule built on the given context, and no view managers are supplied.
 */
package com.velvitra.onecard.update;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppUpdatePackage implements ReactPackage {
  @Override
  public List createNativeModules(ReactApplicationContext reactContext) {
    List modules = new ArrayList<>();
    modules.add(new AppUpdateModule(reactContext));
    return modules;
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
