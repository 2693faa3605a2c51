// Stand-in for React Native's runtime. No JavaScript engine runs: on the first host activity it
// builds the React context, creates every package's native modules and registers them by name.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import java.util.List;

public class ReactInstanceManager {
  private final Context context;
  private final List<ReactPackage> packages;
  private ReactApplicationContext currentContext;

  ReactInstanceManager(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = packages;
  }

  public ReactContext getCurrentReactContext() {
    return currentContext;
  }

  public void onHostCreate(Activity activity) {
    if (currentContext == null) {
      ReactApplicationContext reactContext = new ReactApplicationContext(context);
      reactContext.setCurrentActivity(activity);
      currentContext = reactContext;
      for (ReactPackage reactPackage : packages) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          reactContext.registerModule(module);
        }
      }
    }
    currentContext.setCurrentActivity(activity);
  }

  public void onHostResume(Activity activity) {
    currentContext.onHostResume(activity);
  }

  public void onHostPause() {
    currentContext.onHostPause();
  }

  public void onHostDestroy() {
    currentContext.onHostDestroy();
  }
}
