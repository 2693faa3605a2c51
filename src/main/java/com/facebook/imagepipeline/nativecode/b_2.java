package com.facebook.imagepipeline.nativecode;

import nativelibs.NativeLibraryLoader;

public abstract class b_2 {
  // Loads the native filters library.
  public static void a() {
    // There is no load-once guard here, so every call reaches the loader.
    NativeLibraryLoader.loadLibrary("native-filters");
  }
}
