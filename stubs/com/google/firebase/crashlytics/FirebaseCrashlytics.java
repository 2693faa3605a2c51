// Stand-in for Firebase Crashlytics (not served here): log lines are kept in memory, not sent.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
  private final List<String> lines = new ArrayList<>();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public synchronized void log(String message) {
    lines.add(message);
  }

  public synchronized List<String> getLines() {
    return new ArrayList<>(lines);
  }
}
