/*
 * Lets JavaScript start the card-clearing background service with an expiry string. removeCardData
 * puts the expiry into the intent extras under "exp", which the service reads. It first calls
 * isMyServiceRunning so that no start is sent while the service is already up. The stored context
 * serves both the system-service lookup and startService.
 */
package com.velvitra.onecard.backgroundProcess;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class BackgroundProcessModule extends ReactContextBaseJavaModule {
    private Context mContext;

    public BackgroundProcessModule(Context context){
        super();
        this.mContext = context;
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) this.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE lifts the cap on how many running services are returned, so a short
        // list cannot hide the match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("Service status", "Running");
                return true;
            }
        }
        Log.i ("Service status", "Not running");
        return false;
    }

    @androidx.annotation.NonNull
    @Override
    public String getName() {
        return "BackgroundProcess";
    }

    @ReactMethod
    public void removeCardData(String expiry, Integer integer) {
        Intent intent = new Intent(this.mContext, BackgroundProcessService.class);
        Bundle bundle = new Bundle();
        bundle.putString("exp", expiry);
        intent.putExtras(bundle);
        // While the service runs, a second call starts nothing, so its expiry is not delivered.
        if(!isMyServiceRunning(BackgroundProcessService.class)){
            this.mContext.startService(intent);
        }
    }

}
