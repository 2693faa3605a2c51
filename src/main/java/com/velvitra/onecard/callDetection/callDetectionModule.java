/*
 * Reports phone call state to JavaScript as "CallDetect" device events by watching the audio mode.
 * On Android 12 (API 31) and later, the constructor registers a mode-change listener. The listener
 * maps audio modes to "Call_Connected" or "Call_Disconnected" and passes them through sendEvent,
 * which drops them when no JS instance is active. The listener fires only on changes, so
 * JavaScript calls checkAndSendInitialCallStatus at load to learn of a call already in progress.
 */
package com.velvitra.onecard.callDetection;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.concurrent.Executor;

public class callDetectionModule extends ReactContextBaseJavaModule {
    private static final String NAME = "CallDetect";
    private final ReactApplicationContext reactContext;
    /**
     * The AudioManager modes that the events report.
     */
    private final int Call_Disconnected = AudioManager.MODE_NORMAL;
    /**
     * These fields are final with constant initializers, so Java treats them as constants and the
     * switch below can use them as case labels.
     */
    private final int Call_Connected = AudioManager.MODE_IN_CALL;
    private final int Different_Call_Connected = AudioManager.MODE_IN_COMMUNICATION;
    private AudioManager audioManager;
    private AudioManager.OnModeChangedListener audioListener;

    public callDetectionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

        audioManager = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);

        // Below API 31 no listener is registered, so only checkAndSendInitialCallStatus can report
        // a call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // Mode-change callbacks are delivered on the main thread through this executor.
            Executor executor = ContextCompat.getMainExecutor(reactContext);
            audioListener = new AudioManager.OnModeChangedListener() {
                @Override
                public void onModeChanged(int mode) {
                    Log.d("audioListener ---", Integer.toString(mode));

                    if (reactContext == null) {
                        return;
                    }

                    if (!reactContext.hasActiveCatalystInstance()) {
                        return;
                    }

                    // Any other mode, such as MODE_RINGTONE, sends nothing.
                    switch (mode){
                        case Call_Disconnected :
                            Log.d("audioListener ---", "Call Disconnect");
                            sendEvent(reactContext, "CallDetect", "Call_Disconnected");
                            break;
                        case Call_Connected :
                        // MODE_IN_COMMUNICATION, the mode for VoIP and audio or video chat, is
                        // reported the same as a regular call.
                        case Different_Call_Connected :
                            Log.d("audioListener ---", "Call Connect");
                            sendEvent(reactContext, "CallDetect", "Call_Connected");
                            break;
                    }
                }
            };

            audioManager.addOnModeChangedListener(executor, audioListener);
        }
    }

    @Override
    @NonNull
    public String getName() {
        return NAME;
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           String callback) {
        if (reactContext == null) {
            return;
        }

        // The event is dropped, not queued, when the bridge has no active JS instance.
        if (!reactContext.hasActiveCatalystInstance()) {
            return;
        }

        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, callback);

    }


    @ReactMethod
    public void checkAndSendInitialCallStatus() {
        // the below code is to check the call status when the app is initially loaded

        if(audioManager.getMode() == Call_Connected || audioManager.getMode() == Different_Call_Connected){
            Log.d("audioListener ---", "Initial Call Connect");
            sendEvent(reactContext, "CallDetect", "Call_Already_Connected");
        }
    }

}
