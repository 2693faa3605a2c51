// Stand-in for React Native's runtime: an array handed over from JavaScript.
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  String getString(int index);

  ReadableMap getMap(int index);
}
