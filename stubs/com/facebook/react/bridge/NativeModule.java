// Stand-in for React Native's runtime (not served here): a native module as the host sees it.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
