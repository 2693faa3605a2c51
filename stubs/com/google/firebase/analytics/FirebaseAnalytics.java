// Stand-in for Firebase Analytics (not served here): events are kept in memory, not sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
  private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
  private final List<String> names = new ArrayList<>();
  private final List<Bundle> params = new ArrayList<>();

  public static FirebaseAnalytics getInstance(Context context) {
    return INSTANCE;
  }

  /**
   * Events are kept in memory and never uploaded, unlike Firebase Analytics, which sends them.
   */
  public synchronized void logEvent(String name, Bundle bundle) {
    names.add(name);
    params.add(new Bundle(bundle));
  }

  public synchronized List<String> getLoggedNames() {
    return new ArrayList<>(names);
  }

  public synchronized List<Bundle> getLoggedParams() {
    return new ArrayList<>(params);
  }
}
