/*
 * Manages Android dynamic app shortcuts for React Native and reports which shortcut launched the
 * app. setDynamicShortcuts publishes up to four shortcuts whose intents reopen the current
 * activity class with a shortcutId extra. handleShortcut reads that extra into a callback, and
 * onHostResume emits it as an openShortcut device event; removeExtraOnShortcutClick deletes it,
 * after which both reads find nothing. The module also copies text to the clipboard, flagged as
 * sensitive on Android 13 and later.
 */
package com.velvitra.onecard.appShortcuts;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.velvitra.onecard.MainApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AppShortcutsModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    /**
     * Keys read from each shortcut map passed to setDynamicShortcuts.
     */
    private static final String LONG_LABEL = "long_label";
    private static final String SHORT_LABEL = "short_label";
    private static final String ID = "id";
    private static final String ICON_FOLDER_NAME = "icon_folder_name";
    private static final String ICON_NAME = "icon_name";
    private static final String SHORTCUT_NOT_EXIST = "Shortcut does not exist";
    private static final String FAILED_TO_REMOVE_SHORTCUT = "Failed to remove Shortcut";
    private final ReactApplicationContext reactContext;
    private String shortcutid = "";

    public AppShortcutsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Without this registration onHostResume would never be called, and the openShortcut event
        // would not be sent.
        reactContext.addLifecycleEventListener(this);
    }

    /**
     * True only when the app currently has no published dynamic shortcuts.
     */
    private boolean isShortcutEmpty() {
        ShortcutManager shortcutManager = getReactApplicationContext()
                .getSystemService(ShortcutManager.class);
        List<ShortcutInfo> shortcutsList = shortcutManager.getDynamicShortcuts();
        if (shortcutsList.size() == 0){
            return true;
        }
        return false;
    }

    @NotNull
    @Override
    public String getName() {
        return "AppShortcutsModule";
    }

    @ReactMethod
    public void handleShortcut(Callback callback) {
        Activity currentActivity = reactContext.getCurrentActivity();
        if (currentActivity != null) {
            Intent passedintent = currentActivity.getIntent();

            String passedArg = passedintent.getStringExtra("shortcutId");
            if(passedArg != null){
                callback.invoke(passedArg);
            }
        }
    }

    @Override
    public void onHostDestroy() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostResume() {
        Activity currentActivity = reactContext.getCurrentActivity();
        if (currentActivity != null) {
            Intent passedintent = currentActivity.getIntent();
            String passedArg = passedintent.getStringExtra("shortcutId");
            // The event goes through the React context held by the application's React Native
            // host, and it is emitted again on each resume until the extra is removed.
            if(passedArg != "" && passedArg != null){
                ((MainApplication) this.getCurrentActivity().getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("openShortcut", passedArg);
            }
        }
    }

    @ReactMethod
    public void removeAllShortcuts() {
        try {
            ShortcutManager shortcutManager = getReactApplicationContext().getSystemService(ShortcutManager.class);
            shortcutManager.removeAllDynamicShortcuts();
        } catch (Exception e) {
            Log.e("removeAllShortcuts: ", "error while removing Shortcut", e);
        }
    }

    @ReactMethod
    public void removeExtraOnShortcutClick() {
        Activity currentActivity = reactContext.getCurrentActivity();
        if (currentActivity != null) {
            Intent passedIntent = currentActivity.getIntent();
            passedIntent.removeExtra("shortcutId");
        }
    }

    @ReactMethod
    public void secureCopyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getReactApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "card number" describes the clip; only the text argument is copied.
        ClipData clip = ClipData.newPlainText("card number", text);

        // For Android 13+ we can flag this as sensitive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PersistableBundle extras = new PersistableBundle();
            // The system reads this flag from the clip description when deciding whether to show
            // the copied content.
            extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
            clip.getDescription().setExtras(extras);
        }

        clipboard.setPrimaryClip(clip);
    }

    @ReactMethod
    public void setDynamicShortcuts(ReadableArray shortcuts) {
        // Nothing is published when more than four shortcuts are given or when any dynamic
        // shortcut already exists, so the shortcuts can change only after removeAllShortcuts.
        if(shortcuts.size() > 4) { return; }
        if (!isShortcutEmpty()) { return; }
        Activity currentActivity = reactContext.getCurrentActivity();
        ShortcutManager shortcutManager = getReactApplicationContext()
                .getSystemService(ShortcutManager.class);
        for (int i = 0; i < shortcuts.size(); i++) {
            String id = shortcuts.getMap(i).getString(ID);
            String shortLabel = shortcuts.getMap(i).getString(SHORT_LABEL);
            String longLabel = shortcuts.getMap(i).getString(LONG_LABEL);
            String iconFolderName = shortcuts.getMap(i).getString(ICON_FOLDER_NAME);
            String iconName = shortcuts.getMap(i).getString(ICON_NAME);
            // Each shortcut reopens the current activity's class, and the id travels as the
            // shortcutId extra that handleShortcut and onHostResume read.
            Intent intent = new Intent(currentActivity.getApplicationContext(), currentActivity.getClass());
            intent.putExtra("shortcutId", shortcuts.getMap(i).getString(ID));
            intent.setAction(Intent.ACTION_VIEW);
            Context appContext = currentActivity.getApplicationContext();
            // The folder name serves as the resource type, so folder "drawable" with name "ic_pay"
            // looks up drawable/ic_pay, and a name that is not found yields 0.
            int iconResID = appContext.getResources().getIdentifier(iconName, iconFolderName, appContext.getPackageName());
            ShortcutInfo shortcut = new ShortcutInfo.Builder(currentActivity, id)
                    .setShortLabel(shortLabel)
                    .setLongLabel(longLabel)
                    .setIcon(Icon.createWithResource(currentActivity.getApplicationContext(), iconResID))
                    .setIntent(intent)
                    .build();
            // Shortcuts are added one at a time in array order.
            shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
        }
    }
}
