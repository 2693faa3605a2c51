/*
 * Static helpers behind the payment-authentication flow: they turn the JavaScript payload into a
 * RemoteMessage and a transaction id, check the overlay permission and screen state, and show a
 * high-priority notification, also opening the auth activity directly when the screen is on. The
 * notification and the directly started activity use intents built by createNotificationIntent, so
 * both carry the same URL, type and message. The only shared state is the last parsed transaction
 * id, set by parseAcsTransactionId and read by showNotification for its analytics, so parsing must
 * happen first.
 */
package com.velvitra.onecard.oneacs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.taluttasgiran.rnsecurestorage.RNSecureStorage;
import com.velvitra.onecard.R;

import securestorage.SecureStorage;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OneAcsUtils {

    enum OneAcsEvent {
        Native_Modal_Recieved,
        PERMISSION_DECLINED,
        STATUS
    }

    /**
     * Set by each successful parseAcsTransactionId and read by showNotification; it keeps its
     * previous value when a payload yields no id, and is null until the first success.
     */
    private static String lastTransactionId;

    public static void logDebug(String message) {
        Log.d("OneAcsUtils", message);
    }


    /**
     * For the modal-received event, parses the "transactionData" JSON string in the payload's
     * "data" map into a bundle whose amount joins currency and amount with a space, for example
     * "USD" and "12.50" giving "USD 12.50". The bundle is printed; parse or missing-key failures
     * are printed and swallowed so the caller carries on. Other events do nothing beyond getting
     * the analytics instance.
     */
    public static void logModalReceived(OneAcsEvent event, ReadableMap data, Context context) {
        FirebaseAnalytics.getInstance(context);


        if (event == OneAcsEvent.Native_Modal_Recieved) {
            try {
                Bundle bundle = new Bundle();
                JSONObject jsonObject = new JSONObject(data.getMap("data").getString("transactionData"));
                bundle.putString("merchantName", jsonObject.getString("merchantName"));
                bundle.putString("amount", jsonObject.getString("currency") + " " + jsonObject.getString("amount"));
                bundle.putString("module", "OneAcsModule");
                System.out.println(bundle);
            } catch (Exception e) {
                System.out.println(e);
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds statusKey and statusValue to the caller's bundle, so the bundle passed in is changed,
     * and logs it under the STATUS event; for example "OVERLAY_PERMISSION_DENIED" with an
     * acsTransactionId entry yields one event carrying all three keys.
     */
    public static void sendAnalyticsStatus(String status, Bundle bundle, Context mContext) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(mContext);
        bundle.putString("statusKey", "SWIPE_TO_PAY");
        bundle.putString("statusValue", status);
        analytics.logEvent("STATUS", bundle);
    }

    /**
     * Takes an ISO 4217 code; an unknown code makes Currency.getInstance throw
     * IllegalArgumentException, and the symbol returned depends on the default locale.
     */
    public static String getCurrencySymbol(String currencyCode) {
        Currency currency = Currency.getInstance(currencyCode);
        return currency.getSymbol();
    }


    /**
     * Returns the value from the newer secure storage when it holds itemName, else from the older
     * one, or null when neither has it; the newer store wins when both hold the name.
     */
    public static String readSecureValue(Context mContext, String itemName) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String result = null;
        SecureStorage newImplementation = new SecureStorage();
        if (newImplementation.exists(mContext, itemName)) {
            result = newImplementation.getItem(mContext, itemName);
        } else {
            // fall back to the older secure storage implementation
            RNSecureStorage oldImplementation = new RNSecureStorage();
            if (oldImplementation.exists(mContext, itemName)) {
                result = oldImplementation.getItem(mContext, itemName);
            }
        }
        return result;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a fresh unattached view stands in so there is still a view to take
        // a window token from.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Intent createNotificationIntent(ReactApplicationContext context, RemoteMessage remoteMessage, String baseUrl, String notificationType) {
        // NEW_TASK is needed because the activity is started from an application context rather
        // than an activity, and REORDER_TO_FRONT brings a running instance forward instead of
        // stacking another.
        Intent intent = new Intent(context, OneAcsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the type as the action makes pending intents for different types distinct, since
        // extras are not compared when the system matches intents.
        intent.setAction(notificationType);
        intent.putExtra("URL", baseUrl);
        intent.putExtra(notificationType, true);
        intent.putExtra("NOTIFICATION_DATA", remoteMessage);
        return intent;
    }

    /**
     * Reports to analytics whether notifications are enabled, under the last parsed transaction
     * id, then ensures the high-priority channel exists and posts a notification that opens the
     * auth activity through a back stack built from the parents declared for it.
     */
    public static void showNotification(ReactApplicationContext reactContext, String title, String message, String notificationType, RemoteMessage remoteMessage, String baseUrl) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(reactContext);
        boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();
        Bundle extra = new Bundle();
        extra.putString("acsTransactionId", lastTransactionId);
        Log.d("acsTransactionId", String.valueOf(lastTransactionId));

        if (areNotificationsEnabled) {
            OneAcsUtils.sendAnalyticsStatus("NOTIFICATION_RECEIVED_DISPLAYED", extra, reactContext);
        } else {
            OneAcsUtils.sendAnalyticsStatus("NOTIFICATION_RECEIVED_NOT_DISPLAYED", extra, reactContext);
        }

        String CHANNEL_ID = "Important";
        CharSequence name = "High Priority Alerts";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.setLightColor(Color.RED);
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager mNotificationManager = reactContext.getSystemService(NotificationManager.class);
        mNotificationManager.createNotificationChannel(mChannel);
        Intent notificationIntent = createNotificationIntent(reactContext, remoteMessage, baseUrl, notificationType);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(reactContext);
        stackBuilder.addNextIntentWithParentStack(notificationIntent);

        PendingIntent resultPendingIntent;
        // A fixed request code with FLAG_UPDATE_CURRENT makes each call reuse the same pending
        // intent and overwrite its extras with the latest message and URL; FLAG_IMMUTABLE keeps
        // other apps from filling in the intent.
        resultPendingIntent = stackBuilder.getPendingIntent(1023, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(reactContext, CHANNEL_ID)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setColor(reactContext.getResources().getColor(R.color.notification_color))
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.notification_icon))
                .setAutoCancel(true);

        // A fixed id means a new notification replaces one still showing rather than adding a
        // second.
        notificationManager.notify(101101, builder.build());
    }


    /**
     * Returns a map whose customOs is true when the lower-cased manufacturer matches an entry of a
     * fixed list, and whose second flag is true only for the first entry and only when the
     * lower-cased model does not contain "mi a"; the last listed name and any unlisted maker leave
     * both false.
     */
    public static Map getOemCustomFlags() {
        Boolean customOs = false;
        Boolean xiaomiCustom = false;
        String manufacturer = Build.MANUFACTURER.toLowerCase();

        if ("xiaomi".equals(manufacturer) && !Build.MODEL.toLowerCase().contains("mi a")) {
            customOs = true;
            xiaomiCustom = true;
        } else if ("oppo".equals(manufacturer)) {
            customOs = true;
        } else if ("vivo".equals(manufacturer)) {
            customOs = true;
        } else if ("letv".equals(manufacturer)) {
            customOs = true;
        } else if ("honor".equals(manufacturer)) {
            customOs = true;
        } else if ("realme".equals(manufacturer)) {
            customOs = true;
        } else if ("poco".equals(manufacturer)) {
            customOs = true;
        } else if ("samsung".equals(manufacturer)) {
            customOs = true;
        } else if ("oneplus".equals(manufacturer)) {
        }
        Map customFlags = new HashMap();
        customFlags.put("customOs", customOs);
        customFlags.put("xiaomiCustom", xiaomiCustom);
        return customFlags;
    }

    public static Boolean isScreenInteractive(ReactApplicationContext reactContext) {
        PowerManager powerManager = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    /**
     * Posts the payment notification in both branches; when the screen is interactive it also
     * starts the auth activity at once with an equivalent intent, so the notification stays
     * available after the activity opens.
     */
    public static void launchAuthFlow(ReactApplicationContext reactContext, RemoteMessage remoteMessage, String baseUrl, String notificationType) {
        Boolean isActive = isScreenInteractive(reactContext);
        OneAcsUtils.getOemCustomFlags();
        if (!isActive) {
            String title = "\ud83d\udcb3 Acmepay Swipe to Pay";
            String message = "Tap here to complete your payment";
            showNotification(reactContext, title, message, notificationType, remoteMessage, baseUrl);
        } else {
            String title = "\ud83d\udcb3 Acmepay Swipe to Pay";
            String message = "Tap here to complete your payment";
            showNotification(reactContext, title, message, notificationType, remoteMessage, baseUrl);
            Intent authIntent = createNotificationIntent(reactContext, remoteMessage, baseUrl, notificationType);
            System.out.println(authIntent);
            reactContext.startActivity(authIntent);

        }
    }

    /**
     * Rebuilds a RemoteMessage from the JavaScript map, copying only keys that are present, with a
     * fixed default recipient when "to" is missing. Each entry of the nested "data" map is read as
     * a string, so {data: {transactionData: "..."}} becomes message data with one key.
     */
    public static RemoteMessage buildRemoteMessage(ReadableMap data) {
        String to = "Acmepay";
        if (data.hasKey("to")) {
            to = data.getString("to");
        }
        RemoteMessage.Builder builder = new RemoteMessage.Builder(to);

        if(data.hasKey("ttl")) {
            builder.setTtl(data.getInt("ttl"));
        }
        if(data.hasKey("messageId")) {
            builder.setMessageId(data.getString("messageId"));
        }
        if(data.hasKey("messageType")) {
            builder.setMessageType(data.getString("messageType"));
        }
        if(data.hasKey("collapseKey")) {
            builder.setCollapseKey(data.getString("collapseKey"));
        }
        if(data.hasKey("data")) {
            ReadableMap notificationData = data.getMap("data");
            ReadableMapKeySetIterator iterator = notificationData.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                builder.addData(key, notificationData.getString(key));
            }
        }
        return builder.build();
    }

    /**
     * The second put overwrites the first, so isPermissionRequired is true on every call and
     * permission mirrors whether the app may draw over other apps.
     */
    public static Map getPermissionStatus(Context context) {
        Map initialValues = new HashMap();
        initialValues.put("isPermissionRequired", false);
        initialValues.put("permission", false);
        initialValues.put("isPermissionRequired", true);
        boolean settingsPermission = Settings.canDrawOverlays(context);
        if (settingsPermission) {
            initialValues.put("permission", true);
        }
        return initialValues;
    }

    /**
     * Removes the notification with that id, for example 101101 as posted by showNotification; any
     * error is swallowed so callers need no handling.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        try {
            notificationManager.cancel(notificationId);
        } catch (Exception error) {
        }
    }

    /**
     * Reads acsTransactionId from the JSON string at data.transactionData and records it as the
     * last transaction id; returns an empty string when the payload has no "data" key or the JSON
     * cannot be parsed, leaving the recorded id unchanged.
     */
    public static String parseAcsTransactionId(ReadableMap data) {
        if (data.hasKey("data")) {
            String transactionData = data.getMap("data").getString("transactionData");

            try {
                JSONObject jsonObject = new JSONObject(transactionData);
                String acsTransactionId = jsonObject.getString("acsTransactionId");
                lastTransactionId = acsTransactionId;
                return acsTransactionId;
            } catch (JSONException e) {
                Log.d("error inside setACSTransactionID ----->", e.getMessage());
            }
        }
        return "";
    }
}
