package updates;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;

/** Makes the UpdateManager for a context. */
public final class UpdateManagerFactory {
  private UpdateManagerFactory() {}

  public static UpdateManager create(Context context) {
    return new UpdateManager(AppUpdateManager.get(context));
  }
}
