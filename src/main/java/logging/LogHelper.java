package logging;

import android.util.Log;

/** Writes labelled values to the log under one tag. */
public final class LogHelper {
  private final String tag;

  private LogHelper(String tag) {
    this.tag = tag;
  }

  public static LogHelper forTag(String tag) {
    return new LogHelper(tag);
  }

  public void record(String value, String label) {
    Log.d(tag, label + value);
  }
}
