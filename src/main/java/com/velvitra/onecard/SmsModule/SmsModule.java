/*
 * Exposes SIM and SMS operations to React Native JavaScript under the name SmsModule.
 * checkIfSimPresent defers to SimPresenceChecker, and getSimCardDetails describes the active
 * subscriptions. sendDirectSms opens the default SMS app with a prefilled message, while
 * sendSmsThroughSim sends directly from a chosen subscription. When either sending method fails,
 * it logs a Firebase Analytics "Error" event holding the file name, the method name and a
 * shortened error message.
 */
package com.velvitra.onecard.SmsModule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class SmsModule extends ReactContextBaseJavaModule {

  String phoneNo;
  String smsMessage;
  public static final String SMS_SENT = "SMS_SENT";
  public static final String SMS_DELIVERED = "SMS_DELIVERED";
  /**
   * Field initializers run after super(reactContext), so the context this reads has already been
   * stored.
   */
  private FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getReactApplicationContext());

  private final ReactApplicationContext reactContext;

  public SmsModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  /**
   * Always resolves with a boolean and never rejects, so JavaScript needs no error branch here.
   */
  @ReactMethod
  public void checkIfSimPresent(Promise promise) {
    if (SimPresenceChecker.isSimPresent(getReactApplicationContext())) {
      promise.resolve(true);
    } else {
      promise.resolve(false);
    }
  }

  @NonNull
  @Override
  public String getName() {
    return "SmsModule";
  }

  /**
   * Resolves with a map keyed by "sim" plus the slot index, such as sim0 and sim1, each holding
   * carrierName, subscriptionId and iccId. It rejects with CONTEXT_NULL, PERMISSION_DENIED or
   * NATIVE_ERROR.
   */
  @ReactMethod
  public void getSimCardDetails(Promise promise) {
    try {
      WritableMap simCardDetails = new WritableNativeMap();
      ReactApplicationContext context = getReactApplicationContext();

      if (context == null) {
        promise.reject("CONTEXT_NULL", "React Application Context is null.");
        return;
      }

      SubscriptionManager subscriptionManager = SubscriptionManager.from(context);

      List<Integer> listOfActiveSim = new ArrayList<>();
      List<String> simCarriers = new ArrayList<>();

      // getActiveSubscriptionInfoList requires READ_PHONE_STATE, so the promise is rejected before
      // that call rather than letting it throw.
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
              != PackageManager.PERMISSION_GRANTED) {
        promise.reject("PERMISSION_DENIED", "Missing READ_PHONE_STATE permission.");
        return;
      }

      @SuppressLint("MissingPermission")
      List<SubscriptionInfo> activeSubscriptionList = subscriptionManager.getActiveSubscriptionInfoList();
      List<String> iccIds = new ArrayList<>();

      // No active subscriptions is not an error: JavaScript gets an empty map.
      if (activeSubscriptionList == null || activeSubscriptionList.isEmpty()) {
        promise.resolve(simCardDetails);
        return;
      }

      // The array holds one name per position in the subscription list, and the second loop reads
      // it back by that same position j.
      String[] networkOperatorNames = new String[activeSubscriptionList.size()];
      int i = 0;

      for (SubscriptionInfo subscriptionInfo : activeSubscriptionList) {
        listOfActiveSim.add(subscriptionInfo.getSubscriptionId());
        iccIds.add(subscriptionInfo.getIccId());
        String carrierName = subscriptionInfo.getCarrierName() != null
                ? subscriptionInfo.getCarrierName().toString().trim()
                : "";
        if (!carrierName.isEmpty()) {
          networkOperatorNames[i] = carrierName;
        } else {
          // Blank or missing carrier names fall back to a 1-based label, so an unnamed second
          // subscription becomes "Sim 2".
          networkOperatorNames[i] = "Sim " + (i + 1);
        }
        simCarriers.add(networkOperatorNames[i]);
        i++;
      }

      for (int j = 0; j < activeSubscriptionList.size(); j++) {
        SubscriptionInfo subscriptionInfo = activeSubscriptionList.get(j);
        WritableMap simInfoMap = new WritableNativeMap();
        simInfoMap.putString("carrierName", networkOperatorNames[j]);
        simInfoMap.putInt("subscriptionId", subscriptionInfo.getSubscriptionId());
        int simSlotIndex = subscriptionInfo.getSimSlotIndex();
        String iccId = subscriptionInfo.getIccId();
        simInfoMap.putString("iccId", iccId);
        // Keys come from the slot index rather than the list position, so a later subscription
        // reporting the same slot replaces the earlier entry.
        simCardDetails.putMap("sim" + simSlotIndex, simInfoMap);
      }

      promise.resolve(simCardDetails);
    } catch (Exception e) {
      promise.reject("NATIVE_ERROR", e.getMessage());
    }

  }

  public void handleSmsStatus(int resultCode) {
    getCurrentActivity();
  }

  /**
   * Leaves the actual sending to the user in the SMS app and returns nothing to JavaScript, so
   * failures show up only in analytics.
   */
  @ReactMethod
  public void sendDirectSms(String simNumber, String recipientPhoneNumber, String message) {
    try {
      // Create an intent to launch the default SMS application
      Intent smsIntent = new Intent(Intent.ACTION_VIEW);

      // Set the data URI containing the recipient's phone number
      smsIntent.setData(Uri.parse("smsto:" + recipientPhoneNumber));

      // Add the message body
      smsIntent.putExtra("sms_body", message);

      // Ask the SMS app to close once the message is sent
      smsIntent.putExtra("exit_on_sent", true);

      // Start the SMS app in a new task
      smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // If there is no current activity, this throws, and the catch below logs the error instead
      // of passing it to JavaScript.
      getCurrentActivity().startActivityForResult(smsIntent, 101);
    } catch (Exception e) {
      Bundle bundle = new Bundle();
      bundle.putString("fileName", "SmsModule");
      bundle.putString("methodName", "sendDirectSms");
      String error = e.getMessage().trim();
      // Keeps at most the first 90 characters, so a 120-character message is cut to 90 and a
      // 40-character one is kept whole.
      bundle.putString("error", error.substring(0, Math.min(90, error.length())));

      analytics.logEvent("Error", bundle);
      e.printStackTrace();
    }
  }


  /**
   * Sends straight from subscription subId without opening any app. No sent or delivery intents
   * are passed, so the toast and the resolved promise only confirm the hand-off to SmsManager; a
   * failed hand-off rejects with NATIVE_ERROR.
   */
  @ReactMethod
  public void sendSmsThroughSim(String simNumber, String recipientPhoneNumber, String message, int subId, Promise promise) {
    try {
      // subId is expected to be a subscriptionId like those getSimCardDetails returns.
      SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
      smsManager.sendTextMessage(recipientPhoneNumber, null, message, null, null);
      promise.resolve(true);

      // React methods are not called on the UI thread, so the toast is posted to it.
      getCurrentActivity().runOnUiThread(() -> {
        Toast.makeText(getCurrentActivity(), "We've sent a verification message from your phone number!", Toast.LENGTH_LONG).show();
      });

    } catch (Exception e) {
      Bundle bundle = new Bundle();
      bundle.putString("fileName", "SmsModule");
      bundle.putString("methodName", "sendSmsThroughSim");
      String error = e.getMessage().trim();
      bundle.putString("error", error.substring(0, Math.min(90, error.length())));

      analytics.logEvent("Error", bundle);
      promise.reject("NATIVE_ERROR", e.getMessage());
      e.printStackTrace();
    }
  }
}
