package com.facebook.imagepipeline.nativecode;

import com.facebook.soloader.nativeloader.NativeLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Its list DEPENDENCIES is always empty and read-only, and load() reaches the loader on every call.
 */
public abstract class ImagePipelineNativeLoader {
  /**
   * Unmodifiable; any add throws UnsupportedOperationException.
   */
  public static final List<String> DEPENDENCIES = Collections.unmodifiableList(new ArrayList<>());

  // Loads the image pipeline's native library.
  public static void load() {
    NativeLoader.loadLibrary("imagepipeline");
  }
}
