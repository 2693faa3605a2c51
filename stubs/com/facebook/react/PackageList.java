// Stand-in for React Native's autolinking output: this app has no autolinked packages.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost host) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
