/*
 * Loads the native-imagetranscoder library through NativeLoader on the first ensure() call.
 */
package com.facebook.imagepipeline.nativecode;

import com.facebook.soloader.nativeloader.NativeLoader;

public abstract class NativeJpegTranscoderSoLoader {
    private static boolean initialized;

    // Loads the native image transcoder library once.
    public static synchronized void ensure() {
        if(!initialized) {
            NativeLoader.loadLibrary("native-imagetranscoder");
            // Set only after loadLibrary returns, so a load that throws leaves this false and the
            // next call retries.
            initialized = true;
        }
    }
}
