package com.facebook.imagepipeline.nativecode;

import nativelibs.NativeLibraryLoader;

public abstract class d_2 {
    private static boolean a;

    // Loads the native image transcoder library once.
    public static synchronized void a() {
        if(!a) {
            NativeLibraryLoader.loadLibrary("native-imagetranscoder");
            // Set only after loadLibrary returns, so a failed load is retried on the next call.
            a = true;
        }
    }
}
