// Stand-in for the payments SDK core (not served here): what a bridge is handed by the SDK's web
// view. The tracker, callback invoker and JavaScript sink keep what they are given, so a caller
// can read it; the workspace reads the SDK's preferences file.
package in.dortarix.hyper.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import in.dortarix.hyper.bridge.HyperBridge;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class BridgeComponents {
  public static final String WORKSPACE_PREFERENCES = "dortarix_workspace";

  public static class Workspace {
    private final SharedPreferences preferences;

    Workspace(Context context) {
      preferences = context.getSharedPreferences(WORKSPACE_PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getFromSharedPreference(String key, String defaultValue) {
      return preferences.getString(key, defaultValue);
    }
  }

  public static class SessionInfo {
    private final Context context;

    SessionInfo(Context context) {
      this.context = context;
    }

    public String getDeviceId() {
      return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
  }

  public static class Tracker {
    public final List<String> entries = Collections.synchronizedList(new ArrayList<>());

    public void trackAction(String category, String level, String label, String key, Object value) {
      entries.add(category + "|" + level + "|" + label + "|" + key + "|" + value);
    }

    public void trackAndLogException(String tag, String category, String subCategory, String label,
        String message, Throwable error) {
      entries.add(tag + "|" + category + "|" + subCategory + "|" + label + "|" + message + "|" + error);
    }
  }

  public static class CallbackInvoker {
    public final List<String[]> calls = Collections.synchronizedList(new ArrayList<>());

    public void invokeCallbackInDUIWebview(String callback, String data) {
      calls.add(new String[] {callback, data});
    }
  }

  public static class JsCallback {
    public final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    public void addJsToWebView(String script) {
      scripts.add(script);
    }
  }

  public static class FragmentHooks {
    private final Activity activity;

    FragmentHooks(Activity activity) {
      this.activity = activity;
    }

    public void startIntentSenderForResult(IntentSender sender, int requestCode, Intent fillIn,
        int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
      if (activity == null) {
        throw new IntentSender.SendIntentException("No activity");
      }
      activity.startIntentSenderForResult(sender, requestCode, fillIn, flagsMask, flagsValues, extraFlags, options);
    }
  }

  private final Context context;
  private final JSONObject sdkConfig;
  private final Workspace workspace;
  private final SessionInfo sessionInfo;
  private final Tracker tracker = new Tracker();
  private final CallbackInvoker callbackInvoker = new CallbackInvoker();
  private final JsCallback jsCallback = new JsCallback();
  private final FragmentHooks fragmentHooks;
  private final Map<String, HyperBridge> services = new HashMap<>();

  public BridgeComponents(Context context, JSONObject sdkConfig, Activity activity) {
    this.context = context;
    this.sdkConfig = sdkConfig;
    this.workspace = new Workspace(context);
    this.sessionInfo = new SessionInfo(context);
    this.fragmentHooks = new FragmentHooks(activity);
  }

  public Context getContext() { return context; }
  public JSONObject getSdkConfig() { return sdkConfig; }
  public Workspace getWorkspace() { return workspace; }
  public SessionInfo getSessionInfoInterface() { return sessionInfo; }
  public Tracker getTrackerInterface() { return tracker; }
  public CallbackInvoker getCallbackInvoker() { return callbackInvoker; }
  public JsCallback getJsCallback() { return jsCallback; }
  public FragmentHooks getFragmentHooks() { return fragmentHooks; }

  public void registerService(String name, HyperBridge bridge) {
    services.put(name, bridge);
  }
}
