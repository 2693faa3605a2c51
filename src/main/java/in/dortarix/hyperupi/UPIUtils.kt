/*
 * Wraps device services for the UPI bridge: sending SMS from a chosen SIM, reading phone contacts,
 * device details and the active SIMs, and checking airplane mode and subscriptions. Every path
 * that touches SubscriptionManager first checks READ_PHONE_STATE. The query methods answer with
 * JSON text or a Boolean. sendSms is the one stateful path. It registers a broadcast receiver on
 * each call and passes its removal back through OnRegisterCallback. It also reports each
 * recipient's outcome to the web view as a Base64 script argument.
 */
package `in`.dortarix.hyperupi

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.provider.ContactsContract
import android.provider.Settings
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.util.Base64
import androidx.core.content.ContextCompat
import `in`.dortarix.hyper.core.BridgeComponents
import org.json.JSONArray
import org.json.JSONObject

/** Device, SIM, contact and SMS work for the UPI bridge. */
class UPIUtils(private val bridgeComponents: BridgeComponents) {
    private val context: Context = bridgeComponents.context

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private fun subscriptionManager() =
        context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager

    /**
     * Sends message to every recipient from the SIM in slot simSlot (1 is the first). Each send's
     * outcome reaches the web view's callback as Base64 JSON {"recipient", "status"}; the receiver
     * for those outcomes is handed back through onRegister so a reset can remove it.
     */
    fun sendSms(
        senderId: String,
        recipients: Array<String?>,
        message: String?,
        simSlot: String,
        callback: String?,
        onRegister: OnRegisterCallback
    ) {
        // The nanosecond suffix gives each call its own action. Without it, a receiver from an
        // earlier call that has not yet been reset would also report this call's sends.
        val action = "$SMS_SENT_ACTION.${System.nanoTime()}"
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                // resultCode is the code the platform sets when it fires the sent PendingIntent.
                // Any value other than RESULT_OK is reported as FAILED.
                val status = if (resultCode == android.app.Activity.RESULT_OK) "SENT" else "FAILED"
                val result = JSONObject().put("recipient", intent.getStringExtra("recipient")).put("status", status)
                // If the callback name or jsCallback is null, the result is dropped without
                // touching the web view.
                callback?.let { bridgeComponents.jsCallback?.addJsToWebView(callbackScript(it, result.toString())) }
            }
        }
        ContextCompat.registerReceiver(context, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
        // The reset handle is handed over before any send, so the caller can still unregister if a
        // send throws. A second reset makes unregisterReceiver throw IllegalArgumentException.
        onRegister.onRegistered(object : ResetCallback {
            override fun reset() {
                context.unregisterReceiver(receiver)
            }
        })
        // simSlot is 1-based, so "2" becomes index 1. A string that does not parse as a number
        // falls back to index 0, the first slot.
        val smsManager = smsManagerForSlot(simSlot.toIntOrNull()?.minus(1) ?: 0)
        // Null recipients are dropped before indexing, and the kept ones get request codes 0, 1, 2
        // and so on. PendingIntent matching ignores extras, so distinct codes keep
        // FLAG_UPDATE_CURRENT from overwriting one recipient's extra with another's.
        recipients.filterNotNull().forEachIndexed { index, recipient ->
            val sent = PendingIntent.getBroadcast(
                context, index, Intent(action).setPackage(context.packageName).putExtra("recipient", recipient),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // A null message is sent as empty text. No delivery intent is passed, so only the sent
            // outcome is reported.
            smsManager.sendTextMessage(recipient, null, message ?: "", sent, null)
        }
    }

    /**
     * Maps a 0-based slot to the SmsManager for that slot's subscription. Without
     * READ_PHONE_STATE, or with no active SIM in the slot, it falls back to the default manager.
     */
    private fun smsManagerForSlot(slotIndex: Int): SmsManager {
        if (granted(Manifest.permission.READ_PHONE_STATE)) {
            subscriptionManager().getActiveSubscriptionInfoForSimSlotIndex(slotIndex)?.let {
                return SmsManager.getSmsManagerForSubscriptionId(it.subscriptionId)
            }
        }
        @Suppress("DEPRECATION")
        return SmsManager.getDefault()
    }

    /**
     * NO_WRAP Base64 has no quotes or line breaks, so the encoded result cannot end the JavaScript
     * string early. The callback name is inserted exactly as given.
     */
    private fun callbackScript(callback: String, result: String) =
        "window.callUICallback(\"$callback\", \"${Base64.encodeToString(result.toByteArray(), Base64.NO_WRAP)}\");"

    /** The phone contacts as a JSON array of {"name", "number"}. */
    fun getContactList(): String {
        val contacts = JSONArray()
        // Columns are read by position, in projection order: 0 is DISPLAY_NAME and 1 is NUMBER. A
        // null cursor yields "[]".
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                contacts.put(JSONObject().put("name", cursor.getString(0)).put("number", cursor.getString(1)))
            }
        }
        return contacts.toString()
    }

    /** Manufacturer, model, OS version and device id as JSON. */
    fun getDeviceDetails(): String = JSONObject()
        .put("manufacturer", Build.MANUFACTURER)
        .put("model", Build.MODEL)
        .put("os", "ANDROID")
        .put("osVersion", Build.VERSION.RELEASE)
        .put("sdkVersion", Build.VERSION.SDK_INT)
        .put("packageName", context.packageName)
        .put("deviceId", bridgeComponents.getSessionInfoInterface().getDeviceId())
        .toString()

    /** The active SIMs as a JSON array of {"slotId", "subscriptionId", "carrierName"}; empty without READ_PHONE_STATE. */
    fun getSimOperators(): String {
        val sims = JSONArray()
        // Without the permission the answer is "[]" rather than an error.
        if (!granted(Manifest.permission.READ_PHONE_STATE)) return sims.toString()
        subscriptionManager().activeSubscriptionInfoList?.forEach {
            sims.put(
                JSONObject().put("slotId", it.simSlotIndex).put("subscriptionId", it.subscriptionId)
                    .put("carrierName", it.carrierName?.toString() ?: "")
            )
        }
        return sims.toString()
    }

    /**
     * A missing setting reads as 0, meaning off, and any nonzero value counts as on.
     */
    fun isAirplaneModeOn(): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

    /** True when subId is an active subscription; false without READ_PHONE_STATE. */
    fun isSimActive(subId: Int): Boolean =
        granted(Manifest.permission.READ_PHONE_STATE) && subscriptionManager().getActiveSubscriptionInfo(subId) != null

    companion object {
        /**
         * Prefix for the per-call broadcast actions that sendSms builds.
         */
        private const val SMS_SENT_ACTION = "in.dortarix.hyperupi.SMS_SENT"
    }
}
