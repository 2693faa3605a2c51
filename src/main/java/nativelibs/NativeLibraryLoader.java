package nativelibs;

/** Loads a bundled native library by its short name, e.g. "imagepipeline" for libimagepipeline.so. */
public final class NativeLibraryLoader {
  private NativeLibraryLoader() {}

  public static void loadLibrary(String name) {
    System.loadLibrary(name);
  }
}
