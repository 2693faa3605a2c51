/*
 * Lets JavaScript switch the app's IntentRegistrationActivity component on or off at runtime
 * through the package manager, exposed to React Native under the module name ActivityAlias.
 */
package com.velvitra.onecard.ActivityAlias;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ActivityAliasModule extends ReactContextBaseJavaModule {

    public ActivityAliasModule(ReactApplicationContext context) {
        super(context);
    }

    @NonNull
    @Override
    public String getName() {
        return "ActivityAlias";
    }

    @ReactMethod
    public void setActivityAliasEnabled(Boolean isEnabled) {
        Context context = getReactApplicationContext();
        // The class name is built from the package name, so for a package p the component is
        // p.IntentRegistrationActivity inside package p.
        String componentName = context.getPackageName() + ".IntentRegistrationActivity";
        ComponentName component = new ComponentName(context.getPackageName(), componentName);
        PackageManager packageManager = getReactApplicationContext().getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component state changes; a null
        // isEnabled throws when it is unboxed for the ternary.
        packageManager.setComponentEnabledSetting(component,
                isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
