// Stand-in for React Native's runtime: owns the instance manager and the app's package list.
package com.facebook.react;

import android.app.Application;
import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager instanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public Application getApplication() {
    return application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (instanceManager == null) {
      // The manager is built straight from getPackages, with no JavaScript bundle or developer
      // support set up, unlike React Native, which builds it through a
      // ReactInstanceManagerBuilder.
      instanceManager = new ReactInstanceManager(application, getPackages());
    }
    return instanceManager;
  }

  public boolean hasInstance() {
    return instanceManager != null;
  }

  protected abstract List<ReactPackage> getPackages();

  protected String getJSMainModuleName() {
    return "index.android";
  }

  public abstract boolean getUseDeveloperSupport();
}
