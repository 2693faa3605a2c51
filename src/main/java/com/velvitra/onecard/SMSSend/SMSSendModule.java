/*
 * Bridges React Native JavaScript to Android telephony so the app can check the default SIM's
 * state, list active subscriptions and send SMS text through SmsManager. The bridge methods return
 * their results through a Promise that resolves to a boolean or an array, and none of them calls
 * reject. Whether sending may go ahead depends on a permission string passed in by the caller. Any
 * value other than "granted" shows a dialog that can open this app's system settings page. All
 * dialogs are built on getCurrentActivity, so a call that shows one needs an activity in the
 * foreground.
 */
package com.velvitra.onecard.SMSSend;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SMSSendModule extends ReactContextBaseJavaModule {
    /**
     * SENT and DELIVERED are the actions of the broadcast PendingIntents that SmsManager fires
     * after a send from the SIM-selection dialog in sendDualSimSMSOption.
     */
    String SENT = "SMS_SENT";
    String DELIVERED = "SMS_DELIVERED";
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;
    private final ReactApplicationContext reactContext;
    String phoneNo;
    String smsMessage ;
    /**
     * Holds a React Callback for a single use. sendCallback(Boolean, Boolean, Boolean) invokes it
     * at most once and then sets it back to null.
     */
    private Callback callback = null;

    private WritableMap simDetailsMap;

    /**
     * Only writes the message, followed by the method number, to the debug log. It invokes no
     * callback.
     */
    private void sendCallback(Integer method, String message) {

        Log.d("sendCallback: ", message + method);

    }

    public void sendCallback(Boolean requestCode, Boolean isPermission, Boolean isPermissionGranted) {

        if (callback != null) {
            // The field is cleared right after the call because a React Native Callback may be
            // invoked only once. A second call does nothing until a callback is stored again.
            callback.invoke(requestCode, isPermission, isPermissionGranted);
            callback = null;
        }
    }


    /**
     * The context is kept so the module can reach the package manager and telephony service, and
     * can start settings activities from outside an activity.
     */
    public SMSSendModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
        this.simDetailsMap = Arguments.createMap();
    }


    /**
     * Resolves true only when the default SIM reports SIM_STATE_READY. Every other SIM state, a
     * device without telephony, a permission that is not granted, and any exception resolve false.
     */
    @ReactMethod
    private void checkIfSimPresent(String isPermission, Promise promise) {
        try {
            // A null isPermission throws NullPointerException here. The catch below turns that
            // into a false result. Matching ignores case, so "Granted" also passes.
            if (isPermission.equalsIgnoreCase("granted")) {

                PackageManager pm = reactContext.getPackageManager();
                if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    Log.d("11", "smsSend: can send sms");

                    TelephonyManager manager = (TelephonyManager) reactContext.getSystemService(Context.TELEPHONY_SERVICE);
                    // The phone count is only logged. The switch reads the state of the default
                    // SIM alone.
                    int phones = manager.getPhoneCount();
                    Log.d("checkIfSimPresent: ", String.valueOf(phones));
                    int simState = manager.getSimState();
                    switch (simState) {
                        // An absent SIM resolves false with no alert. smsSend shows "No SIM card
                        // detected" for the same state.
                        case TelephonyManager.SIM_STATE_ABSENT:
                            promise.resolve(false);
                            break;
                        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                            Log.d("smsSend: ", "SIM_STATE_PIN_REQUIRED");
                            showAlertMessageforSim("SIM card PIN required");
                            promise.resolve(false);
                            break;
                        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                            Log.d("smsSend: ", "SIM_STATE_PUK_REQUIRED");
                            showAlertMessageforSim("SIM card PUK required");
                            promise.resolve(false);
                            break;
                        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                            Log.d("smsSend: ", "SIM_STATE_NETWORK_LOCKED");
                            showAlertMessageforSim("SIM card network locked");
                            promise.resolve(false);
                            break;
                        case TelephonyManager.SIM_STATE_READY:
                            Log.d("smsSend: ", "SIM_STATE_READY");
                            promise.resolve(true);
                            break;
                        case TelephonyManager.SIM_STATE_UNKNOWN:
                            Log.d("smsSend: ", "SIM_STATE_UNKNOWN");
                            showAlertMessageforSim("SIM Card state unknown");
                            promise.resolve(false);
                            break;
                        // Any state constant not handled above ends here: it shows a generic alert
                        // and resolves false.
                        default:
                            showAlertMessageforSim("Something went wrong while detecting SIM card. Please check SIM card status!");
                            promise.resolve(false);
                    }

                } else {
                    promise.resolve(false);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
                builder.setMessage("We need SMS permission to send message from your phone to verify and secure your device.")
                        .setTitle("SMS Permission Needed");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Grant Permission", (dialog, id) -> {
                            // FLAG_ACTIVITY_NEW_TASK is set because the start goes through the
                            // React context rather than through an activity.
                            Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getCurrentActivity().getPackageName()));
                            myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                            myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            reactContext.startActivity(myAppSettings);

                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Uri.fromParts("package", name, null) produces the same package URI
                            // as the parse above, so both intents open the same app-details
                            // screen.
                            Uri uri = Uri.fromParts("package", getCurrentActivity().getPackageName(), null);
                            intent.setData(uri);
                            reactContext.startActivity(intent);
                        }
                );

                builder.setNegativeButton(
                        "No", (dialog, id) -> dialog.cancel());

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Resolves false straight away, before the user answers. Choosing "Grant
                // Permission" only opens settings and does not run the check again.
                promise.resolve(false);
            }
        } catch (Exception exception) {
            promise.resolve(false);
            exception.printStackTrace();
        }
    }

    /**
     * Resolves the IDs of the active subscriptions as strings, in the order SubscriptionManager
     * lists them. For example, two SIMs with IDs 1 and 2 give ["1","2"], and no active SIM gives
     * an empty array.
     */
    @ReactMethod
    public void checkSimStatus(Promise promise) {
        Log.d("checkSimStatus called", "checkSimStatus called");
        WritableArray simCardList = Arguments.createArray();

        SubscriptionManager subsManager = SubscriptionManager.from(getReactApplicationContext());
        List<SubscriptionInfo> subsInfoList = subsManager.getActiveSubscriptionInfoList();
        // The list is null when no SIM is active.
        if (subsInfoList == null) subsInfoList = new ArrayList<>();
        for (SubscriptionInfo subscriptionInfo : subsInfoList) {
            Log.d("Here subscription Info", subscriptionInfo.toString());
            // Get subscription ID
            int id = subscriptionInfo.getSubscriptionId();
            Log.d("simCardList id is", String.valueOf(id));

            // IDs are pushed as strings, not numbers, so JavaScript receives "1" rather than 1.
            simCardList.pushString(String.valueOf(id));
            Log.d("simCardList array is", simCardList.toString());

        }
        Log.d("simCardList array is", simCardList.toString());
        promise.resolve(simCardList);
    }


    //Native module name
    @Override
    public String getName() {
        return "SMSSend";
    }

    /**
     * Resolves one map per active subscription, holding the carrier name and the slot index, in
     * list order. An empty array means no subscription is active.
     */
    @ReactMethod
    public void getSims(Promise promise) {
        WritableArray arr = Arguments.createArray();
        SubscriptionManager subsManager = SubscriptionManager.from(getReactApplicationContext());
        List<SubscriptionInfo> subsInfoList = subsManager.getActiveSubscriptionInfoList();
        // The list is null when no SIM is active.
        if (subsInfoList == null) subsInfoList = new ArrayList<>();
        for (SubscriptionInfo subscriptionInfo : subsInfoList) {
            // Get all sim information
            Log.d("Here subscription Info", subscriptionInfo.toString());
            String carrierName = subscriptionInfo.getCarrierName().toString();
            // Get slot
            WritableMap map = Arguments.createMap();

            // This is the physical slot index, not the subscription ID that checkSimStatus
            // returns. The two values can differ for the same SIM.
            int slot = subscriptionInfo.getSimSlotIndex();
            map.putString("carrier", carrierName);
            map.putInt("slot", slot);

            arr.pushMap(map);
        }
        Log.d("array is", arr.toString());

        promise.resolve(arr);
    }

    public void onActivityResult() {

    }

    /**
     * Sends message to phoneNo. If isPermission is not exactly "granted", it shows a settings
     * dialog and returns without sending. Otherwise it sends directly when at most one
     * subscription is active, or asks which SIM to use when there are more. promiseCB resolves
     * true once the text is handed to SmsManager, and false when nothing is sent.
     */
    @ReactMethod
    public void sendDualSimSMSOption(final String requestCode, final String phoneNo, String message, final String isPermission, final ReadableMap options, Promise promiseCB) {

        // Objects.equals treats a null isPermission as not granted instead of throwing. Unlike
        // checkIfSimPresent, the match here is case-sensitive.
        if (!Objects.equals(isPermission, "granted")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
            builder.setMessage("We need SMS permission to send message from your phone to verify and secure your device.")
                    .setTitle("SMS Permission Needed");
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "Grant Permission", (dialog, id) -> {
                        Activity activity = getCurrentActivity();
                        // When no activity is current, this throws inside the click handler and
                        // the settings screen is not opened.
                        Objects.requireNonNull(activity);
                        Uri uri = Uri.parse("package:" + activity.getPackageName());
                        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the
                        // back stack and out of the recent-apps list.
                        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        reactContext.startActivity(myAppSettings);
                    }
            );

            builder.create().show();
            // Resolves before the user answers the dialog. The message is not sent on this path.
            promiseCB.resolve(false);
            return;
        }
        // handle sent and delivered action at run time for multi sim
        ReactApplicationContext context = getReactApplicationContext();

        // Both PendingIntents use request code 0 and differ only in their action, so they remain
        // separate broadcasts. Only the dialog sends attach them; the single-SIM path passes null.
        final PendingIntent pendingSentIntent = PendingIntent.getBroadcast(context, 0, new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);
        final PendingIntent pendingDeliveredIntent = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);

        SubscriptionManager localSubscriptionManager;
        List<SubscriptionInfo> subscripInformationList;
        int[] subscripInformationArray;
        localSubscriptionManager = SubscriptionManager.from(getReactApplicationContext());
        final List<Integer> sims = new ArrayList<>();
        final List<String> simStringNames = new ArrayList<>();
        final List<String> slotID = new ArrayList<>();

        // READ_PHONE_STATE is needed for the subscription queries below. Without it the call
        // resolves false, sends nothing and shows no dialog.
        if (ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d("sendDualSimSMSOption: ", "Indide permissions");
            promiseCB.resolve(false);
            return;
        }
        Log.d("sendDualSimSMSOption: ", "count of sim ---> " + localSubscriptionManager.getActiveSubscriptionInfoCount());

        // With zero or one active subscription, the text goes through the default SmsManager with
        // no sent or delivery intents and the promise resolves true at once. With zero
        // subscriptions the send is still attempted.
        if (localSubscriptionManager.getActiveSubscriptionInfoCount() <= 1) {
            Log.d("sendDualSimSMSOption: ", "else block");
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNo, null, message, null, null);
            promiseCB.resolve(true);
            return;
        }
        subscripInformationList = localSubscriptionManager.getActiveSubscriptionInfoList();
        int simCount = subscripInformationList.size();
        // One label slot per subscription, filled in the order of the first list.
        final String[] simDetailsString = new String[simCount];
        int i = 0;
        for (SubscriptionInfo subscriptionInfo : subscripInformationList) {
            Log.d("SIM", "22 api level..got dual sim: ");
            // i is incremented before use, so i - 1 is the index of the current subscription.
            i++;
            String simOperatorName = subscriptionInfo.getCarrierName().toString().trim();
            String simSlotName = subscriptionInfo.getDisplayName().toString().trim();
            Log.d("sendDualSimSMSOption: ", "dispayName" + simSlotName);
            String sId = subscriptionInfo.getIccId().toString().trim();

            // The carrier name is preferred. If it trims to length 0, for example when it is only
            // spaces, the display name is stored instead.
            if (simOperatorName != null && simOperatorName.length() > 0) {
                simDetailsString[i - 1] = simOperatorName;
                Log.d("SIM", "SIM.getCarrierName:" + simDetailsString[i - 1]);

            } else {
                simDetailsString[i - 1] = simSlotName;
                Log.d("SIM", "SIM.SimDisplayName:" + simDetailsString[i - 1]);

            }
        }

        // The list is fetched a second time. The button labels come from simStringNames, built
        // from the first list, while the click handlers index this list and sims. Both lists must
        // come back in the same order for a label to match the SIM that sends.
        List<SubscriptionInfo> subsInfoList = SubscriptionManager.from(getReactApplicationContext()).getActiveSubscriptionInfoList();
        // The array is sized to the larger of the two counts. This keeps both the fill loop
        // (bounded by the second list) and the label loop (bounded by simCount) inside its bounds.
        subscripInformationArray = new int[Math.max(simCount, subsInfoList.size())];
        for (int s = 0; s < subsInfoList.size(); s++) {

            Log.d("SIM", "DUal SIm:subscripInformationList:" + subsInfoList.get(s));
            Log.d("SIM", "DUal SIm:getSubscriptionId:" + subsInfoList.get(s).getSubscriptionId());
            subscripInformationArray[s] = subsInfoList.get(s).getSubscriptionId();
            // sims holds subscription IDs and slotID holds ICCIDs, both in the order of the second
            // list. The click handlers index these, not the first list.
            sims.add(subsInfoList.get(s).getSubscriptionId());
            slotID.add(subsInfoList.get(s).getIccId());
        }

        for (int r = 0; r < simCount; r++) {
            Log.d("SIM", "DUal SIm:arrayOfStringData:" + simDetailsString[r]);
            Log.d("SIM", "DUal SIm:subscripInformationArray:" + subscripInformationArray[r]);
            // A label that is still empty after both fallbacks becomes "Sim N", numbered from 1.
            // For example, an empty name at index 1 yields "Sim 2".
            if (simDetailsString[r] != null && simDetailsString[r].length() > 0) {
                simStringNames.add(simDetailsString[r]);
            } else {
                simStringNames.add("Sim " + (r + 1));
            }
        }

            /* Ask the user to select sim dialog */
        Log.d("sendDualSimSMSOption: ", "dialog box to appear");
        // The body of the dialog is the message text. Only two buttons exist, so only the first
        // two subscriptions can be chosen. Because the dialog can't be cancelled, the promise
        // stays pending until one of the buttons is tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setMessage(message)
                .setTitle("Select SIM card to send SMS");
        builder.setCancelable(false);
        // The positive button sends through the subscription at index 0 of the second list. Its
        // label is simStringNames.get(0).
        builder.setPositiveButton(
                simStringNames.get(0), (dialog, id) -> {

                    Log.d("sendDualSimSMSOption: ", "positive" + subsInfoList.get(0).getSubscriptionId());
                    Log.d("sendDualSimSMSOption: ", phoneNo);
                    SmsManager.getSmsManagerForSubscriptionId(subsInfoList.get(0).getSubscriptionId()).sendTextMessage(phoneNo, null, message, pendingSentIntent, pendingDeliveredIntent);
                    promiseCB.resolve(true);
                }
        );

        builder.setNegativeButton(
                simStringNames.get(1), (dialog, id) -> {
                    Log.d("sendDualSimSMSOption: ", "negative");
                    SmsManager.getSmsManagerForSubscriptionId(sims.get(1)).sendTextMessage(phoneNo, null, message, pendingSentIntent, pendingDeliveredIntent);
                    // The promise resolves in the click handler, after the method has already
                    // returned. true means the text was handed to SmsManager, not that it was
                    // delivered.
                    promiseCB.resolve(true);
                }
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return;
    }


    /**
     * Shows a non-cancelable dialog titled "SIM card issue" with the given text. It is built on
     * the current activity, and its OK button closes it.
     */
    public void showAlertMessageforSim(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setMessage(message)
                .setTitle("SIM card issue");
        builder.setCancelable(false);
        // A null listener still lets the OK button close the dialog. Nothing else runs when it is
        // pressed.
        builder.setPositiveButton("OK", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * With isPermission exactly "granted" it sends the text through the default SmsManager and
     * resolves true. Otherwise nothing is sent and it resolves false: "granted" in another case
     * stores the number and message and checks the default SIM's state, showing an alert for
     * ABSENT, PIN, PUK, network-locked and unknown states; any other value asks for the permission.
     */
    @ReactMethod
    public void smsSend(String requestCode, String phoneNo, String message, String isPermission, Promise promiseCB) {

        // Only the exact lowercase value sends. This branch returns before the fields are written,
        // so a send leaves phoneNo and smsMessage unchanged.
        if ("granted".equals(isPermission)) {
            SmsManager smsManager = SmsManager.getDefault();

            // No sent or delivery intents are passed, so neither outcome is reported back. true
            // only means the text was handed over.
            smsManager.sendTextMessage(phoneNo, null, message, null, null);
            promiseCB.resolve(true);
            return;
        }
        this.phoneNo = phoneNo;
        this.smsMessage = message;
        Log.d("11", "smsSend: called with params" + String.valueOf(phoneNo));
        // Reached only for case variants such as "Granted", because the exact value has already
        // returned above. A null isPermission throws NullPointerException here, before the promise
        // is resolved.
        if (isPermission.equalsIgnoreCase("granted")) {
            Log.d("22", "smsSend: inside granted");
            PackageManager pm = reactContext.getPackageManager();
            // Without telephony, no alert is shown and the call falls through to resolve false.
            if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                Log.d("11", "smsSend: can send sms");

                TelephonyManager manager = (TelephonyManager) reactContext.getSystemService(Context.TELEPHONY_SERVICE);
                int simState = manager.getSimState();
                // There is no default branch, so any state not listed here shows nothing.
                switch (simState) {
                    case TelephonyManager.SIM_STATE_ABSENT:
                        Log.d("smsSend: ", "SIM_STATE_ABSENT");
                        showAlertMessageforSim("No SIM card detected");
                        break;
                    case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                        Log.d("smsSend: ", "SIM_STATE_PIN_REQUIRED");
                        showAlertMessageforSim("SIM card PIN required");
                        break;
                    case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                        Log.d("smsSend: ", "SIM_STATE_PUK_REQUIRED");
                        showAlertMessageforSim("SIM card PUK required");
                        break;
                    case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                        Log.d("smsSend: ", "SIM_STATE_NETWORK_LOCKED");
                        showAlertMessageforSim("SIM card network locked");
                        break;
                    case TelephonyManager.SIM_STATE_READY:
                        Log.d("smsSend: ", "SIM_STATE_READY");
                        // A ready SIM shows no alert, but this path still sends nothing; the
                        // promise resolves false below.
                        break;
                    case TelephonyManager.SIM_STATE_UNKNOWN:
                        Log.d("smsSend: ", "SIM_STATE_UNKNOWN");
                        showAlertMessageforSim("SIM Card state unknown");
                        break;
                }

            }
        } else {
            Log.d("33", "smsSend: inside denied");

            AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
            builder.setMessage("We need SMS permission to send message from your phone to verify and secure your device.")
                    .setTitle("SMS Permission Needed");
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "Grant Permission", (dialog, id) -> {
                        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getCurrentActivity().getPackageName()));
                        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        reactContext.startActivity(myAppSettings);

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getCurrentActivity().getPackageName(), null);
                        intent.setData(uri);
                        reactContext.startActivity(intent);
                    }
            );

            builder.setNegativeButton(
                    "No", (dialog, id) -> dialog.cancel());

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        // Every path except the exact "granted" send reaches this line, including right after the
        // permission dialog is shown.
        promiseCB.resolve(false);
    }
}
