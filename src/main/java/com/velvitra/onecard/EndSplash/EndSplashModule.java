package com.velvitra.onecard.EndSplash;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class EndSplashModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  public EndSplashModule(ReactApplicationContext reactContext) {
      super(reactContext);
      this.reactContext = reactContext;
  }

  @NonNull
  @Override
  public String getName() {
      // The JavaScript side looks up this module under this name, so renaming it breaks those
      // callers.
      return "EndSplash";
  }

  @ReactMethod
  public void endSplashActivity(Promise promise) {
      promise.resolve(true);
  }
}
