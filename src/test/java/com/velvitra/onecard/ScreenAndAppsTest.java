/*
 * Robolectric tests for screen and app queries: the secure-window toggle, the list of installed
 * mirroring apps and launching by package, Wi-Fi display mirroring events, the installed-app list
 * with and without system apps, UPI address suggestions from installed apps, the activity alias
 * switch, and the splash end and app exit. Packages are added through the shadow package manager
 * with install, and display changes are sent as broadcasts through wifiDisplay.
 */
package com.velvitra.onecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.os.Looper;
import android.text.SpannableString;
import android.view.WindowManager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenAndAppsTest {
  /**
   * Installs a package with a fixed label, an optional system flag and a red icon, so modules that
   * read labels, filter system apps or draw icons have data to work with.
   */
  private static void install(AppHarness app, String packageName, boolean system) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
    info.applicationInfo.nonLocalizedLabel = new SpannableString(packageName + " label");
    shadowOf(app.activity.getPackageManager()).installPackage(info);
    shadowOf(app.activity.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.RED));
  }

  @Test
  public void forbidAndAllowToggleSecureFlag() throws Throwable {
    AppHarness app = new AppHarness();
    AppHarness.Answer forbid = new AppHarness.Answer();
    app.call("AlviNia", "forbid", forbid);
    assertEquals("Done. Screenshot is disabled.", forbid.value);
    int flags = app.activity.getWindow().getAttributes().flags;
    // FLAG_SECURE is checked as a single bit, since the window carries other flags too.
    assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

    AppHarness.Answer allow = new AppHarness.Answer();
    app.call("AlviNia", "allow", allow);
    assertEquals("Done. Screenshot is enabled.", allow.value);
    assertEquals(0, app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
  }

  @Test
  public void mirroringAppsAreListedWithIconsAndUnknownAppsCannotLaunch() throws Throwable {
    AppHarness app = new AppHarness();
    install(app, "com.anydesk.anydeskandroid", false);
    // Two user packages are installed, but only the first is on the module's mirroring list, so
    // exactly one entry comes back.
    install(app, "org.example.notes", false);
    AppHarness.Answer answer = new AppHarness.Answer();
    app.call("AlviNia", "areScreenMirroringAppsInstalled", answer);
    assertEquals(null, answer.error);
    ReadableMap result = (ReadableMap) answer.value;
    assertTrue(result.getBoolean("hasApps"));
    ReadableArray apps = result.getArray("installedApps");
    assertEquals(1, apps.size());
    assertEquals("com.anydesk.anydeskandroid", apps.getMap(0).getString("packageName"));
    // Only checks that the icon text is not empty; the red drawable gives the module an icon to
    // turn into text.
    assertFalse(apps.getMap(0).getString("appIcon").isEmpty());

    AppHarness.Answer launch = new AppHarness.Answer();
    app.call("AlviNia", "launchApp", "org.example.missing", launch);
    // A package that is not installed rejects with code APP_NOT_FOUND.
    assertEquals("APP_NOT_FOUND", launch.code);
  }

  private static void wifiDisplay(AppHarness app, WifiDisplay active) {
    // A connected status carries the active display and a one-element list; a disconnected one
    // carries neither and uses EMPTY_ARRAY.
    WifiDisplayStatus status = new WifiDisplayStatus(WifiDisplayStatus.FEATURE_STATE_ON,
        WifiDisplayStatus.SCAN_STATE_NOT_SCANNING,
        active == null ? WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED : WifiDisplayStatus.DISPLAY_STATE_CONNECTED,
        active, active == null ? WifiDisplay.EMPTY_ARRAY : new WifiDisplay[] {active}, null);
    app.activity.sendBroadcast(new Intent(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED)
        .putExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS, status));
    // Idling delivers the broadcast to the module's receiver before the test reads events.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void mirroringToAWifiDisplayIsReportedOnlyWhileListening() throws Throwable {
    AppHarness app = new AppHarness();
    WifiDisplay tv = new WifiDisplay("02:11:22:33:44:55", "Living room TV", null, true, true, false);
    // The module reports changes only after startListening; connecting then disconnecting emits
    // started, then stopped.
    app.call("AlviNia", "startListening");
    wifiDisplay(app, tv);
    assertEquals(Arrays.asList("started"), app.events("ScreenMirroringStatus"));
    wifiDisplay(app, null);
    assertEquals(Arrays.asList("started", "stopped"), app.events("ScreenMirroringStatus"));

    app.call("AlviNia", "stopListening");
    wifiDisplay(app, tv);
    wifiDisplay(app, null);
    // After stopListening the same two changes add nothing, so the count stays at two.
    assertEquals(2, app.events("ScreenMirroringStatus").size());
  }

  @Test
  public void installedAppListLeavesOutSystemAppsUnlessAsked() throws Throwable {
    AppHarness app = new AppHarness();
    install(app, "org.example.user", false);
    install(app, "org.example.system", true);
    AppHarness.Answer userOnly = new AppHarness.Answer();
    // The boolean asks for system apps; false leaves out packages marked FLAG_SYSTEM.
    app.call("InstalledAppListModule", "getInstalledAppList", false, userOnly);
    String listed = userOnly.value.toString();
    assertTrue(listed.contains("org.example.user"));
    assertFalse(listed.contains("org.example.system"));

    AppHarness.Answer all = new AppHarness.Answer();
    app.call("InstalledAppListModule", "getInstalledAppList", true, all);
    assertTrue(all.value.toString().contains("org.example.system"));
  }

  @Test
  public void upiSuggestionsFollowInstalledApps() throws Throwable {
    AppHarness app = new AppHarness();
    install(app, "com.phonepe.app", false);
    install(app, "com.google.android.apps.nbu.paisa.user", false);
    install(app, "com.sbi.lotusintouch", false);
    AppHarness.Answer answer = new AppHarness.Answer();
    // Worked case: the 12-digit number loses its leading 91, and the address keeps its part before
    // the at sign. With these three packages installed, the module gives exactly two suggestions,
    // each with a new handle.
    app.call("UpiSuggestions", "getSuggestions", "919876543210", "asha@okhdfc", answer);
    assertEquals("[9876543210@ybl, asha@oksbi]", answer.value.toString());

    AppHarness.Answer badVpa = new AppHarness.Answer();
    app.call("UpiSuggestions", "getSuggestions", "9876543210", "no-at-sign", badVpa);
    assertTrue(badVpa.error instanceof StringIndexOutOfBoundsException);
  }

  @Test
  public void activityAliasIsSwitchedOnAndOff() throws Throwable {
    AppHarness app = new AppHarness();
    ComponentName alias = new ComponentName("com.velvitra.onecard", "com.velvitra.onecard.IntentRegistrationActivity");
    PackageManager pm = app.activity.getPackageManager();
    // The alias's enabled state is set explicitly each way, not returned to the manifest default.
    app.call("ActivityAlias", "setActivityAliasEnabled", true);
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
    app.call("ActivityAlias", "setActivityAliasEnabled", false);
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
  }

  @Test
  public void splashEndsAndExitFinishesTheTask() throws Throwable {
    AppHarness app = new AppHarness();
    int splashColor = app.activity.getColor(R.color.splash_background);
    // At start the decor background is the splash color; ending the splash resolves true and
    // replaces that color.
    assertEquals(splashColor, ((ColorDrawable) app.activity.getWindow().getDecorView().getBackground()).getColor());
    AppHarness.Answer splash = new AppHarness.Answer();
    app.call("EndSplash", "endSplashActivity", splash);
    assertEquals(true, splash.value);
    assertNotEquals(splashColor, ((ColorDrawable) app.activity.getWindow().getDecorView().getBackground()).getColor());
    app.call("androidExitApp", "exitApp");
    // exitApp finishes MainActivity, which Robolectric reports through isFinishing.
    assertTrue(app.activity.isFinishing());
  }
}
