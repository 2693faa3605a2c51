package com.bumptech.glide.load;

import g4.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads an image's type and EXIF orientation from its header. a reads the type from a buffer, b
 * from a stream, and c the orientation from a stream, or -1 when it has none.
 */
public interface ImageHeaderParser {
  enum ImageType {
    GIF, JPEG, RAW, PNG_A, PNG, WEBP_A, WEBP, ANIMATED_WEBP, AVIF, ANIMATED_AVIF, UNKNOWN
  }

  ImageType a(ByteBuffer buffer) throws IOException;

  ImageType b(InputStream inputStream) throws IOException;

  int c(InputStream inputStream, b_2 byteArrayPool) throws IOException;
}
