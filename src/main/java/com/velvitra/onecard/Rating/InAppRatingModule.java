/*
 * Defines a React Native bridge module whose behaviour here is limited to binding to the
 * application context and reporting its registry name.
 */
package com.velvitra.onecard.Rating;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Native module registered as "InAppRating"; JavaScript sees its name.
 */
public class InAppRatingModule extends ReactContextBaseJavaModule {

    public InAppRatingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so renaming it breaks those
        // lookups.
        return "InAppRating";
    }
}
