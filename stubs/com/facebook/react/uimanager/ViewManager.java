// Stand-in for React Native's runtime: a native view type (this app registers none).
package com.facebook.react.uimanager;

public abstract class ViewManager {
  public abstract String getName();
}
