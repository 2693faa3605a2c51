package g4;

import java.util.ArrayDeque;

/** A small pool of byte arrays, so stream buffers can be reused instead of allocated each time. */
public class b_2 {
  private final ArrayDeque<byte[]> arrays = new ArrayDeque<>();

  /** An array of at least size bytes, from the pool when one fits. */
  public synchronized byte[] get(int size) {
    for (byte[] array : arrays) {
      if (array.length >= size) {
        arrays.remove(array);
        return array;
      }
    }
    return new byte[size];
  }

  public synchronized void put(byte[] array) {
    arrays.push(array);
  }
}
