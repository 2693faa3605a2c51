// Stand-in for Play in-app updates (not served here): the state of an update install.
package com.google.android.play.core.install;

public class InstallState {
  private final int installStatus;

  public InstallState(int installStatus) {
    this.installStatus = installStatus;
  }

  public int installStatus() {
    return installStatus;
  }
}
