package m4;

import g4.b_2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A buffered, markable stream whose buffer comes from a byte array pool and goes back on close. */
public class s_2 extends BufferedInputStream {
  private static final int BUFFER_SIZE = 64 * 1024;
  private final b_2 byteArrayPool;

  public s_2(InputStream in, b_2 byteArrayPool) {
    super(in, 1);
    this.byteArrayPool = byteArrayPool;
    buf = byteArrayPool.get(BUFFER_SIZE);
  }

  @Override
  public void close() throws IOException {
    byte[] buffer = buf;
    super.close();
    if (buffer != null) {
      byteArrayPool.put(buffer);
    }
  }
}
