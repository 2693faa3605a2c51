// Stand-in for React Native's runtime: the new-architecture host, here a view of ReactNativeHost.
package com.facebook.react;

import com.facebook.react.bridge.ReactContext;

public interface ReactHost {
  ReactContext getCurrentReactContext();
}
