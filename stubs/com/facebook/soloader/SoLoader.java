// Stand-in for SoLoader: the JavaScript engine is native and not run here, so nothing is loaded.
// init hands NativeLoader the system's loader, so libraries loaded through it are found as usual.
package com.facebook.soloader;

import android.content.Context;

import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;

public class SoLoader {
  private static boolean initialized;

  public static void init(Context context, boolean nativeExopackage) {
    NativeLoader.initIfUninitialized(new SystemDelegate());
    initialized = true;
  }
}
