/*
 * Exposes the Play in-app update API to React Native JavaScript and reports install progress back
 * as events. The constructor stores the context, registers for host lifecycle callbacks and
 * attaches statusListener, which emits every install status as an "installStatus" event.
 * checkAppUpdate answers whether a newer build is offered. startFlexibleUpdate and
 * startImmediateUpdate record "soft" or "hard" in updateType and then launch the flow.
 * onHostResume reads updateType to relaunch an in-progress update in the same mode, and
 * onHostDestroy detaches the listener.
 */
package com.velvitra.onecard.update;

import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.Objects;

public class AppUpdateModule extends ReactContextBaseJavaModule implements InstallStateUpdatedListener, LifecycleEventListener {
  /**
   * Shared mode flag: the two start methods set it to "soft" or "hard", and it is cleared to empty
   * when status 4 arrives. While it is empty, onHostResume relaunches nothing.
   */
  public String updateType = "";
  private static final int MY_REQUEST_CODE = 27;
  /**
   * checkAppUpdate compares the store's available version code against this value and hands it
   * back to JavaScript in both outcomes.
   */
  private static final int CURRENT_VERSION_CODE = 513802241;
  private AppUpdateManager appUpdateManager;
  /**
   * Kept in a field so that onHostDestroy can unregister the very instance the constructor
   * registered.
   */
  private final InstallStateUpdatedListener statusListener = installState -> statusDownloadListener(installState);
  /**
   * Static, so all instances share it, and the most recently constructed module's context is the
   * one used for events and manager creation.
   */
  private static ReactApplicationContext reactContext;

  @Override
  public void onStateUpdate(@NonNull InstallState installState) {
    // Install status 11: the update has been downloaded
    if (installState.installStatus() == 11 && !Objects.equals(this.updateType, "flexible")) {
      if (appUpdateManager == null) {
        appUpdateManager = AppUpdateManagerFactory.create(reactContext);
      }
      appUpdateManager.completeUpdate();
    }
  }

  AppUpdateModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
    context.addLifecycleEventListener(this);

    // Creates instance of the manager.
    appUpdateManager = AppUpdateManagerFactory.create(reactContext);

    // Register Inapp Updates Status Listener
    appUpdateManager.registerListener(statusListener);
  }

  /**
   * The numeric status goes to JavaScript unchanged, so listeners there must subscribe to
   * "installStatus" on the device event emitter.
   */
  private void statusDownloadListener(InstallState state) {
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("installStatus", state.installStatus());

    // Clearing the mode here means a later onHostResume launches no flow until a start method sets
    // it again.
    if (state.installStatus() == 4) {
      updateType = "";
    }
  }

  /**
   * Answers through the callback with (available, CURRENT_VERSION_CODE). For example, availability
   * 2 with an offered code of 513802242 yields (true, 513802241), while an equal offered code
   * yields false. The callback runs only inside the success listener.
   */
  @ReactMethod
  public void checkAppUpdate(Callback callback) {
    // Reports whether a version newer than this build is available.
    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
      appUpdateInfo -> {
        // Availability 2: an update is available
        if (appUpdateInfo.updateAvailability() == 2
          && (appUpdateInfo.availableVersionCode() > AppUpdateModule.CURRENT_VERSION_CODE)
        ) {
          callback.invoke(true, AppUpdateModule.CURRENT_VERSION_CODE);
        } else {
          callback.invoke(false, AppUpdateModule.CURRENT_VERSION_CODE);
        }
      });
  }

  /*
    Completes an update that has already been downloaded.
  */
  @ReactMethod
  public void completeUpdate() {
    if (appUpdateManager == null) {
      appUpdateManager = AppUpdateManagerFactory.create(reactContext);
    }
    appUpdateManager.completeUpdate();
  }

  @NonNull
  @Override
  public String getName() {
    return "AppUpdateModule";
  }

  @Override
  public void onHostResume() {
    if (appUpdateManager == null) {
      appUpdateManager = AppUpdateManagerFactory.create(getReactApplicationContext());
    }

    // Resumes an update that is already in progress.
    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
      appUpdateInfo -> {
        try {
          // startUpdateFlowForResult needs a foreground activity; without one the resume does
          // nothing and nothing is reported.
          if (getReactApplicationContext().getCurrentActivity() != null) {
            // Availability 3: an update started by the app is in progress
            if (appUpdateInfo.updateAvailability() == 3) {
              // Update type 1: immediate, 0: flexible
              if (Objects.equals(this.updateType, "hard")) {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, getReactApplicationContext().getCurrentActivity(), MY_REQUEST_CODE);
              } else if (Objects.equals(this.updateType, "soft")) {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, getReactApplicationContext().getCurrentActivity(), MY_REQUEST_CODE);
              }
            }
          }
        } catch (IntentSender.SendIntentException e) {
          // A failure to launch is only logged; JavaScript receives neither an event nor a
          // callback.
          e.printStackTrace();
        }
      });
  }


  @ReactMethod
  public void startFlexibleUpdate() {
    updateType = "soft";
    appUpdateManager = AppUpdateManagerFactory.create(reactContext);
    // Requests the update info, then starts a flexible update.
    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
      appUpdateInfo -> {
        try {
          if (getReactApplicationContext().getCurrentActivity() != null) {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, getReactApplicationContext().getCurrentActivity(), MY_REQUEST_CODE);
          }
        } catch (IntentSender.SendIntentException e) {
          e.printStackTrace();
        }
      });
  }


  @ReactMethod
  public void startImmediateUpdate(Callback callback) {
    updateType = "hard";
    appUpdateManager = AppUpdateManagerFactory.create(reactContext);

    // Requests the update info, then starts an immediate update.
    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
      appUpdateInfo -> {
        try {
          if (getReactApplicationContext().getCurrentActivity() != null) {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, getReactApplicationContext().getCurrentActivity(), MY_REQUEST_CODE);
          } else {
            // The callback fires only when no activity is available; a successful launch or a
            // launch exception leaves it uninvoked.
            callback.invoke(true);
          }
        } catch (IntentSender.SendIntentException e) {
          e.printStackTrace();
        }
      });
  }

  @Override
  public void onHostPause() {
  }

  @Override
  public void onHostDestroy() {
    // Skips a null manager; otherwise it removes the same statusListener instance that the
    // constructor added.
    if (appUpdateManager != null) {
      appUpdateManager.unregisterListener(statusListener);
    }
  }
}
