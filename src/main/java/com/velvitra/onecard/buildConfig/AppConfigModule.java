/*
 * Defines a React Native bridge module whose behaviour here is limited to binding to the
 * application context and reporting its registry name.
 */
package com.velvitra.onecard.buildConfig;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Native module registered as "AppConfig"; JavaScript sees its name.
 */
public class AppConfigModule extends ReactContextBaseJavaModule {

    public AppConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript finds the module under this exact string, so changing it breaks existing
        // lookups.
        return "AppConfig";
    }
}
