// Stand-in for Play in-app updates (not served here). No store is reached: it reports the update
// state it was set to (none by default) and walks an update flow through its install statuses.
// Availability: 1 none, 2 available, 3 in progress. Status: 2 downloading, 11 downloaded,
// 4 installed.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateManager {
  static final AppUpdateManager INSTANCE = new AppUpdateManager();
  private final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();
  private int availability = 1;
  private int versionCode;
  private int lastFlowType = -1;

  /** Sets what the store offers. */
  public synchronized void setUpdate(int availability, int versionCode) {
    this.availability = availability;
    this.versionCode = versionCode;
  }

  public int getLastFlowType() { return lastFlowType; }

  public synchronized Task<AppUpdateInfo> getAppUpdateInfo() {
    return Task.forResult(new AppUpdateInfo(availability, versionCode));
  }

  public void registerListener(InstallStateUpdatedListener listener) { listeners.add(listener); }

  public void unregisterListener(InstallStateUpdatedListener listener) { listeners.remove(listener); }

  public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode)
      throws IntentSender.SendIntentException {
    if (info.updateAvailability() == 1) {
      throw new IntentSender.SendIntentException("No update available");
    }
    synchronized (this) {
      lastFlowType = type;
      availability = 3;
    }
    report(2);
    report(11);
    return true;
  }

  public Task<Void> completeUpdate() {
    synchronized (this) {
      availability = 1;
    }
    report(4);
    return Task.forResult(null);
  }

  private void report(int status) {
    InstallState state = new InstallState(status);
    for (InstallStateUpdatedListener listener : listeners) listener.onStateUpdate(state);
  }
}
