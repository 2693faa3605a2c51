package d4;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.IOException;

/** Rewinds a file descriptor to its start; a() rewinds and returns it. */
public class m_2 {
  private final ParcelFileDescriptor descriptor;

  public m_2(ParcelFileDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public ParcelFileDescriptor a() throws IOException {
    try {
      Os.lseek(descriptor.getFileDescriptor(), 0, OsConstants.SEEK_SET);
    } catch (ErrnoException e) {
      throw new IOException(e);
    }
    return descriptor;
  }
}
