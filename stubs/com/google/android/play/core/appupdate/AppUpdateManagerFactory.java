// Stand-in for Play in-app updates (not served here): makes the AppUpdateManager for a context.
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
  private AppUpdateManagerFactory() {}

  public static AppUpdateManager create(Context context) {
    return AppUpdateManager.INSTANCE;
  }
}
