// Stand-in for React Native's runtime: a map kept in Java instead of the native bridge.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
  /**
   * Values live in an insertion-ordered Java map, while React Native's class keeps them in native
   * memory.
   */
  private final Map<String, Object> values = new LinkedHashMap<>();

  public static WritableNativeMap of(Object... keysAndValues) {
    WritableNativeMap map = new WritableNativeMap();
    for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
      map.values.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  @Override public boolean hasKey(String name) { return values.containsKey(name); }
  @Override public String getString(String name) { return (String) values.get(name); }
  @Override public int getInt(String name) { return ((Number) values.get(name)).intValue(); }
  @Override public boolean getBoolean(String name) { return (Boolean) values.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }
  @Override public void putString(String key, String value) { values.put(key, value); }
  @Override public void putInt(String key, int value) { values.put(key, value); }
  @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
  @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }
  @Override public void putArray(String key, ReadableArray value) { values.put(key, value); }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = values.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override public boolean hasNextKey() { return keys.hasNext(); }
      @Override public String nextKey() { return keys.next(); }
    };
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
