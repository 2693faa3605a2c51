// Stand-in for Play in-app updates (not served here): told each change of an install's status.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
  void onStateUpdate(InstallState installState);
}
