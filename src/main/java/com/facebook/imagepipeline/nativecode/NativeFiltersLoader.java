package com.facebook.imagepipeline.nativecode;

import com.facebook.soloader.nativeloader.NativeLoader;

public abstract class NativeFiltersLoader {
  // Loads the native filters library.
  public static void load() {
    // There is no load-once guard here, so every call reaches the loader.
    NativeLoader.loadLibrary("native-filters");
  }
}
