/*
 * Exposes a native module to JavaScript under the name "DortaRix" that declares no callable
 * methods and only keeps the application context it was built with.
 */
package com.velvitra.onecard.dortarix;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class DortaRixModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;


    public DortaRixModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return "DortaRix";
    }
}
