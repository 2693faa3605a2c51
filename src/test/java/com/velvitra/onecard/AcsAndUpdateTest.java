/*
 * Robolectric tests that drive the app through AppHarness. They cover the payment authentication
 * module's notification, screen and transaction parsing, the two-file lookup of secure values, and
 * the update module's check, update flows and install-status events, including its listener after
 * the modules are rebuilt. Each test starts its own app, calls modules by name and reads back
 * shadows of the system services.
 */
package com.velvitra.onecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.velvitra.onecard.oneacs.OneAcsActivity;
import com.velvitra.onecard.oneacs.OneAcsUtils;
import com.velvitra.onecard.update.AppUpdatePackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AcsAndUpdateTest {
  /**
   * Default request: a message id and a transaction JSON whose merchant, currency and amount feed
   * the page title that assertPage checks.
   */
  private static WritableNativeMap payload() {
    return payload("m-1", "{\"acsTransactionId\":\"acs-77\",\"merchantName\":\"Kirana\",\"currency\":\"INR\",\"amount\":\"500\"}");
  }

  /**
   * The transaction goes in as a raw string, so a test can hand over text that is not JSON.
   */
  private static WritableNativeMap payload(String id, String transaction) {
    return WritableNativeMap.of("messageId", id, "data",
        WritableNativeMap.of("transactionData", transaction, "kind", "swipe"));
  }

  private static void assertPage(OneAcsActivity acs, String url, String title) {
    // The page is taken as the first child of the content frame, so this expects the activity's
    // WebView to be its whole content.
    WebView page = (WebView) ((ViewGroup) acs.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(url, shadowOf(page).getLastLoadedUrl());
    assertEquals(title, acs.getTitle().toString());
  }

  @Test
  public void startServiceWithOverlayPostsNotificationAndOpensAuth() throws Throwable {
    AppHarness app = new AppHarness();
    // With overlay drawing allowed and the screen on, startService both posts the notification and
    // opens the authentication screen.
    ShadowSettings.setCanDrawOverlays(true);
    shadowOf((PowerManager) app.activity.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);
    app.call("OneAcsModule", "startService", payload(), "https://acs.example.org/auth");

    NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification posted = shadowOf(nm).getNotification(101101);
    assertNotNull(posted);
    Intent auth = shadowOf(app.activity.getApplication()).getNextStartedActivity();
    assertEquals(OneAcsActivity.class.getName(), auth.getComponent().getClassName());
    assertEquals("START_AUTH", auth.getAction());
    assertEquals("https://acs.example.org/auth", auth.getStringExtra("URL"));

    // Builds the screen from the exact intent the module started, so its extras reach onCreate as
    // they would on a device.
    ActivityController<OneAcsActivity> screen = Robolectric.buildActivity(OneAcsActivity.class, auth).setup();
    OneAcsActivity acs = screen.get();
    // Opening the screen removes the notification the module posted under the same id.
    assertNull(shadowOf(nm).getNotification(101101));
    // The title is merchantName, a middle dot, then a rupee sign for INR followed by the amount,
    // here 500.
    assertPage(acs, "https://acs.example.org/auth", "Kirana · ₹500");

    String tea = "{\"acsTransactionId\":\"acs-78\",\"merchantName\":\"Chai Point\",\"currency\":\"INR\",\"amount\":\"40\"}";
    app.call("OneAcsModule", "startService", payload("m-2", tea), "https://acs.example.org/auth2");
    // newIntent reuses the open screen, so this checks that a second request reloads the page and
    // the title on the same activity.
    screen.newIntent(shadowOf(app.activity.getApplication()).getNextStartedActivity());
    assertPage(acs, "https://acs.example.org/auth2", "Chai Point · ₹40");

    app.call("OneAcsModule", "startService", payload("m-3", "not json"), "https://acs.example.org/auth3");
    screen.newIntent(shadowOf(app.activity.getApplication()).getNextStartedActivity());
    // Transaction data that is not JSON still loads the page but leaves the title empty.
    assertPage(acs, "https://acs.example.org/auth3", "");
  }

  @Test
  public void startServiceWithoutOverlayOnlyAsksForPermission() throws Throwable {
    AppHarness app = new AppHarness();
    ShadowSettings.setCanDrawOverlays(false);
    // Without overlay permission the module only posts a notification asking for it and starts no
    // activity.
    app.call("OneAcsModule", "startService", payload(), "https://acs.example.org/auth");
    NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification posted = shadowOf(nm).getNotification(101101);
    assertEquals("Tap Here to allow Swipe to Pay Authentication", posted.extras.getString(Notification.EXTRA_TEXT));
    assertNull(shadowOf(app.activity.getApplication()).getNextStartedActivity());
    // A map without transaction data gives an empty id rather than null.
    assertEquals("", OneAcsUtils.parseAcsTransactionId(WritableNativeMap.of("to", "x")));
  }

  @Test
  public void secureValueComesFromTheNewStorageBeforeTheOldOne() throws Exception {
    Context context = org.robolectric.RuntimeEnvironment.getApplication();
    // commit writes synchronously, so the read that follows sees the value. The old file is filled
    // first to show the fallback, then the new one to show that it wins.
    context.getSharedPreferences("RNSecureStorage", Context.MODE_PRIVATE).edit().putString("pin", "old").commit();
    assertEquals("old", OneAcsUtils.readSecureValue(context, "pin"));
    context.getSharedPreferences("SecureStorage", Context.MODE_PRIVATE).edit().putString("pin", "new").commit();
    assertEquals("new", OneAcsUtils.readSecureValue(context, "pin"));
    assertNull(OneAcsUtils.readSecureValue(context, "absent"));
  }

  @Test
  public void updateIsReportedStartedAndInstalled() throws Throwable {
    AppHarness app = new AppHarness();
    AppUpdateManager store = AppUpdateManagerFactory.create(app.activity);
    // The store first reports no update, so the callback's first argument is false.
    store.setUpdate(1, 0);
    AppHarness.Answer none = new AppHarness.Answer();
    app.call("AppUpdateModule", "checkAppUpdate", none);
    assertEquals(false, none.args[0]);

    store.setUpdate(2, 513802300);
    AppHarness.Answer available = new AppHarness.Answer();
    app.call("AppUpdateModule", "checkAppUpdate", available);
    assertEquals(true, available.args[0]);
    // The second argument is pinned to the number the module reports for this store setup.
    assertEquals(513802241, available.args[1]);

    app.call("AppUpdateModule", "startImmediateUpdate", new AppHarness.Answer());
    // The immediate flow is recorded as flow type 1, and the flexible one below as 0.
    assertEquals(1, store.getLastFlowType());
    assertTrue(app.events("installStatus").contains("11"));
    app.call("AppUpdateModule", "completeUpdate");
    assertTrue(app.events("installStatus").contains("4"));

    store.setUpdate(2, 513802300);
    app.call("AppUpdateModule", "startFlexibleUpdate");
    assertEquals(0, store.getLastFlowType());
  }

  @Test
  public void aDestroyedHostNoLongerReportsInstallStatus() throws Throwable {
    AppHarness app = new AppHarness();
    AppUpdateManager store = AppUpdateManagerFactory.create(app.activity);
    store.completeUpdate();
    int reported = app.events("installStatus").size();
    // Destroying the host and rebuilding the modules should leave the new module as the only
    // listener. If the destroyed one still reported, the second completion would add more events
    // than the first and the total would pass twice the first count.
    app.controller.pause().stop().destroy();
    // React builds its modules again, as on a reload.
    new AppUpdatePackage().createNativeModules((ReactApplicationContext) app.react);
    store.completeUpdate();
    assertEquals(2 * reported, app.events("installStatus").size());
  }
}
