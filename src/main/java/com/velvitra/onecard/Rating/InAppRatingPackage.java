/*
 * Registers the InAppRatingModule native module with React Native and supplies no view managers.
 */
package com.velvitra.onecard.Rating;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InAppRatingPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
      // Builds one new module from the given context on each call; Arrays.asList returns a
      // fixed-size list.
      return Arrays.<NativeModule>asList(new InAppRatingModule(reactContext));
      
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
