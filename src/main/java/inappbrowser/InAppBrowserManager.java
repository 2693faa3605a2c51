package inappbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

/**
 * Opens pages in the device browser for the InAppBrowser module. An open call's promise settles
 * when the browser is closed from JavaScript ("dismiss") or the app's activity starts again
 * ("cancel"); only one page is open at a time.
 */
public class InAppBrowserManager {
  private static final InAppBrowserManager INSTANCE = new InAppBrowserManager();
  private Promise pendingOpen;
  private Activity openedFrom;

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

  private synchronized void settle(String type) {
    if (pendingOpen != null) {
      pendingOpen.resolve(result(type));
      pendingOpen = null;
    }
  }

  public void onStart(Activity activity) {
    if (activity == openedFrom) {
      settle("cancel");
      openedFrom = null;
    }
  }

  public void isAvailable(Context context, Promise promise) {
    PackageManager pm = context.getPackageManager();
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
    try {
      activity.startActivity(viewIntent(settings.getString("url")));
    } catch (Exception e) {
      promise.reject(e);
      return;
    }
    pendingOpen = promise;
    openedFrom = activity;
  }

  public void close() {
    if (openedFrom != null) {
      openedFrom.finishActivity(0);
    }
    settle("dismiss");
    openedFrom = null;
  }

  public void mayLaunchUrl(String url, ReadableArray otherUrls) {
    // The device browser takes no hints; the call is accepted and nothing is preloaded.
  }

  public void warmup(Promise promise) {
    promise.resolve(true);
  }
}
