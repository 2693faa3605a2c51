// Stand-in for React Native's runtime: an array kept in Java instead of the native bridge.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WritableNativeArray implements WritableArray {
  /**
   * Values live in a plain Java list, while React Native's class keeps them in native memory.
   */
  private final List<Object> values = new ArrayList<>();

  public static WritableNativeArray of(Object... items) {
    WritableNativeArray array = new WritableNativeArray();
    array.values.addAll(Arrays.asList(items));
    return array;
  }

  @Override public int size() { return values.size(); }
  @Override public String getString(int index) { return (String) values.get(index); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }
  @Override public void pushString(String value) { values.add(value); }
  @Override public void pushMap(ReadableMap value) { values.add(value); }

  @Override
  public String toString() {
    return values.toString();
  }
}
