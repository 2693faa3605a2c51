/*
 * Bridges JavaScript calls to a shared in-app browser manager singleton, so each method here is a
 * thin pass-through and all browser state lives in that manager. Calls that report a result hand
 * the JavaScript promise straight to the manager, which settles it.
 */
package com.velvitra.onecard.inAppBrowser;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import com.facebook.react.module.annotations.ReactModule;
import inappbrowser.InAppBrowserManager;

@ReactModule(name = InAppBrowserModule.NAME)
public class InAppBrowserModule extends ReactContextBaseJavaModule {
  public static final String NAME = "InAppBrowser";

  private final ReactApplicationContext reactContext;

  public InAppBrowserModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  /**
   * Static hook that forwards an activity's start to the manager; it needs no module instance, so
   * it can be called from outside the bridge.
   */
  public static void onStart(Activity activity) {
    InAppBrowserManager.getInstance().onStart(activity);
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void isAvailable(Promise promise) {
    InAppBrowserManager.getInstance().isAvailable(reactContext, promise);
  }

  @ReactMethod
  public void close() {
    InAppBrowserManager.getInstance().close();
  }

  @ReactMethod
  public void mayLaunchUrl(String url, ReadableArray otherUrls) {
    InAppBrowserManager.getInstance().mayLaunchUrl(url, otherUrls);
  }

  @ReactMethod
  public void open(ReadableMap settings, Promise promise) {
    // The current activity is read at call time and may be null when no activity is attached; the
    // manager receives it as is.
    Activity activity = reactContext.getCurrentActivity();
    InAppBrowserManager.getInstance().open(reactContext, settings, promise, activity);
  }

  @ReactMethod
  public void warmup(Promise promise) {
    InAppBrowserManager.getInstance().warmup(promise);
  }
}
