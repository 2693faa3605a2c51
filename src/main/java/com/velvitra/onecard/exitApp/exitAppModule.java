/*
 * Exposes to JavaScript, under the name "androidExitApp", one method that closes the current
 * activity's task.
 */
package com.velvitra.onecard.exitApp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class exitAppModule extends ReactContextBaseJavaModule {
    public static final String NAME = "androidExitApp";
    private final ReactApplicationContext reactContext;


    public exitAppModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void exitApp() {
        // finishAndRemoveTask finishes the activity and removes its task from the recent-apps
        // list, so the app does not reappear there.
        getCurrentActivity().finishAndRemoveTask();
    }

    @Override
    @NonNull
    public String getName() {
        return NAME;
    }
}
