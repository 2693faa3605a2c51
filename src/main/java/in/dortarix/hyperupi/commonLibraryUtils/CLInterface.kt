/*
 * Base class whose operations answer web-view calls through JavaScript callbacks. Each open
 * operation defaults to fallbackResponse, which logs the call and sends the current message,
 * Base64-encoded, to the named window.callUICallback handler; subclasses override the operations
 * they handle. Task results go through executeAndSendCLCallback, which picks a thread, builds the
 * task's script, restores the "SC" security provider taken out by findAndRemoveProvider, and then
 * posts the script. generateRandom must run before populateHMAC or generateTrustCred, since the
 * stored random is both their hash salt and their GCM nonce. The remaining helpers turn arrays and
 * objects into org.json values.
 */
package `in`.dortarix.hyperupi.commonLibraryUtils

import android.content.Context
import android.util.Base64

import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.ExecutorManager

import java.security.MessageDigest
import java.security.Provider
import java.security.SecureRandom
import java.security.Security

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class CLInterface(private val bridgeComponents: BridgeComponents) {
    protected val context: Context = bridgeComponents.context
    protected var lock = true
    /**
     * provider and position hold the removed "SC" provider and its zero-based index; position -1
     * means it was not found, and addProviderBack then does nothing.
     */
    private var provider: Provider? = null
    private var position: Int = -1
    /**
     * Text returned by getCLVersion and sent by every default operation; a subclass may replace
     * it, as FallbackCLInterface does with CLASS_NOT_FOUND.
     */
    protected var message: String = "METHOD_NOT_FOUND"
    val LOG_TAG: String = "CL"
    /**
     * Base64 text of the last generateRandom value, null until that runs; populateHMAC and
     * generateTrustCred read it as both salt and nonce.
     */
    var random: String? = null
        protected set

    open fun isUpiLiteSupported(callback: String?) {
        fallbackResponse("isUpiLiteSupported", callback)
    }

    open fun isUpiLiteBound(
        vpa: String?,
        merchantId: String?,
        subMerchantId: String?,
        callback: String?
    ) {
        fallbackResponse("isUpiLiteBound", callback)
    }

    open fun registerUPILiteOnboarding(
        vpa: String?,
        uidaiId: String?,
        reqMobileNumber: String?,
        metaData: String?,
        callback: String?
    ) {
        fallbackResponse("registerUPILiteOnboarding", callback)
    }

    open fun isBound(
        vpa: String?,
        merchantId: String?,
        subMerchantId: String?,
        callback: String?
    ) {
        fallbackResponse("isBound", callback)
    }

    open fun getChallenge(vpa: String?, txnId: String?, callback: String?) {
        fallbackResponse("getChallenge", callback)
    }

    open fun registerApp(
        mPin: String?,
        vpa: String?,
        merchantId: String?,
        subMerchantId: String?,
        callback: String?
    ) {
        fallbackResponse("registerApp", callback)
    }

    open fun getCredentials(
        vpa: String?,
        txnId: String?,
        mPin: String?,
        limitLower: String?,
        limitUpper: String?,
        otpLower: String?,
        otpUpper: String?,
        metaData: String?,
        callback: String?
    ) {
        fallbackResponse("getCredentials", callback)
    }

    /**
     * Unlike the other defaults this also returns message, so callers get METHOD_NOT_FOUND unless
     * a subclass changes it; the null callback means nothing is posted.
     */
    open fun getCLVersion(): String {
        fallbackResponse("getCLVersion", null)
        return message
    }

    open fun getVersionFromCL(callback: String) {
        fallbackResponse("getVersionFromCL", callback)
    }

    open fun getBalance(
        vpa: String?,
        ifsc: String?,
        account: String?,
        callback: String?
    ) {
        fallbackResponse("getBalance", callback)
    }

    open fun isDeviceSupported(callback: String?) {
        fallbackResponse("isDeviceSupported", callback)
    }

    open fun removeBioAuthData(
        vpa: String?,
        credAllowed: String?,
        deRegisterUrl: String?,
        subMerchantId: String?,
        callback: String?
    ) {
        fallbackResponse("removeBioAuthData", callback)
    }

    open fun unBindDevice(
        vpa: String?,
        credAllowed: String?,
        deRegisterUrl: String?,
        callback: String?
    ) {
        fallbackResponse("unBindDevice", callback)
    }

    open fun registerVaultOnboarding(
        vpa: String?,
        uidInfo: String?,
        reqMobileNumber: String?,
        metaData: String?,
        callback: String?
    ) {
        fallbackResponse("registerVaultOnboarding", callback)
    }

    open fun getUPILiteBalance(
        vpa: String?,
        ifsc: String?,
        account: String?,
        callback: String?
    ) {
        fallbackResponse("getUPILiteBalance", callback)
    }

    open fun registerState(
        vpa: String?,
        oldCred: String?,
        newCred: String?,
        stateData: String?,
        callback: String?
    ) {
        fallbackResponse("registerState", callback)
    }

    open fun registerUPILiteState(
        vpa: String?,
        oldCred: String?,
        newCred: String?,
        stateData: String?,
        callback: String?
    ) {
        fallbackResponse("registerUPILiteState", callback)
    }

    /**
     * Records the call name together with message, then posts message to the callback; a null
     * fCallback yields no script, so only the log entry remains.
     */
    private fun fallbackResponse(funcName: String, fCallback: String?) {
        bridgeComponents.trackerInterface.trackAction(
            LOG_TAG,
            "api_call",
            "external_sdk",
            "cl_interface",
            "$funcName: $message"
        )
        getCallbackStringWithResult(fCallback, message)?.let { callback ->
            bridgeComponents.jsCallback?.addJsToWebView(callback)
        }
    }

    /**
     * Runs on the background thread unless the task sets runOnMainThread, whose default is false.
     */
    fun executeAndSendCLCallback(clTask: CLTask, forceSend: Boolean, isDone: Boolean) {
        if (clTask.runOnMainThread) {
            ExecutorManager.runOnMainThread { sendCLCallback(clTask, forceSend, isDone) }
        } else {
            ExecutorManager.runOnBackgroundThread { sendCLCallback(clTask, forceSend, isDone) }
        }
    }

    // Temporarily removes the "SC" security provider, remembering its position so addProviderBack can restore it.
    fun findAndRemoveProvider() {
        // The index is looked up only while no provider is held, so calls after the first removal
        // reuse the first index.
        if (provider == null) {
            val providers = Security.getProviders()
            val length = providers.size
            for (i in 0 until length) {
                if (providers[i].name == "SC") {
                    position = i
                    break
                }
            }
        }
        // Once an index is known, removal happens on every call.
        if (position != -1) {
            provider = Security.getProvider("SC")
            Security.removeProvider("SC")
        }
    }

    fun generateRandom(): String {
        // 16 random bytes become 24 Base64 characters (22 plus "=="), which aesEncrypt later
        // decodes back into a 16-byte GCM nonce.
        val random = SecureRandom()
        val bytes = ByteArray(16)
        random.nextBytes(bytes)
        val randomStr = Base64.encodeToString(bytes, Base64.NO_WRAP)
        this.random = randomStr
        return randomStr
    }

    private fun sendCLCallback(clTask: CLTask, forceSend: Boolean, isDone: Boolean) {
        // The script is built before the provider is restored, so runOnInit still runs with "SC"
        // removed if findAndRemoveProvider was called.
        val runOnInit = clTask.runOnInit()
        addProviderBack()
        // The provider is restored whatever the flags are; the script is posted only when
        // forceSend is true or isDone is false, so forceSend=false with isDone=true posts nothing.
        if (forceSend || !isDone) {
            runOnInit?.let { callback ->
                bridgeComponents.jsCallback?.addJsToWebView(callback)
            }
        }
    }

    fun addProviderBack() {
        val provider = this.provider
        if (position != -1 && provider != null) {
            // insertProviderAt counts positions from 1, position from 0.
            Security.insertProviderAt(provider, position + 1)
        }
    }

    /**
     * Hashes "key|sessionID|deviceID" (null parts become the text "null") salted with random. It
     * then encrypts the 32-byte digest with AES-GCM, using the decoded iv argument as the key and
     * random as the nonce. The 48-byte result (digest plus 16-byte tag) comes back as Base64. Any
     * failure, such as a key of the wrong length, is logged and gives null.
     */
    fun populateHMAC(key: String?, sessionID: String?, iv: String?, deviceID: String?): String? {
        return try {
            val data = "$key|$sessionID|$deviceID"
            Base64.encodeToString(
                aesEncrypt(
                    sha256(data, random),
                    Base64.decode(iv, Base64.NO_WRAP),
                    random
                ), Base64.NO_WRAP
            )
        } catch (exception: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in populateHMAC", exception)
            null
        }
    }

    /**
     * Same steps as populateHMAC over truncatedKey alone, with a null truncatedKey hashed as the
     * text "null".
     */
    fun generateTrustCred(truncatedKey: String?, iv: String?): String? {
        return try {
            Base64.encodeToString(
                aesEncrypt(
                    sha256(truncatedKey ?: "null", random),
                    Base64.decode(iv, Base64.NO_WRAP),
                    random
                ), Base64.NO_WRAP
            )
        } catch (exception: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in generateTrustCred", exception)
            null
        }
    }

    /**
     * key is raw bytes and must be 16, 24 or 32 long. iv is Base64 text, decoded here.
     */
    fun aesEncrypt(data: ByteArray, key: ByteArray, iv: String?): ByteArray {
        // doFinal returns the ciphertext followed by the authentication tag, so the output is 16
        // bytes longer than data.
        return Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)))
        }.doFinal(data)
    }

    fun sha256(text: String, salt: String?): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        // Salt bytes go in first, so the result is SHA-256 of the salt followed by the UTF-8 text,
        // always 32 bytes.
        digest.update(Base64.decode(salt, Base64.NO_WRAP))
        return digest.digest(text.toByteArray(charset("UTF-8")))
    }

    fun decodeNPCIXmlKeys(str: String?): String {
        // The decoded bytes become a String in the platform default charset.
        return String(Base64.decode(str, Base64.NO_WRAP))
    }

    @Throws(JSONException::class)
    fun toJSONArray(`object`: Any): JSONArray {
        val result = JSONArray()
        if (!`object`.javaClass.isArray) {
            throw JSONException("Not a primitive array: " + `object`.javaClass)
        }
        val length = java.lang.reflect.Array.getLength(`object`)
        for (i in 0 until length) {
            result.put(wrap(java.lang.reflect.Array.get(`object`, i)))
        }
        return result
    }

    /**
     * Converts a value into something JSONObject or JSONArray can hold. null becomes
     * JSONObject.NULL; collections, arrays and maps become JSON containers; boxed primitives and
     * strings pass through. Objects from java.* packages become their toString text, and anything
     * else, or any exception, gives null.
     */
    fun wrap(o: Any?): Any? {
        if (o == null) {
            return JSONObject.NULL
        }
        if (o is JSONArray || o is JSONObject) {
            return o
        }
        if (o == JSONObject.NULL) {
            return o
        }
        try {
            if (o is Collection<*>) {
                return JSONArray(o)
            } else if (o.javaClass.isArray) {
                return toJSONArray(o)
            }
            if (o is Map<*, *>) {
                return JSONObject(o)
            }
            if (o is Boolean ||
                o is Byte ||
                o is Char ||
                o is Double ||
                o is Float ||
                o is Int ||
                o is Long ||
                o is Short ||
                o is String
            ) {
                return o
            }
            // A java.math.BigDecimal or java.util.Date, for example, is sent as its toString text,
            // while a class from another package falls through to null.
            if (o.javaClass.getPackage() != null) {
                val objectPackage: Package = o.javaClass.getPackage()!!
                val name = objectPackage.name
                if (name != null && name.startsWith("java.")) {
                    return o.toString()
                }
            }
        } catch (ex: Exception) {
            // Failures are logged, not rethrown, and the method then returns null.
            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in wrap", ex)
        }
        return null
    }

    /**
     * Builds a call with no argument; a null callback gives null, so callers post nothing.
     */
    fun getCallbackString(callback: String?): String? {
        return if (callback != null) {
            "window.callUICallback(\"$callback\")"
        } else {
            null
        }
    }

    /**
     * The result is Base64-encoded so quotes or newlines in it cannot break the JavaScript string
     * literal, e.g. "hi" is sent as "aGk=".
     */
    fun getCallbackStringWithResult(callback: String?, result: String): String? {
        return if (callback != null) {
            "window.callUICallback(\"$callback\", \"${Base64.encodeToString(result.toByteArray(charset("UTF-8")), Base64.NO_WRAP)}\");"
        } else {
            null
        }
    }

    /**
     * Implemented by subclasses, with shouldAutoCall defaulting to true; FallbackCLInterface
     * throws here.
     */
    abstract fun handleInit(shouldAutoCall: Boolean = true, clTask: CLTask)

    /**
     * runOnInit supplies the script that sendCLCallback posts, or null to post nothing;
     * runOnMainThread picks the thread in executeAndSendCLCallback.
     */
    interface CLTask {
        fun runOnInit(): String?

        val runOnMainThread: Boolean
            get() = false
    }
}
