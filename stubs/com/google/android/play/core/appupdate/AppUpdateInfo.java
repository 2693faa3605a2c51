// Stand-in for Play in-app updates (not served here): what the store offers.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
  private final int updateAvailability;
  private final int availableVersionCode;

  AppUpdateInfo(int updateAvailability, int availableVersionCode) {
    this.updateAvailability = updateAvailability;
    this.availableVersionCode = availableVersionCode;
  }

  public int updateAvailability() { return updateAvailability; }
  public int availableVersionCode() { return availableVersionCode; }
}
