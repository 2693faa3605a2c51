// Stand-in for SoLoader: the JavaScript engine is native and not run here, so nothing is loaded.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  private static boolean initialized;

  public static void init(Context context, boolean nativeExopackage) {
    initialized = true;
  }
}
