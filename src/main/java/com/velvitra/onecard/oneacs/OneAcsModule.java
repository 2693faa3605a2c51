/*
 * Receives a payment-authentication push payload from JavaScript and starts the native flow for
 * it. startService first extracts the transaction id, which also records it for later
 * notifications, rebuilds the payload as a RemoteMessage and remembers the base URL. It then
 * checks the overlay permission to choose between launching the auth screen and posting a
 * notification asking the user to grant that permission. Analytics status events mark which path
 * was taken.
 */
package com.velvitra.onecard.oneacs;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class OneAcsModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "OneAcsModule";
    /**
     * Static, so the context from the most recently built instance is shared by all instances.
     */
    private static ReactApplicationContext reactContext;
    private FirebaseAnalytics analytics;
    /**
     * The two type strings double as the intent action and as a boolean extra key on the intent
     * that opens the auth screen.
     */
    private String START_AUTH = "START_AUTH";
    private String OVERLAY = "OVERLAY";
    private String acsTransactionId = null;
    private String baseUrl;
    private RemoteMessage remoteMessage;


    OneAcsModule(ReactApplicationContext context) {
        super(context);

        reactContext = context;
    }


    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }


    @ReactMethod
    public void startService(ReadableMap data, String url) {

        // This call must come before any notification is shown, since it stores the id that the
        // notification analytics read.
        acsTransactionId = OneAcsUtils.parseAcsTransactionId(data);
        remoteMessage = OneAcsUtils.buildRemoteMessage(data);
        baseUrl = url;

        OneAcsUtils.logModalReceived(OneAcsUtils.OneAcsEvent.Native_Modal_Recieved, data, reactContext);

        Map permissionStatus = OneAcsUtils.getPermissionStatus(reactContext);
        // Both keys are always put into the returned map, so unboxing them here does not meet a
        // null.
        Boolean isPermissionRequired = (Boolean) permissionStatus.get("isPermissionRequired");
        Boolean isPermissionGiven = (Boolean) permissionStatus.get("permission");
        System.out.println(isPermissionGiven + " " + isPermissionRequired);

        if (isPermissionRequired) {
            if (isPermissionGiven) {
                Bundle bundle = new Bundle();
                bundle.putString("acsTransactionId", acsTransactionId);
                OneAcsUtils.sendAnalyticsStatus("OVERLAY_PERMISSION_PRESENT", bundle, reactContext);

                OneAcsUtils.launchAuthFlow(reactContext, remoteMessage, baseUrl, START_AUTH);

            } else {
                OneAcsUtils.showNotification(reactContext, "\ud83d\udea8Swipe to Pay Permission Denied",
                        "Tap Here to allow Swipe to Pay Authentication", OVERLAY, remoteMessage, baseUrl);
                OneAcsUtils.logModalReceived(OneAcsUtils.OneAcsEvent.PERMISSION_DECLINED, data, reactContext);

                Bundle bundle = new Bundle();
                bundle.putString("acsTransactionId", acsTransactionId);

                OneAcsUtils.sendAnalyticsStatus("OVERLAY_PERMISSION_DENIED", bundle, reactContext);

            }
        } else {
            OneAcsUtils.launchAuthFlow(reactContext, remoteMessage, baseUrl, START_AUTH);

        }
    }
}
