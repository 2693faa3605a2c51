// Stand-in for React Native's runtime: a module implemented on the JavaScript side.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
