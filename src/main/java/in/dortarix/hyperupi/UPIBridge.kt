/*
 * Exposes device, SIM, network, keystore, location, phone-number hint, Play Integrity and CL
 * library operations to a WebView through @JavascriptInterface methods, and intercepts one bridge
 * action in process. Most CL methods forward unchanged to a CLInterface built once per bridge,
 * while SMS, contacts, device and SIM data go through UPIUtils. Results go back as return values
 * or through invokeCallbackInDUIWebview with the caller's callback name, often as Base64 of a
 * UTF-8 JSON string. State links some calls: getPhoneNumber stores the callback that
 * onActivityResult answers, prepareIntegrityTokenProvider must succeed before
 * requestIntegrityToken, sendSMS queues handles that reset drains, and one failed cache decrypt
 * turns off errorInNativeDecode's path. The keystore methods share an alias:
 * checkForSecureEnvironment and storeBiometricState create keys through generateSecureKey, and
 * verifyBiometricState and deleteSecureKey read or remove them.
 */
package `in`.dortarix.hyperupi

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Base64.NO_WRAP
import android.util.Log
import android.webkit.JavascriptInterface

import androidx.biometric.BiometricManager
import androidx.core.content.ContextCompat

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager.PrepareIntegrityTokenRequest
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenRequest

import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.BridgeProcessResponse
import `in`.dortarix.hyper.core.ExecutorManager.runOnBackgroundThread
import `in`.dortarix.hyper.core.ExecutorManager.runOnMainThread
import `in`.dortarix.hyper.core.DortarixLogger
import `in`.dortarix.hyperupi.commonLibraryUtils.CLInterface

import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Signature
import java.security.UnrecoverableKeyException
import java.security.InvalidKeyException
import java.security.spec.ECGenParameterSpec
import java.util.LinkedList
import java.util.Locale
import java.util.Queue

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONException
import org.json.JSONObject
import org.npci.upi.security.services.CLRemoteResultReceiver
import org.npci.upi.security.services.CLServices

class UPIBridge(bridgeComponents: BridgeComponents) : HyperBridge(bridgeComponents) {

    companion object {
        /**
         * getPhoneNumber passes this code to startIntentSenderForResult, and onActivityResult
         * handles only results that carry it back.
         */
        private const val REQUEST_CODE_PHONE_NUMBER_HINT = 1001
        private val LOG_TAG = UPIBridge::class.java.simpleName
        private const val BEEP_VOLUME = 0.1f
        /**
         * Kept in the companion, so a provider prepared through one bridge instance is visible to
         * every instance in the process; it stays null until prepareIntegrityTokenProvider
         * succeeds.
         */
        private var integrityTokenProvider: StandardIntegrityTokenProvider? = null
    }

    /**
     * Receives either the cleaned ten-digit number or an error code string such as BACKPRESSED,
     * INVALID_PHONE_NUMBER, ACTIVITY_FAILURE or GOOGLE_INTENT_FAILURE.
     */
    interface PhoneNumberRetrievedCallback {
        fun onPhoneNumberRetrieved(phoneNumber: String)
        fun onPhoneNumberRetrievalFailed(errorMessage: String)
    }
    /**
     * Holds the callback of the most recent getPhoneNumber call; a new call overwrites it, so a
     * result that arrives later goes to whichever callback was stored last.
     */
    private var phoneNumberCallback: PhoneNumberRetrievedCallback? = null
    private val upiInterface = UPIUtils(bridgeComponents)
    /**
     * Built once in the constructor; every CL-forwarding method below shares this single instance.
     */
    private val clInterface: CLInterface = CLServicesFactory(bridgeComponents).createInstance()
    /**
     * Filled by sendSMS through OnRegisterCallback and emptied in first-in, first-out order by
     * reset.
     */
    private val resetCallbackQueue: Queue<ResetCallback> = LinkedList()
	private val ANDROID_KEYSTORE = "AndroidKeyStore"
    /**
     * Biometric key paths require at least API 24 (N); below it they report an error instead of
     * touching the keystore.
     */
    private val apiLevelForBiometricKeys = Build.VERSION_CODES.N
    /**
     * Once a decrypt of the encrypted session cache fails, this stays true for the life of the
     * instance and process no longer tries the encrypted cache.
     */
    private var errorInNativeDecode = false

    /**
     * Registration happens only when sdkConfig contains upi.enableRegisterService set to true; a
     * missing "upi" object or key counts as false.
     */
    init {
        val sdkConfig = bridgeComponents.getSdkConfig()
        val upiServiceName = "in.dortarix.hyperapi"
        val enableRegisterService = sdkConfig.optJSONObject("upi")?.optBoolean("enableRegisterService", false) ?: false
        if (enableRegisterService) {
            bridgeComponents.registerService(upiServiceName, this)
        }
    }

    @JavascriptInterface
    fun sendSMS(
        recipient: String?,
        message: String?,
        simSlot: String?,
        callback: String?
    ) {
        // The single-recipient overload passes recipient both as senderId and as the only array
        // element, so a null recipient becomes sender "0" and a one-element array holding null.
        sendSMS(recipient, arrayOf(recipient), message, simSlot, callback)
    }

    @JavascriptInterface
    fun sendSMS(
        senderId: String?,
        recipients: Array<String?>?,
        message: String?,
        simSlot: String?,
        callback: String?
    ) {
        // A null array becomes an empty list; null entries inside a non-null array are kept.
        val recipientsList  = recipients?.toList() ?: listOf()
        // A null senderId is sent as "0" and a null simSlot as "1".
        upiInterface.sendSms(
            senderId ?: "0",
            recipientsList.toTypedArray(),
            message,
            simSlot ?: "1",
            callback,
            object : OnRegisterCallback {
                override fun onRegistered(resetCallback: ResetCallback) {
                    // Each handle is queued so that reset can later call it.
                    resetCallbackQueue.add(resetCallback)
                }
            }
        )
    }

    /**
     * Expects data to be Base64 of salt (16 bytes), then IV (16 bytes), then ciphertext; for
     * example 80 decoded bytes give a 48-byte ciphertext of three AES blocks. Input shorter than
     * 32 bytes or a wrong hash makes this throw, and process catches it.
     */
    @Throws(Exception::class)
    private fun aesDecrypt(hash: String, data: String): String {
        val rawBytes = Base64.decode(data, Base64.NO_WRAP)
        val salt = rawBytes.copyOfRange(0, 16)
        val iv = rawBytes.copyOfRange(16, 32)
        val ciphertext = rawBytes.copyOfRange(32, rawBytes.size)

        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        // The key is PBKDF2-HMAC-SHA256 over hash with the stored salt, 10000 iterations and 256
        // bits, so the same hash and salt always rebuild the same AES-256 key.
        val spec = PBEKeySpec(hash.toCharArray(), salt, 10000, 256)
        val keyBytes = factory.generateSecret(spec).encoded
        val key = SecretKeySpec(keyBytes, "AES")

        val ivSpec = IvParameterSpec(iv)

        // CBC with PKCS5 padding; a wrong key usually shows up as a padding failure in doFinal
        // rather than as wrong text.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
        val decryptedData = cipher.doFinal(ciphertext)

        return String(decryptedData, StandardCharsets.UTF_8)
    }

    @Throws(JSONException::class)
    private fun extractHashFromRequest(upiRequestPayload: JSONObject): String {
        var customerId = ""
        var deviceId = ""
        val signaturePayload = upiRequestPayload.optString("signaturePayload")
        val signatureProtected = upiRequestPayload.optString("protected")
        if (signaturePayload == "") {
            customerId = upiRequestPayload.optString("customerId")
        } else if (signatureProtected != "") {
            val signature1 = String(Base64.decode(signaturePayload, Base64.NO_WRAP), StandardCharsets.UTF_8)
            customerId = JSONObject(signature1).getString("merchantCustomerId")
        } else {
            customerId = JSONObject(signaturePayload).getString("customer_id")
        }
        // When the request gave no id, the stored CUSTOMER_ID is used with its first and last
        // characters removed, e.g. a stored value of "c1" in quotes, four characters long, becomes
        // c1.
        if (customerId == "") {
            customerId = bridgeComponents.workspace.getFromSharedPreference("CUSTOMER_ID", "")
                ?.let { if(it != "") it.substring(1, it.length - 1) else "" } ?: ""
        }
        // The stored BOUND_DEVICE_ID is trimmed the same way; when it is empty or absent, the
        // session's device id is used.
        deviceId = bridgeComponents.workspace.getFromSharedPreference("BOUND_DEVICE_ID", "")
            ?.let { if(it != "") it.substring(1, it.length - 1) else bridgeComponents.getSessionInfoInterface().getDeviceId() }
            ?: bridgeComponents.getSessionInfoInterface().getDeviceId()
        // SHA-256 of deviceId followed by customerId is 64 hex characters, of which the first 35
        // become the decrypt password; e.g. "d1" and "c1" hash the string "d1c1". A failed hash
        // yields "".
        return getSHA256Hash(deviceId + customerId)?.substring(0, 35) ?: ""
    }

    /**
     * checkForSecureEnvironment sends both the name and the ordinal of this enum (UNKNOWN 0,
     * SOFTWARE 1, TEE 2, STRONGBOX 3), so reordering the entries changes the codes the web side
     * receives.
     */
    enum class HardwareSecurityLevel {
        UNKNOWN,
        SOFTWARE,
        TEE,
        STRONGBOX
    }

    @JavascriptInterface
    fun checkCLLibrary(): Boolean {
        return try {
            // Referencing these two CL classes makes the runtime load them; the values are not
            // used, and reaching the end means both classes loaded.
            val remoteResultReceiverClass = CLRemoteResultReceiver.a
            val clServicesClass = CLServices.a
            true
        } catch (e: Throwable) {
            // A class that is missing fails to load with a LinkageError, which is no Exception.
            bridgeComponents.getTrackerInterface().trackAndLogException(LOG_TAG, "action", "system", "cl_eligibility", "Inapp Eligibility Exception", e)
            // A second event records why eligibility failed, after the exception itself is logged.
            bridgeComponents.getTrackerInterface().trackAction("system", "debug", "cl_eligibility", "Inapp Eligibility", "False : CL Dependencies are missing.")
            false
        }
    }

    /**
     * Returns one of NETWORK_PERMISSION_DENIED, NETWORK_UNAVAILABLE, WIFI, MOBILE_DATA_AND_WIFI or
     * MOBILE_DATA. Without a ConnectivityManager no permission check runs and the result is
     * NETWORK_UNAVAILABLE; an active network of any other type also stays NETWORK_UNAVAILABLE.
     */
    @JavascriptInterface
    fun checkConnection(): String {
        val context: Context = bridgeComponents.context
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        var currentNetworkType = "NETWORK_UNAVAILABLE"
        if (connectivityManager != null) {
            if (!isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
                return "NETWORK_PERMISSION_DENIED"
            }
            val activeInfo = connectivityManager.activeNetworkInfo

            // Return networkType based on activeInfo
            if (activeInfo != null) {
                if (activeInfo.type == ConnectivityManager.TYPE_WIFI) {
                    // check if both wifi and mobile data is enabled.
                    val isAirplaneModeOff = Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 0
                    // isDataEnabled reflects whether mobile data is switched on, not whether it
                    // carries traffic, since wifi is the active network here; airplane mode
                    // defaults to off when the setting is absent.
                    if (telephonyManager != null && telephonyManager.isDataEnabled && isAirplaneModeOff) {
                        currentNetworkType = "MOBILE_DATA_AND_WIFI"
                    } else {
                        currentNetworkType = "WIFI"
                    }
                } else if (activeInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    currentNetworkType = "MOBILE_DATA"
                }
            }
        }
        return currentNetworkType
    }

    @JavascriptInterface
    fun decodeNPCIXmlKeys(encodedKeysString: String?): String {
        // Forwarded as is; decoding and its return format are entirely up to CLInterface.
        return clInterface.decodeNPCIXmlKeys(encodedKeysString)
    }

    @JavascriptInterface
    fun deleteSecureKey(keyAlias: String, callback: String) {
        var error: Boolean
        var errorMessage: String
        try {
            val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
            // AndroidKeyStore must be loaded before any lookup; it takes no stream, hence null.
            keyStore.load(null)
            val containsAlias = keyStore.containsAlias(keyAlias)
            error = false
            if (!containsAlias) {
                bridgeComponents.getTrackerInterface().trackAction(
                    "system",
                    "debug",
                    "upi_utils",
                    "DELETE_SECURE_KEY",
                    "Key alias not found: $keyAlias"
                )
                errorMessage = "KEY_NOT_FOUND"
            } else {
                keyStore.deleteEntry(keyAlias)
                bridgeComponents.getTrackerInterface().trackAction(
                    "system",
                    "debug",
                    "upi_utils",
                    "DELETE_SECURE_KEY",
                    "Successfully deleted key: $keyAlias"
                )
                errorMessage = "NA"
            }
        } catch (e: Exception) {
            errorMessage = e.message.toString()
            bridgeComponents.getTrackerInterface().trackAndLogException(
                LOG_TAG,
                "api_call",
                "external_sdk",
                "DELETE_SECURE_KEY",
                "Exception in deleteSecureKey for alias: $keyAlias",
                e
            )
            error = true
        }

        bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(
            callback,
            JSONObject().apply {
                put("error", error)
                put("errorMessage", errorMessage)
            }.toString().toByteArray(StandardCharsets.UTF_8).let {
                Base64.encodeToString(
                    it,
                    NO_WRAP
                )
            }
        )
    }

    @JavascriptInterface
    fun generateRandom(): String {
        return clInterface.generateRandom()
    }

    @JavascriptInterface
    fun generateTrustCred(mobileNumber: String?, appName: String?): String? {
        // Like the other one-line CL methods in this class, this adds no checks of its own, so
        // argument handling and any reply belong to CLInterface.
        return clInterface.generateTrustCred(mobileNumber, appName)
    }

    @JavascriptInterface
    fun getBalance(mobileNumber: String?, deviceId: String?, appName: String?, bioAuthRef: String?) {
        clInterface.getBalance(mobileNumber, deviceId, appName, bioAuthRef)
    }

    @JavascriptInterface
    fun getCLVersion(): String {
        return clInterface.getCLVersion()
    }

    @JavascriptInterface
    fun getChallenge(mobileNumber: String?, deviceId: String?, appName: String?) {
        clInterface.getChallenge(mobileNumber, deviceId, appName)
    }

    @JavascriptInterface
    fun getCredentials(
        mobileNumber: String?,
        deviceId: String?,
        appName: String?,
        token: String?,
        challenge: String?,
        credAllowed: String?,
        tranRefId: String?,
        bioAuthRef: String?,
        callback: String?
    ) {
        clInterface.getCredentials(
            mobileNumber,
            deviceId,
            appName,
            token,
            challenge,
            credAllowed,
            tranRefId,
            bioAuthRef,
            callback
        )
    }

    @JavascriptInterface
    fun getContactList(): String {
        // Without READ_CONTACTS a fixed JSON string is returned in which error is the string
        // "true", not a boolean.
        if (isPermissionGranted(Manifest.permission.READ_CONTACTS)) {
            return upiInterface.getContactList()
        }
        return "{\"error\":\"true\",\"payload\":\"PERMISSION_DENIED\"}"
    }

    @JavascriptInterface
    fun getDeviceDetails(): String {
        // Base64 with NO_WRAP so the result has no line breaks when handed to JavaScript.
        return Base64.encodeToString(upiInterface.getDeviceDetails().toByteArray(StandardCharsets.UTF_8), NO_WRAP)
    }

    @JavascriptInterface
    fun getSIMOperators(): String {
        val simOperators = upiInterface.getSimOperators()
        // The operator string is UTF-8 encoded and then Base64 encoded without line wrapping.
        return Base64.encodeToString(simOperators?.toByteArray(StandardCharsets.UTF_8), NO_WRAP)
    }

    @JavascriptInterface
    fun getUPILiteBalance(
        mobileNumber: String?,
        deviceId: String?,
        appName: String?,
        bioAuthRef: String?
    ) {
        clInterface.getUPILiteBalance(mobileNumber, deviceId, appName, bioAuthRef)
    }

    @JavascriptInterface
    fun getVersionFromCL(callback: String) {
        clInterface.getVersionFromCL(callback)
    }

    @JavascriptInterface
    fun isAirplaneModeOn(): Boolean {
        return upiInterface.isAirplaneModeOn()
    }

    @JavascriptInterface
    fun isBiometricSupported(
        callback: String
    ) {
        var biometricManagerStatus = ""
        var status = "UNKNOWN"
        var error = true
        var errorMessage = ""
        try {
            if (Build.VERSION.SDK_INT < apiLevelForBiometricKeys) {
                errorMessage = "Android version below api level %d is not supported".format(apiLevelForBiometricKeys)
                bridgeComponents.getTrackerInterface().trackAction("system", "debug", "upi_utils", "Error in isBiometricSupported", errorMessage)
            } else {
                // BIOMETRIC_STRONG asks about Class 3 biometrics, the class whose authentication
                // can unlock keystore keys.
                val requiredBioStatus = BiometricManager.Authenticators.BIOMETRIC_STRONG
                val androidXBioManager = BiometricManager.from(bridgeComponents.context).canAuthenticate(requiredBioStatus)
                biometricManagerStatus = androidXBioManager.toString()
                when (androidXBioManager) {
                    BiometricManager.BIOMETRIC_SUCCESS -> {
                        status = "ENROLLED"
                    }

                    BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                        status = "NOT_ENROLLED"
                    }

                    BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                        status = "NOT_SUPPORTED"
                    }
                }
                // The raw canAuthenticate code goes only to tracking; the web side receives just
                // the mapped status.
                bridgeComponents.getTrackerInterface().trackAction("system", "debug", "upi_utils", "BIOMETRIC_SUPPORTED", "{\"status\": \"$status\",\"biometricManagerStatus\": \"$biometricManagerStatus\"}")
                errorMessage = "NA"
                error = false
            }
        } catch (e: NoClassDefFoundError) {
            bridgeComponents.getTrackerInterface().trackAndLogException(LOG_TAG,
                    "api_call",
                    "external_sdk",
                    "BIOMETRIC_SUPPORTED",
                    "Exception in isBiometricSupported",
                    e)
            errorMessage =  "Biometric Manager dependency is missing"
        } catch (e: Exception) {
            bridgeComponents.getTrackerInterface().trackAndLogException(LOG_TAG,
                    "api_call",
                    "external_sdk",
                    "BIOMETRIC_SUPPORTED",
                    "Exception in isBiometricSupported",
                    e)
            errorMessage = "Exception while checking for class-3 biometric support"
        }
        val resp = JSONObject()
        resp.put("status", status)
        resp.put("error", error)
        resp.put("errorMessage", errorMessage)
        val base64String = Base64.encodeToString(resp.toString().toByteArray(StandardCharsets.UTF_8), NO_WRAP)
        bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(callback, base64String)
    }

    @JavascriptInterface
    fun isBound(mobileNumber: String?, deviceId: String?, appName: String?, callback: String?) {
        clInterface.isBound(mobileNumber, deviceId, appName, callback)
    }

    @JavascriptInterface
    fun isDeviceSupported(callback: String?) {
        clInterface.isDeviceSupported(callback)
    }

    @JavascriptInterface
    fun isDualSIM(): Boolean {
        return SimUtils.isDualSim(bridgeComponents.context)
    }

    @JavascriptInterface
    fun isSimActive(subId: Int): Boolean {
        return upiInterface.isSimActive(subId)
    }

    @JavascriptInterface
    fun isSimSupport(): Boolean {
        return SimUtils.isSimSupport(bridgeComponents.context)
    }

    @JavascriptInterface
    fun isUpiLiteBound(
        mobileNumber: String?,
        deviceId: String?,
        appName: String?,
        callback: String?
    ) {
        clInterface.isUpiLiteBound(mobileNumber, deviceId, appName, callback)
    }

    @JavascriptInterface
    fun isUpiLiteSupported(callback: String?) {
        clInterface.isUpiLiteSupported(callback)
    }

    /**
     * Returns true for the hint request code whatever the outcome, claiming that result; any other
     * code returns false. A matching result reaches the stored callback, if there is one, through
     * exactly one of its two methods.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == REQUEST_CODE_PHONE_NUMBER_HINT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    val phoneNumber = Identity.getSignInClient(bridgeComponents.context).getPhoneNumberFromIntent(data)
                    // Non-digits are stripped and the last ten digits kept: "+00 12345-67890"
                    // becomes "001234567890" and then "1234567890". With fewer than ten digits
                    // left, INVALID_PHONE_NUMBER is reported.
                    val cleanedPhoneNumber = phoneNumber.replace(Regex("\\D+"), "")
                    // Keep only the last ten digits of the number
                    val lastTenDigits = cleanedPhoneNumber.takeLast(10)
                    if (lastTenDigits.length == 10) {
                        phoneNumberCallback?.onPhoneNumberRetrieved(lastTenDigits)
                    } else {
                        phoneNumberCallback?.onPhoneNumberRetrievalFailed("INVALID_PHONE_NUMBER")
                    }
                } catch (e: Exception) {
                    bridgeComponents.getTrackerInterface().trackAndLogException(LOG_TAG, "action","system", "util", "onActivityResult exception : ", e)
                    phoneNumberCallback?.onPhoneNumberRetrievalFailed("ACTIVITY_FAILURE")
                }
            } else {
                bridgeComponents.getTrackerInterface().trackAction("system", "debug","cl_eligibility", "ResultCode", "Result code didn't match or data is null")
                // A cancelled picker and a result with no data both report BACKPRESSED.
                phoneNumberCallback?.onPhoneNumberRetrievalFailed("BACKPRESSED")
            }
            return true
        }
        return false
    }

    @JavascriptInterface
    fun playSound(sound: String?, callback: String?) {
        if (sound == null) {
            DortarixLogger.d(LOG_TAG, "sound is null, returning.")
            bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(
                callback,
                "{\"error\":\"true\",\"data\":\"%s\"}".format(
                    Base64.encodeToString(
                        "sound NOT PROVIDED".toByteArray(StandardCharsets.UTF_8), NO_WRAP
                    )
                )
            )
            return
        }
        val mediaPlayer = MediaPlayer()
        // The sound plays on the music stream; setVolume below scales it to 0.1 on both channels.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setOnCompletionListener {
            it.stop()
            it.release()
        }
        // Returning true marks the error as handled, so MediaPlayer does not call the completion
        // listener as well and the player is released only once.
        mediaPlayer.setOnErrorListener { mp, what, extra ->
            Log.w(LOG_TAG, "Failed to play sound $what, $extra")
            bridgeComponents.getTrackerInterface().trackAction("system", "error", "play_audio", "Failed to play sound", "$what, $extra")
            mp.stop()
            mp.release()
            true
        }
        try {
            val assetFileDescriptor = bridgeComponents.context.resources.assets.openFd(sound)
            // use closes the asset descriptor once setDataSource returns; MediaPlayer does not
            // need the caller's descriptor after that call.
            assetFileDescriptor.use {
                mediaPlayer.setDataSource(
                    it.fileDescriptor,
                    it.startOffset,
                    it.length
                )
            }
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME)
            // prepare runs synchronously on the calling thread before start; if any step throws,
            // the catch releases the player because no listener will fire.
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            Log.w(LOG_TAG, e)
            bridgeComponents.getTrackerInterface().trackAndLogException(LOG_TAG, "action", "system", "play_audio", "PlaySound Exception", e)
            mediaPlayer.release()
        }
    }

    @JavascriptInterface
    fun populateHMAC(
        mobileNumber: String?,
        deviceId: String?,
        deviceType: String?,
        appId: String?
    ): String? {
        return clInterface.populateHMAC(mobileNumber, deviceId, deviceType, appId)
    }

    @JavascriptInterface
    fun prepareIntegrityTokenProvider(cloudProjectNumber: String, callback: String) {
        try {
            val cloudProjectNumberLong = cloudProjectNumber.toLongOrNull()

            // Handle null or invalid cloud project number
            if (cloudProjectNumberLong == null || cloudProjectNumberLong == 0L) {
                bridgeComponents.getTrackerInterface().trackAndLogException(
                    LOG_TAG, "action", "system",
                    "IntegrityCheck", 
                    "Invalid cloud project number: $cloudProjectNumber", 
                    IllegalArgumentException("Invalid cloud project number: $cloudProjectNumber")
                )
                bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(
                    callback,
                    "{\"error\":\"true\",\"data\":\"INVALID_CLOUD_PROJECT_NUMBER\"}"
                )
                return
            }

            // Synchronous failures while creating the manager or starting the request fall to the
            // outer catch and report INTEGRITY_TOKEN_PROVIDER_FAILED, the same code as an
            // asynchronous failure.
            val standardIntegrityManager = IntegrityManagerFactory.createStandard(bridgeComponents.context)

            standardIntegrityManager
                .prepareIntegrityToken(
                    PrepareIntegrityTokenRequest.builder().setCloudProjectNumber(cloudProjectNumberLong).build()
                )
                .addOnSuccessListener { tokenProvider ->
                    integrityTokenProvider = tokenProvider
                    bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(callback, "{\"success\":\"true\"}")
                }
                .addOnFailureListener { exception ->
                    bridgeComponents.getTrackerInterface().trackAndLogException(
                        LOG_TAG, "action", "system",
                        "IntegrityCheck", 
                        "Failed to prepare Integrity Token: ${exception.message}", 
                        exception
                    )
                    bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(
                        callback,
                        "{\"error\":\"true\",\"data\":\"INTEGRITY_TOKEN_PROVIDER_FAILED\"}"
                    )
                }
        } catch (e: Exception) {
            bridgeComponents.getTrackerInterface().trackAndLogException(
                LOG_TAG, "action", "system",
                "IntegrityCheck", 
                "Prepare Integrity Token exception: ${e.message}", 
                e
            )
            bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(
                callback,
                "{\"error\":\"true\",\"data\":\"INTEGRITY_TOKEN_PROVIDER_FAILED\"}"
            )
        }
    }

    /**
     * Only a nested payload whose action is upiGetSessionToken is handled; anything else comes
     * back unchanged. A plain cached response is delivered at once. Otherwise an encrypted cache
     * is decrypted on a background thread, and the result is posted back to the main thread. When
     * neither cache is used, the payload passes through without skipResponse.
     */
    override fun process(payload: JSONObject, merchantCallback: (JSONObject) -> Unit): BridgeProcessResponse {
        val actionJSON = payload.optJSONObject("payload")
        if (actionJSON?.optString("action") == "upiGetSessionToken") {
            val processInternallyResponse = BridgeProcessResponse(false, payload)

            // prefer unencrypted token if present
            val parsedUnencryptedGSTResponse = bridgeComponents.workspace.getFromSharedPreference("GST_NATIVE_RESP", "")
            // The plain cache wins whenever it is non-empty, even if an encrypted cache is also
            // stored.
            if (parsedUnencryptedGSTResponse != null && parsedUnencryptedGSTResponse != "") {
                val res = JSONObject(parsedUnencryptedGSTResponse)
                notifyMerchantSuccess("process_result", payload, res, merchantCallback)
                // actionJSON is the same object held inside payload, so setting skipResponse here
                // is visible in the returned response.
                actionJSON.put("skipResponse", true)
                return processInternallyResponse
            }

            // else encrypted token is used
            val encryptedGSTResponse = bridgeComponents.workspace.getFromSharedPreference("GST_NATIVE_RESP_ENC", "") ?: ""
            if (encryptedGSTResponse != "" && !errorInNativeDecode) {
                // The hash is built on the calling thread before the background work starts, so a
                // JSONException from extractHashFromRequest leaves process directly.
                val hash = extractHashFromRequest(actionJSON)

                runOnBackgroundThread {
                    try {
                        val parsedGSTResponse = aesDecrypt(hash, encryptedGSTResponse)
                        val res = JSONObject(parsedGSTResponse)

                        runOnMainThread {
                            notifyMerchantSuccess("process_result", payload, res, merchantCallback)
                        }
                    } catch (e: Exception) {
                        bridgeComponents.getTrackerInterface()
                            .trackAction("system", "error", "upi_utils", "Error Decoding GST CACHE", e.toString())
                        // After this flag is set, later session token requests skip the encrypted
                        // cache and pass through. The JP_001 error below is sent from the
                        // background thread, not posted to the main thread.
                        errorInNativeDecode = true
                        notifyMerchant("JP_001", "SDK internal error", true, "process_result", payload,
                            JSONObject().put("action", "upiGetSessionToken"), merchantCallback)
                    }
                }

                // skipResponse is set before the background decrypt finishes, so the merchant is
                // notified later through merchantCallback rather than by this return.
                actionJSON.put("skipResponse", true)
            }

            return processInternallyResponse
        }

        return BridgeProcessResponse(false, payload)
    }

    @JavascriptInterface
    fun registerApp(
        mobileNumber: String?,
        deviceId: String?,
        appType: String?,
        gaId: String?,
        callback: String
    ) {
        // The registration and removal methods from here to removeBioAuthData forward their
        // arguments unchanged to the CL instance.
        clInterface.registerApp(mobileNumber, deviceId, appType, gaId, callback)
    }

    @JavascriptInterface
    fun registerState(
        mobileNumber: String?,
        cred: String?,
        bankAccIdentifierData: String?,
        smsData: String?,
        callback: String?
    ) {
        clInterface.registerState(mobileNumber, cred, bankAccIdentifierData, smsData, callback)
    }

    @JavascriptInterface
    fun registerUPILiteOnboarding(
        mobileNumber: String?,
        deviceId: String?,
        appType: String?,
        gaId: String?,
        callback: String?
    ) {
        clInterface.registerUPILiteOnboarding(mobileNumber, deviceId, appType, gaId, callback)
    }

    @JavascriptInterface
    fun registerUPILiteState(
        mobileNumber: String?,
        deviceId: String?,
        appType: String?,
        appName: String?,
        callback: String?
    ) {
        clInterface.registerUPILiteState(mobileNumber, deviceId, appType, appName, callback)
    }

    @JavascriptInterface
    fun registerVaultOnboarding(
        mobileNumber: String?,
        deviceId: String?,
        appType: String?,
        gaId: String?,
        callback: String?
    ) {
        clInterface.registerVaultOnboarding(mobileNumber, deviceId, appType, gaId, callback)
    }

    @JavascriptInterface
    fun removeBioAuthData(
        mobileNumber: String,
        deviceId: String,
        appName: String,
        bioAuthRef: String,
        callback: String
    ) {
        clInterface.removeBioAuthData(mobileNumber, deviceId, appName, bioAuthRef, callback)
    }

    @JavascriptInterface
    fun requestIntegrityToken(requestHash: String, callback: String) {
        try {
            if (integrityTokenProvider == null) {
                bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(
                    callback,
                    "{\"error\":\"true\",\"data\":\"INTEGRITY_TOKEN_PROVIDER_NULL\"}"
                )
                return
            }

            integrityTokenProvider
                ?.request(
                    StandardIntegrityTokenRequest.builder().setRequestHash(requestHash).build()
                )
                ?.addOnSuccessListener { response ->
                    bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(
                        callback,
                        "{\"success\":\"true\",\"data\":\"${response.token()}\"}"
                    )
                }
                ?.addOnFailureListener { exception ->
                    bridgeComponents.getTrackerInterface().trackAndLogException(
                        LOG_TAG, "action", "system",
                        "IntegrityCheck", 
                        "Integrity Token request failed: ${exception.message}", 
                        exception
                    )
                    bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(
                        callback,
                        "{\"error\":\"true\",\"data\":\"INTEGRITY_TOKEN_GENERATION_FAILED\"}"
                    )
                }
        } catch (e: Exception) {
            bridgeComponents.getTrackerInterface().trackAndLogException(
                LOG_TAG, "action", "system",
                "IntegrityCheck", 
                "Request Integrity Token exception: ${e.message}", 
                e
            )
            bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(
                callback,
                "{\"error\":\"true\",\"data\":\"INTEGRITY_TOKEN_GENERATION_FAILED\"}"
            )
        }
    }

    /**
     * Calls each queued reset handle once, oldest first, and leaves the queue empty.
     */
    override fun reset() {
        while (resetCallbackQueue.peek() != null) {
            val resetCallback = resetCallbackQueue.poll()
            resetCallback?.reset()
        }
    }

    @JavascriptInterface
    fun startPhoneNumberHint(callback: String) {
        getPhoneNumber(object : PhoneNumberRetrievedCallback {
            override fun onPhoneNumberRetrieved(phoneNumber: String) {
                bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(callback, phoneNumber)
            }
            override fun onPhoneNumberRetrievalFailed(errorMessage: String) {
                bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(callback, "{\"error\":\"true\",\"data\":\"%s\"}".format(errorMessage))
            }
        })
    }

    /**
     * The callback is stored before the picker launches so onActivityResult can find it. Failing
     * either to obtain the hint intent or to start it reports GOOGLE_INTENT_FAILURE.
     */
    private fun getPhoneNumber(callback: PhoneNumberRetrievedCallback) {
        phoneNumberCallback = callback
        val request = GetPhoneNumberHintIntentRequest.builder().build()
        Identity.getSignInClient(bridgeComponents.context)
            .getPhoneNumberHintIntent(request)
            .addOnSuccessListener { pendingIntent ->
                try {
                    // The intent sender is started through the fragment hooks with
                    // REQUEST_CODE_PHONE_NUMBER_HINT, and the result returns through
                    // onActivityResult.
                    bridgeComponents.getFragmentHooks().startIntentSenderForResult(
                        pendingIntent.intentSender,
                        REQUEST_CODE_PHONE_NUMBER_HINT,
                        null,
                        0,
                        0,
                        0,
                        null
                    )
                } catch (e: IntentSender.SendIntentException) {
                    bridgeComponents.getTrackerInterface().trackAndLogException(LOG_TAG, "action", "system", "util", "Google intent Exception : ", e)
                    callback.onPhoneNumberRetrievalFailed("GOOGLE_INTENT_FAILURE")
                }
            }
            .addOnFailureListener { e ->
                bridgeComponents.getTrackerInterface().trackAndLogException(LOG_TAG, "action", "system", "util", "Phone Number Hint request failed : ", e)
                callback.onPhoneNumberRetrievalFailed("GOOGLE_INTENT_FAILURE")
            }
    }

    @JavascriptInterface
    fun storeBiometricState(keyAlias: String, callback: String) {
        var error: Boolean
        var errorMessage: String

        if (Build.VERSION.SDK_INT < apiLevelForBiometricKeys) {
            errorMessage = "Android version below api level %d is not supported".format(apiLevelForBiometricKeys)
            error = true
            bridgeComponents.getTrackerInterface().trackAction(
                "system",
                "debug",
                "upi_utils",
                "Error in storeBiometricState",
                errorMessage
            )
        } else {
            // generateSecureKey returns (error, message) in that order.
            val (isError, generateError) = generateSecureKey(keyAlias, true)
            error = isError
            errorMessage = generateError
        }

        bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(
            callback,
            JSONObject().apply {
                put("error", error)
                put("errorMessage", errorMessage)
            }.toString().toByteArray(StandardCharsets.UTF_8).let {
                Base64.encodeToString(
                    it,
                    NO_WRAP
                )
            }
        )
    }

    @JavascriptInterface
    fun unBindDevice(
        mobileNumber: String?,
        appType: String?,
        appName: String?,
        callback: String?
    ) {
        clInterface.unBindDevice(mobileNumber, appType, appName, callback)
    }

    @JavascriptInterface
    fun verifyBiometricState(keyAlias: String, callback: String) {
        var error = false
        var verified = true
        var errorCode = "EXCEPTION"
        var errorMessage = ""

        try {
            if (Build.VERSION.SDK_INT < apiLevelForBiometricKeys) {
                errorMessage = "Android version below api level %d is not supported".format(apiLevelForBiometricKeys)
                error = true
                verified = false
                errorCode = "UNSUPPORTED_API_LEVEL"
                bridgeComponents.getTrackerInterface().trackAction("system", "debug", "upi_utils", "Error in verifyBiometricState", errorMessage)
            } else {
                val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
                keyStore.load(null)

                if (!keyStore.containsAlias(keyAlias)) {
                    errorMessage = "Key not found for alias: $keyAlias"
                    error = true
                    verified = false
                    errorCode = "KEY_NOT_FOUND"
                } else {
                    try {
                        // Keys in AndroidKeyStore need no protection parameter to read, hence
                        // null.
                        val entry = keyStore.getEntry(keyAlias, null)
                        if (entry is KeyStore.PrivateKeyEntry) {
                            val privateKey = entry.privateKey
                            // Test by attempting signing ops with the private key
                            val signature = Signature.getInstance("SHA256withECDSA")
                            signature.initSign(privateKey)
                            error = false
                            errorCode = "NA"
                            errorMessage = "NA"
                        } else {
                            error = true
                            verified = false
                            errorCode = "KEY_NOT_FOUND"
                            errorMessage = "Key entry is not a PrivateKeyEntry"
                        }
                    } catch (e: Exception) {
                        verified = false
                        error = true
                        errorCode = "EXCEPTION"
                        // Map known keystore failures to their error codes; anything else stays a generic exception.
                        when (e) {
                            is KeyPermanentlyInvalidatedException -> {
                                // KeyPermanentlyInvalidatedException is a subclass of
                                // InvalidKeyException, so its branch must come first or
                                // invalidated keys would be reported as INVALID_KEY.
                                errorCode = "PERMANENTLY_INVALIDATED_KEY"
                                errorMessage = "Key permanently invalidated due to biometric changes"
                            }
                            is UnrecoverableKeyException -> {
                                errorCode = "UNRECOVERABLE_KEY"
                                errorMessage = "Key is unrecoverable"
                            }
                            is InvalidKeyException -> {
                                errorCode = "INVALID_KEY"
                                errorMessage = "Invalid key"
                            }
                            else -> {
                                errorMessage = "Generic exception encountered"
                            }
                        }
                        bridgeComponents.getTrackerInterface().trackAndLogException(
                            LOG_TAG,
                            "api_call",
                            "external_sdk",
                            "VERIFY_BIOMETRIC_STATE",
                            "$errorMessage for alias: $keyAlias",
                            e
                        )
                    }
                }
            }
        } catch (e: Exception) {
            verified = false
            error = true
            errorMessage = e.message.toString()
            bridgeComponents.getTrackerInterface().trackAndLogException(
                LOG_TAG,
                "api_call",
                "external_sdk",
                "VERIFY_BIOMETRIC_STATE",
                "Exception in verifyBiometricState for alias: $keyAlias",
                e
            )
        }

        bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(
            callback,
            JSONObject().apply {
                put("verified", verified)
                put("error", error)
                put("errorCode", errorCode)
                put("errorMessage", errorMessage)
            }.toString().toByteArray(StandardCharsets.UTF_8).let {
                Base64.encodeToString(
                    it,
                    NO_WRAP
                )
            }
        )
    }

    @JavascriptInterface
    fun checkForSecureEnvironment(keyAlias: String, callback: String) {
        var isNewKey = false
        var error = false
        var errorMessage = "NA"
        var securityLevel = HardwareSecurityLevel.UNKNOWN
        try {
            val sdkInt = Build.VERSION.SDK_INT
            val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
            keyStore.load(null)
            if (!keyStore.containsAlias(keyAlias)) {
                val generateSecureKeyPair = generateSecureKey(keyAlias)
                // The pair's first value is the error flag, so a new key is counted only when
                // generation did not fail.
                isNewKey = !generateSecureKeyPair.first
                error = generateSecureKeyPair.first
                errorMessage =  if (error) generateSecureKeyPair.second else "NA"
            }

            // Checked again because the key may have just been created; when generation failed,
            // the failure message is kept instead of "Key not found".
            if (keyStore.containsAlias(keyAlias)) {
                try {
                    val entry = keyStore.getEntry(keyAlias, null)
                    if (entry is KeyStore.PrivateKeyEntry) {
                        val privateKey = entry.privateKey

                        // Check if the key is stored in hardware
                        val factory = KeyFactory.getInstance(privateKey.algorithm, ANDROID_KEYSTORE)
                        val keyInfo = factory.getKeySpec(privateKey, KeyInfo::class.java)
                        val isKeyGeneratedInSecureHardware = keyInfo.isInsideSecureHardware

                        // Only from API 31 (S) does KeyInfo report a security level, which
                        // separates StrongBox from TEE; on older versions a hardware-backed key is
                        // reported as TEE.
                        if (sdkInt >= Build.VERSION_CODES.S) {
                            securityLevel = when (keyInfo.securityLevel) {
                                KeyProperties.SECURITY_LEVEL_STRONGBOX -> HardwareSecurityLevel.STRONGBOX
                                KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT -> HardwareSecurityLevel.TEE
                                KeyProperties.SECURITY_LEVEL_SOFTWARE -> HardwareSecurityLevel.SOFTWARE
                                else -> HardwareSecurityLevel.UNKNOWN
                            }
                        } else {
                            securityLevel = if (isKeyGeneratedInSecureHardware) {
                                // Device has dedicated TEE hardware
                                HardwareSecurityLevel.TEE
                            } else {
                                // Device only has software fallback
                                HardwareSecurityLevel.SOFTWARE
                            }
                        }

                        bridgeComponents.getTrackerInterface().trackAction(
                            "system", 
                            "debug",
                            "upi_utils", 
                            "CHECK_SECURE_ENVIRONMENT", 
                            "TEE verification complete for alias: $keyAlias - securityLevel: $securityLevel"
                        )

                    } else {
                        // securityLevel stays UNKNOWN here, and this message still sets the error
                        // flag through the rule at the end.
                        errorMessage = "Key entry is not a PrivateKeyEntry"
                    }
                } catch (e: Exception) {
                    bridgeComponents.getTrackerInterface().trackAndLogException(
                        LOG_TAG, 
                        "api_call",
                        "external_sdk", 
                        "CHECK_SECURE_ENVIRONMENT", 
                        "Failed to verify TEE key security properties for alias: $keyAlias", 
                        e
                    )
                    errorMessage = "Failed to verify key: ${e.message}"
                }
            } else {
                if(!error){
                    errorMessage = "Key not found for alias: $keyAlias"
                }
            }
        } catch (e: Exception) {
            bridgeComponents.getTrackerInterface().trackAndLogException(
                LOG_TAG, 
                "api_call",
                "external_sdk", 
                "CHECK_SECURE_ENVIRONMENT", 
                "Exception in checkForSecureEnvironment for alias: $keyAlias", 
                e
            )
            errorMessage = "Exception: ${e.message}"
        }
        
         // Encode the result as a JSON object
        val jsonResponse = JSONObject().apply {
            // securityLevel is serialised by its enum name, e.g. "TEE", alongside its ordinal,
            // e.g. 2.
            put("isNewKeyGenerated", isNewKey)
            put("securityLevel", securityLevel)
            put("securityLevelCode", securityLevel.ordinal)
            // error is derived from the message: any message other than "NA" sets it, including
            // the non-exception "Key entry is not a PrivateKeyEntry".
            put("error", errorMessage != "NA")
            put("errorMessage", errorMessage)
        }
        
        val encodedResponse = Base64.encodeToString(
            jsonResponse.toString().toByteArray(StandardCharsets.UTF_8), 
            Base64.NO_WRAP
        )
        bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(
            callback, 
            encodedResponse
        )
    }

    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(bridgeComponents.context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * A success is sent with an empty errorCode and errorMessage and error false.
     */
    private fun notifyMerchantSuccess(event: String, payload: JSONObject, data: JSONObject?, merchantCallback: (JSONObject) -> Unit) {
        notifyMerchant("", "", false, event, payload, data, merchantCallback)
    }

    /**
     * Builds the envelope sent to the merchant: requestId defaults to "", service defaults to
     * "service", and a null data becomes an empty object. Any exception, including one thrown by
     * merchantCallback, is ignored, and the envelope is returned as filled so far.
     */
    private fun notifyMerchant(errorCode: String, errorMessage: String, error: Boolean, event: String, payload: JSONObject, data: JSONObject?, merchantCallback: (JSONObject) -> Unit): JSONObject {
        val response = JSONObject()
        try {
            response.put("requestId", payload.optString("requestId", ""))
            response.put("service", payload.optString("service", "service"))
            response.put("error", error)
            response.put("errorCode", errorCode)
            response.put("errorMessage", errorMessage)
            response.put("event", event)
            response.put("payload", data ?: JSONObject())
            merchantCallback.invoke(response)
        } catch (ignore: Exception) { }
        return response
    }

    /**
     * Returns 64 lowercase hex characters, or null only if SHA-256 cannot be obtained.
     */
    private fun getSHA256Hash(input: String): String? {
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(input.toByteArray(StandardCharsets.UTF_8))
            val hashBytes = digest.digest()
            return bytesToHexString(hashBytes)
        } catch (e: Exception) {
            return null
        }
    }

    private fun bytesToHexString(bytes: ByteArray): String {
        val hexString = StringBuilder()
        for (b in bytes) {
            // Masking with 0xff keeps negative bytes from sign-extending: byte -1 gives 255 and
            // "ff", not "ffffffff". A byte of 10 gives "a", which is padded to "0a" so each byte
            // is always two characters.
            val hex = Integer.toHexString(0xff and b.toInt())
            if (hex.length == 1) {
                hexString.append('0')
            }
            hexString.append(hex)
        }
        return hexString.toString()
    }

    /**
     * Generates an EC key pair (secp256r1) in the Android Keystore with the given alias.
     * If biometric authentication is enabled for the key, it requires user authentication.
     * Supports API level 23 and above for no-biometric keys.
     * Supports API level 24 and above for biometric keys.
     */
    private fun generateSecureKey(alias: String, enableBiometric: Boolean = false): Pair<Boolean, String> {
        // Returns (error, message): (false, "NA") on success and (true, reason) on failure.
        var error = true
        var errorMessage = ""
        try {
            // Only biometric requests are refused on older API levels; non-biometric keys go on to
            // the keystore.
            if (Build.VERSION.SDK_INT < apiLevelForBiometricKeys && enableBiometric) {
                errorMessage = "Android version below api level %d is not supported".format(if (enableBiometric) apiLevelForBiometricKeys else Build.VERSION_CODES.M)
                bridgeComponents.getTrackerInterface().trackAction("system", "debug", "upi_utils", "Error in generateSecureKey", errorMessage)
                return Pair(true, errorMessage)
            }
            
            val keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEYSTORE)
            val builder = KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
            )
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            if (enableBiometric) {
                // With no validity duration set, the key needs user authentication for every use,
                // not once per time window.
                builder.setUserAuthenticationRequired(true)
                // The key becomes invalid once a new biometric is enrolled after key generation.
                builder.setInvalidatedByBiometricEnrollment(true)
            }
            keyPairGenerator.initialize(builder.build())
            keyPairGenerator.generateKeyPair()
            bridgeComponents.getTrackerInterface().trackAction(
                "system", 
                "debug",
                "upi_utils", 
                "GENERATE_SECURE_KEY", 
                "Secure key generated successfully for alias: $alias (biometric-linked: $enableBiometric)"
            )
            error = false
            errorMessage = "NA"
        } catch (e: Exception) {
            bridgeComponents.getTrackerInterface().trackAndLogException(
                LOG_TAG,
                "api_call",
                "external_sdk",
                "GENERATE_SECURE_KEY",
                "Failed to generate secure key for alias: $alias",
                e
            )
            errorMessage = e.message ?: "Unknown error"
        }
        return Pair(error, errorMessage)
    }

    @JavascriptInterface
    fun getLocationDetails(callback: String) {
        runOnBackgroundThread {
            val locationDetail = JSONObject()
            try {
                locationDetail.put("lat", "00.000000")
                locationDetail.put("long", "00.000000")
                locationDetail.put("addr", "DEFAULT")
                locationDetail.put("error", true)
                if (ContextCompat.checkSelfPermission(bridgeComponents.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(bridgeComponents.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    val locationManager = bridgeComponents.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                    val location = when {
                        // Providers are tried in this order, and the first enabled one with a
                        // non-null last known location wins; the fused provider exists only from
                        // API 31 (S).
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> arrayOf(
                            LocationManager.FUSED_PROVIDER,
                            LocationManager.GPS_PROVIDER,
                            LocationManager.NETWORK_PROVIDER,
                            LocationManager.PASSIVE_PROVIDER)

                        else -> arrayOf(
                            LocationManager.GPS_PROVIDER,
                            LocationManager.NETWORK_PROVIDER,
                            LocationManager.PASSIVE_PROVIDER)
                    }.firstNotNullOfOrNull { provider ->
                        if (locationManager?.isProviderEnabled(provider) == true) {
                            locationManager.getLastKnownLocation(provider)?.also {
                                // A labelled return ends the lambda with this location; otherwise
                                // the lambda gives null and the next provider is tried.
                                return@firstNotNullOfOrNull it
                            }
                        }
                        null
                    }

                    if (location != null) {
                        val addr = fetchAddress(bridgeComponents.context, location)
                        // Six decimals in the default locale, so a locale with a comma decimal
                        // separator writes values such as "12,345678".
                        locationDetail.put("lat", "%.6f".format(Locale.getDefault(), location.latitude))
                        locationDetail.put("long", "%.6f".format(Locale.getDefault(), location.longitude))
                        locationDetail.put("addr", addr)
                        locationDetail.put("error", false)
                    } else {
                        locationDetail.put("errorMsg", "Could not fetch location from any provider")
                    }
                } else {
                    locationDetail.put("errorMsg", "No location permission given")
                }
            } catch (e: Exception) {
                bridgeComponents.trackerInterface.trackAndLogException(
                    LOG_TAG,
                    "action",
                    "system",
                    "upi_utils",
                    "Get Geocode Exception",
                    e
                )
                // A null message removes the errorMsg key from the JSON, so errorMsg may then be
                // absent.
                locationDetail.put("errorMsg", e.message)
            }

            bridgeComponents.getCallbackInvoker().invokeCallbackInDUIWebview(callback, locationDetail.toString())
        }
    }

    private fun fetchAddress(context: Context, location: Location): String {
        // Takes the first address line of the first Geocoder result. An empty result list makes
        // get(0) throw, and, like any other failure, this yields "DEFAULT". The lookup is
        // blocking, and its only caller runs it on a background thread.
        return try {
            val geocoder = Geocoder(context, Locale.getDefault())
            geocoder.getFromLocation(location.latitude, location.longitude, 1)
                ?.get(0)
                ?.getAddressLine(0)
                ?: "DEFAULT"
        } catch (e: Exception) {
            bridgeComponents.getTrackerInterface().trackAndLogException(LOG_TAG,
                    "action", "system", "upi_utils", "FetchAddress Exception", e)
            "DEFAULT"
        }
    }
}
