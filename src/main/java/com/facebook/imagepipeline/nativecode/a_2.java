package com.facebook.imagepipeline.nativecode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nativelibs.NativeLibraryLoader;

/**
 * Its list a is always empty and read-only, and a() reaches the loader on every call.
 */
public abstract class a_2 {
  /**
   * Unmodifiable; any add throws UnsupportedOperationException.
   */
  public static final List a = Collections.unmodifiableList(new ArrayList());

  // Loads the image pipeline's native library.
  public static void a() {
    NativeLibraryLoader.loadLibrary("imagepipeline");
  }
}
