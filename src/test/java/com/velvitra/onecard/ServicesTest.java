/*
 * Robolectric tests for the app's services and system hooks. They cover the card-data clearing
 * service and how it wipes the clipboard, the crash handler's error screen in its own process, the
 * extra sign-in module against FirebaseAuth, and the InAppBrowser module's Custom Tabs flow, from
 * open, close and cancel through to warmup and URL hints with a fake browser service. Several
 * tests swap process-wide state, such as the security manager and the signed-in user, and restore
 * it in finally blocks so later tests see the usual state.
 */
package com.velvitra.onecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velvitra.onecard.backgroundProcess.BackgroundProcessService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
  private static ClipboardManager clipboard(Context context) {
    return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
  }

  @Test
  public void removeCardDataStartsTheClearingService() throws Throwable {
    AppHarness app = new AppHarness();
    // Only the started intent is checked; the second argument is passed but not asserted here.
    app.call("BackgroundProcess", "removeCardData", "12/29", 60);
    Intent started = shadowOf(app.activity.getApplication()).getNextStartedService();
    assertEquals(BackgroundProcessService.class.getName(), started.getComponent().getClassName());
    assertEquals("12/29", started.getStringExtra("exp"));
  }

  @Test
  public void clipboardIsWipedOnClearAndOnTimeout() {
    Context context = org.robolectric.RuntimeEnvironment.getApplication();
    // The clipboard holds a card number before each run, so the wipe shows through hasPrimaryClip.
    clipboard(context).setPrimaryClip(ClipData.newPlainText("card number", "4111111111111111"));
    // create, then startCommand with flags 0 and start id 1, runs the service as the system would
    // and shows its foreground notification.
    ServiceController<BackgroundProcessService> service = Robolectric.buildService(BackgroundProcessService.class,
        new Intent().putExtra("exp", "12/29")).create().startCommand(0, 1);
    Notification shown = shadowOf(service.get()).getLastForegroundNotification();
    assertNotNull(shown);
    assertEquals("OneCard Details", shown.extras.getString(Notification.EXTRA_TITLE));

    // The stop action wipes the clipboard at once and makes the service stop itself.
    service.withIntent(new Intent().setAction("ACTION_STOP_SERVICE")).startCommand(0, 2);
    assertFalse(clipboard(context).hasPrimaryClip());
    assertTrue(shadowOf(service.get()).isStoppedBySelf());

    clipboard(context).setPrimaryClip(ClipData.newPlainText("card number", "5500000000000004"));
    ServiceController<BackgroundProcessService> timed = Robolectric.buildService(BackgroundProcessService.class,
        new Intent().putExtra("exp", "01/30")).create().startCommand(0, 1);
    // A second service gets no stop action; advancing the main looper 61 seconds is enough for its
    // delayed wipe and self-stop to run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    assertFalse(clipboard(context).hasPrimaryClip());
    assertTrue(shadowOf(timed.get()).isStoppedBySelf());
  }

  @Test
  public void crashOpensTheErrorScreenWhichLogsTheTraceAndExits() throws Exception {
    IllegalStateException crash = new IllegalStateException("boom");
    // Calls the default handler directly, as the runtime would for an uncaught exception on this
    // thread.
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
    // The handler kills its own process and starts the error screen, whose activity is declared in
    // the separate error process.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    android.app.Application context = org.robolectric.RuntimeEnvironment.getApplication();
    Intent intent = shadowOf(context).getNextStartedActivity();
    assertEquals(CustomNativeErrorHandlerActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("com.velvitra.onecard:error", context.getPackageManager().getActivityInfo(intent.getComponent(), 0).processName);
    String trace = intent.getStringExtra("stack_trace_string");
    // The extra holds the full trace, starting with the exception's class and message.
    assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"));
    Robolectric.buildActivity(CustomNativeErrorHandlerActivity.class, intent).setup();
    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);
    int last = analytics.getLoggedNames().size() - 1;
    assertEquals("Error", analytics.getLoggedNames().get(last));
    // The Error event's error parameter keeps the first 99 characters of the trace, while
    // Crashlytics gets the whole text.
    assertEquals(trace.substring(0, 99), analytics.getLoggedParams().get(last).getString("error"));
    assertTrue(FirebaseCrashlytics.getInstance().getLines().contains(trace));

    SecurityManager previous = System.getSecurityManager();
    // Starts at -1, so the assertion fails if no exit is attempted.
    int[] exitStatus = {-1};
    System.setSecurityManager(new SecurityManager() {
      // Permits every other check, including restoring the previous manager below.
      @Override public void checkPermission(java.security.Permission perm) {}
      @Override public void checkExit(int status) {
        // Records the status and throws, so the exit is stopped instead of ending the test JVM.
        exitStatus[0] = status;
        throw new SecurityException("exit");
      }
    });
    try {
      // The error screen must call exit within 2.5 seconds of main-looper time.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    } catch (SecurityException expected) {
      // System.exit was called.
    } finally {
      System.setSecurityManager(previous);
    }
    assertEquals(0, exitStatus[0]);
  }

  @Test
  public void signInWithoutAProviderRejectsAndLogoutClearsTheUser() throws Throwable {
    AppHarness app = new AppHarness();
    AppHarness.Answer microsoft = new AppHarness.Answer();
    app.call("ExtraAuth", "invokeMicrosoftAuth", microsoft);
    // With no provider available, the first sign-in method rejects and no user is signed in.
    assertNotNull(microsoft.error);
    assertNull(FirebaseAuth.getInstance().getCurrentUser());

    // A user set through setSignInUser stands for a completed sign-in; the finally block clears it
    // for other tests.
    FirebaseAuth.getInstance().setSignInUser(new FirebaseUser("asha@example.org", "uid-7"));
    try {
      AppHarness.Answer yahoo = new AppHarness.Answer();
      app.call("ExtraAuth", "invokeYahooAuth", yahoo);
      // The resolved map carries the signed-in user's uid.
      assertEquals("uid-7", ((ReadableMap) yahoo.value).getString("uid"));
      app.call("ExtraAuth", "logout");
      assertNull(FirebaseAuth.getInstance().getCurrentUser());
    } finally {
      FirebaseAuth.getInstance().setSignInUser(null);
    }
  }

  @Test
  public void inAppBrowserOpensACustomTabAndCloseBringsTheAppBack() throws Throwable {
    AppHarness app = new AppHarness();
    AppHarness.Answer opened = new AppHarness.Answer();
    app.call("InAppBrowser", "open", WritableNativeMap.of("url", "https://example.org/pay"), opened);
    Intent tab = shadowOf(app.activity).getNextStartedActivity();
    assertEquals("https://example.org/pay", tab.getDataString());
    // EXTRA_SESSION is present even before any warmup.
    assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    // The promise stays pending while the tab is up.
    assertFalse(opened.settled);

    AppHarness.Answer second = new AppHarness.Answer();
    app.call("InAppBrowser", "open", WritableNativeMap.of("url", "https://example.org/other"), second);
    // A second open while the first is pending rejects with code InAppBrowser.
    assertEquals("InAppBrowser", second.code);

    app.call("InAppBrowser", "close");
    assertEquals("dismiss", ((ReadableMap) opened.value).getString("type"));
    // Close resolves the first promise with dismiss and restarts MainActivity with CLEAR_TOP set.
    Intent back = shadowOf(app.activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

    AppHarness.Answer left = new AppHarness.Answer();
    app.call("InAppBrowser", "open", WritableNativeMap.of("url", "https://example.org/later"), left);
    // Going through stop and start again without a close settles the pending open with cancel.
    app.controller.pause().stop().restart().start().resume();
    assertEquals("cancel", ((ReadableMap) left.value).getString("type"));
  }

  /** A browser's Custom Tabs service that keeps what it was told. */
  public static class FakeBrowserTabs extends CustomTabsService {
    /**
     * Holds the main URL first, then each other URL, in the order given.
     */
    final List<String> likelyUrls = new ArrayList<>();

    /**
     * Answering true here is what lets the warmup promise resolve true.
     */
    @Override protected boolean warmup(long flags) { return true; }
    @Override protected boolean newSession(CustomTabsSessionToken token) { return true; }
    @Override protected boolean mayLaunchUrl(CustomTabsSessionToken token, Uri url, Bundle extras, List<Bundle> others) {
      likelyUrls.add(url.toString());
      for (Bundle other : others) likelyUrls.add(other.getParcelable(KEY_URL).toString());
      return true;
    }
    /**
     * The remaining service calls answer with neutral values.
     */
    @Override protected Bundle extraCommand(String name, Bundle args) { return null; }
    @Override protected boolean updateVisuals(CustomTabsSessionToken token, Bundle bundle) { return false; }
    @Override protected boolean requestPostMessageChannel(CustomTabsSessionToken token, Uri origin) { return false; }
    @Override protected int postMessage(CustomTabsSessionToken token, String message, Bundle extras) { return 0; }
    @Override protected boolean validateRelationship(CustomTabsSessionToken token, int relation, Uri origin, Bundle extras) { return false; }
    @Override protected boolean receiveFile(CustomTabsSessionToken token, Uri uri, int purpose, Bundle extras) { return false; }
  }

  @Test
  public void inAppBrowserWarmsUpTheBrowsersTabsServiceAndPassesLikelyUrls() throws Throwable {
    AppHarness app = new AppHarness();
    AppHarness.Answer noBrowser = new AppHarness.Answer();
    // Before any browser is registered no package qualifies, so warmup resolves false without
    // binding.
    app.call("InAppBrowser", "warmup", noBrowser);
    assertEquals(false, noBrowser.value);

    ShadowPackageManager pm = shadowOf(app.activity.getPackageManager());
    ComponentName page = new ComponentName("org.example.browser", "org.example.browser.Page");
    ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
    IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
    web.addDataScheme("http");
    web.addDataScheme("https");
    // A package is chosen as the browser only once it has both a web-link activity and a Custom
    // Tabs service.
    pm.addActivityIfNotPresent(page);
    pm.addIntentFilterForActivity(page, web);
    pm.addServiceIfNotPresent(tabs);
    pm.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
    FakeBrowserTabs browser = new FakeBrowserTabs();
    // Binding with the Custom Tabs action and that package now returns the fake service's binder,
    // so the connection callback runs when the looper idles.
    shadowOf(app.activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("org.example.browser"), tabs, browser.onBind(null));

    AppHarness.Answer warm = new AppHarness.Answer();
    app.call("InAppBrowser", "warmup", warm);
    assertEquals(true, warm.value);
    app.call("InAppBrowser", "mayLaunchUrl", "https://example.org/pay", WritableNativeArray.of("https://example.org/receipt"));
    // The fake saw the main URL and the single other URL in order, which shows the bundles carry
    // KEY_URL.
    assertEquals(Arrays.asList("https://example.org/pay", "https://example.org/receipt"), browser.likelyUrls);
  }
}
