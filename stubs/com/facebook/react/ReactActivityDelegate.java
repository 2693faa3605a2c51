// Stand-in for React Native's runtime: ties a ReactActivity's lifecycle to the React host.
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  protected boolean isFabricEnabled() {
    return false;
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost();
  }

  public ReactInstanceManager getReactInstanceManager() {
    return getReactNativeHost().getReactInstanceManager();
  }

  /**
   * This stub only signals host creation, unlike React Native's delegate, which also loads
   * mainComponentName here and sets its root view as the content view.
   */
  public void onCreate() {
    getReactInstanceManager().onHostCreate(activity);
  }

  public void onResume() {
    getReactInstanceManager().onHostResume(activity);
  }

  public void onPause() {
    getReactInstanceManager().onHostPause();
  }

  public void onDestroy() {
    getReactInstanceManager().onHostDestroy();
  }
}
