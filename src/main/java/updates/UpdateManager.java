package updates;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import listeners.InstallStateListener;

/** The app's view of Play in-app updates: update info, update flows and install status listeners. */
public class UpdateManager {
  private final AppUpdateManager appUpdateManager;
  private final Map<InstallStateListener, Consumer<InstallState>> registered = new ConcurrentHashMap<>();

  UpdateManager(AppUpdateManager appUpdateManager) {
    this.appUpdateManager = appUpdateManager;
  }

  public Task<AppUpdateInfo> getUpdateInfo() {
    return appUpdateManager.getAppUpdateInfo();
  }

  public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
      throws IntentSender.SendIntentException {
    return appUpdateManager.startUpdateFlowForResult(info, updateType, activity, requestCode);
  }

  public void completeUpdate() {
    appUpdateManager.completeUpdate();
  }

  public void registerListener(InstallStateListener listener) {
    Consumer<InstallState> forward = listener::onStateUpdate;
    registered.put(listener, forward);
    appUpdateManager.registerListener(forward);
  }

  public void unregisterListener(InstallStateListener listener) {
    Consumer<InstallState> forward = registered.remove(listener);
    if (forward != null) {
      appUpdateManager.unregisterListener(forward);
    }
  }
}
