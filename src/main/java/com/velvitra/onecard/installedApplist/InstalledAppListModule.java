/*
 * Lists the installed applications for JavaScript as an array of maps holding an "appName" label
 * and an "appBundle" package name, optionally leaving out system apps. The result goes back
 * through a promise, which is rejected with any exception raised while reading the package list.
 */
package com.velvitra.onecard.installedApplist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class InstalledAppListModule extends ReactContextBaseJavaModule {
    private final PackageManager packageManager;

    /**
     * Package-private, so the module can only be created from within this package; the package
     * manager is looked up once and reused by every call.
     */
    InstalledAppListModule(ReactApplicationContext reactContext) {
        super(reactContext);
        packageManager = reactContext.getPackageManager();
    }

    @NonNull
    @NotNull
    @Override
    public String getName() {
        return "InstalledAppListModule";
    }

    @ReactMethod
    public void getInstalledAppList(Boolean showsystem, Promise promise) {
        try {
            WritableArray appList = new WritableNativeArray();
            // Which apps appear is subject to the platform's package visibility rules for this
            // app.
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                // When showsystem is true every entry is kept; otherwise an entry whose flags
                // include either the system bit or the updated-system bit is dropped, so a
                // preinstalled app that was later updated is still excluded.
                if (showsystem) {
                    WritableMap map = new WritableNativeMap();
                    map.putString("appName", packageManager.getApplicationLabel(packageInfo).toString());
                    map.putString("appBundle", packageInfo.packageName);
                    appList.pushMap(map);
                } else if ((packageInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) > 0) {
                    // system apps are skipped unless requested
                    continue;
                } else {
                    WritableMap map = new WritableNativeMap();
                    map.putString("appName", packageManager.getApplicationLabel(packageInfo).toString());
                    map.putString("appBundle", packageInfo.packageName);
                    appList.pushMap(map);
                }
            }
            promise.resolve(appList);
        } catch (Exception e) {
            promise.reject(e);
        }
    }
}
