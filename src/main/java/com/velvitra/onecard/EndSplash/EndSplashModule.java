/*
 * Lets JavaScript end the splash by setting the current activity's window background to the
 * app_background color, then resolves the caller's promise.
 */
package com.velvitra.onecard.EndSplash;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.velvitra.onecard.R;

public class EndSplashModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  public EndSplashModule(ReactApplicationContext reactContext) {
      super(reactContext);
      this.reactContext = reactContext;
  }

  @NonNull
  @Override
  public String getName() {
      return "EndSplash";
  }

  /** The splash is MainActivity's launch window; ending it gives the window its normal background. */
  @ReactMethod
  public void endSplashActivity(Promise promise) {
      // The window change and the resolve both happen inside this UI-thread runnable, so the
      // promise settles only after the background is set.
      UiThreadUtil.runOnUiThread(() -> {
          Activity activity = getCurrentActivity();
          if (activity != null) {
              activity.getWindow().setBackgroundDrawableResource(R.color.app_background);
          }
          // Resolves true even when no activity is attached and nothing was changed.
          promise.resolve(true);
      });
  }
}
