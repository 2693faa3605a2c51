/*
 * Keeps one process-wide manager whose fields link the steps together. A successful open stores
 * the caller's promise and activity together. settle resolves that promise at most once and then
 * clears it: close settles with dismiss, and onStart settles with cancel when the same activity
 * starts again. onStart is the only place that records the application context, so warmup finds no
 * browser until some activity has started. warmup binds a Custom Tabs service and keeps its client
 * and session for mayLaunchUrl and later opens, and a disconnect clears both so the next warmup
 * binds again.
 */
package inappbrowser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens pages in a Custom Tab for the InAppBrowser module. An open call's promise settles when the
 * tab is closed from JavaScript ("dismiss") or the app's activity starts again ("cancel"); only one
 * page is open at a time. warmup binds the Custom Tabs service of a browser that offers one, and
 * its session is used for mayLaunchUrl and later pages.
 */
public class InAppBrowserManager {
  private static final InAppBrowserManager INSTANCE = new InAppBrowserManager();
  private Promise pendingOpen;
  private Activity openedFrom;
  private Context appContext;
  private CustomTabsClient client;
  private CustomTabsSession session;

  public static InAppBrowserManager getInstance() {
    return INSTANCE;
  }

  private static Intent viewIntent(String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }

  private static WritableMap result(String type) {
    WritableMap map = Arguments.createMap();
    map.putString("type", type);
    return map;
  }

  /**
   * Does nothing when no open is pending, so a close with nothing open, or a later onStart, cannot
   * resolve a promise twice.
   */
  private synchronized void settle(String type) {
    if (pendingOpen != null) {
      pendingOpen.resolve(result(type));
      pendingOpen = null;
    }
  }

  public void onStart(Activity activity) {
    appContext = activity.getApplicationContext();
    // This is a reference comparison: only the exact activity that launched the tab counts, so any
    // other activity starting leaves the pending open alone.
    if (activity == openedFrom) {
      settle("cancel");
      openedFrom = null;
    }
  }

  public void isAvailable(Context context, Promise promise) {
    PackageManager pm = context.getPackageManager();
    // Asks whether any activity handles a bare https view intent; that shows a browser exists, not
    // that it offers Custom Tabs.
    promise.resolve(!pm.queryIntentActivities(viewIntent("https://"), 0).isEmpty());
  }

  public synchronized void open(Context context, ReadableMap settings, Promise promise, Activity activity) {
    if (activity == null) {
      promise.reject("InAppBrowser", "No activity");
      return;
    }
    if (settings == null || !settings.hasKey("url")) {
      promise.reject("InAppBrowser", "No url given");
      return;
    }
    if (pendingOpen != null) {
      promise.reject("InAppBrowser", "Another InAppBrowser is already being presented.");
      return;
    }
    // The promise and the opener are stored only after launchUrl returns, so a failed launch
    // rejects with its exception and leaves the manager free for the next open.
    try {
      new CustomTabsIntent.Builder(session).build().launchUrl(activity, Uri.parse(settings.getString("url")));
    } catch (Exception e) {
      promise.reject(e);
      return;
    }
    pendingOpen = promise;
    openedFrom = activity;
  }

  public void close() {
    // The opener is copied first because openedFrom is reset before the restart below.
    Activity opener = openedFrom;
    settle("dismiss");
    openedFrom = null;
    if (opener != null) {
      // The tab runs in the opener's task, so bringing the opener forward closes it.
      opener.startActivity(new Intent(opener, opener.getClass())
          .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
  }

  public void mayLaunchUrl(String url, ReadableArray otherUrls) {
    if (session == null) {
      return;
    }
    List<Bundle> others = new ArrayList<>();
    // A null otherUrls leaves the list empty, so only the main URL is hinted.
    for (int i = 0; otherUrls != null && i < otherUrls.size(); i++) {
      Bundle other = new Bundle();
      other.putParcelable(CustomTabsService.KEY_URL, Uri.parse(otherUrls.getString(i)));
      others.add(other);
    }
    session.mayLaunchUrl(Uri.parse(url), null, others);
  }

  public void warmup(Promise promise) {
    // Once a service is bound, warmup reuses its client and resolves with warmup's own boolean
    // instead of binding again.
    if (client != null) {
      promise.resolve(client.warmup(0));
      return;
    }
    List<String> browsers = new ArrayList<>();
    if (appContext != null) {
      for (ResolveInfo info : appContext.getPackageManager().queryIntentActivities(viewIntent("https://"), 0)) {
        browsers.add(info.activityInfo.packageName);
      }
    }
    // getPackageName picks, from the packages that handle web links, one whose browser offers a
    // Custom Tabs service, or gives null.
    String browser = appContext == null ? null : CustomTabsClient.getPackageName(appContext, browsers);
    boolean bound = browser != null && CustomTabsClient.bindCustomTabsService(appContext, browser,
        new CustomTabsServiceConnection() {
          @Override
          public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient connected) {
            client = connected;
            session = connected.newSession(null);
            // The promise settles here, after warmup has returned, once the service connects.
            promise.resolve(connected.warmup(0));
          }

          @Override
          public void onServiceDisconnected(ComponentName name) {
            client = null;
            session = null;
          }
        });
    // No browser, a missing context or a refused bind each resolve false at once.
    if (!bound) {
      promise.resolve(false);
    }
  }
}
