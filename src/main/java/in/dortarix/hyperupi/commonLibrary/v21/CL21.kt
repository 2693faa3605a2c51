/*
 * Wraps the CLServices client for a WebView bridge. Each public operation packages its work as a
 * CLTask and hands it to handleInit, which binds the service on the main thread and runs the task
 * once the connection is reported, or queues it if binding is already under way. Tasks reach the
 * service through the instance property, and performAction turns each result into a callback
 * string. The connection flag, the pending queue and IO_LOCK live in the companion object, so they
 * are shared by every CL21 object. getCredentials differs: its answer arrives later through a
 * ResultReceiver and is pushed to the WebView directly.
 */
package `in`.dortarix.hyperupi.commonLibrary.v21

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.util.Log

import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.ExecutorManager
import `in`.dortarix.hyperupi.commonLibraryUtils.CLInterface
import `in`.dortarix.hyperupi.commonLibraryUtils.CLInterface.CLTask

import java.util.Queue
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue

import org.json.JSONException
import org.json.JSONObject
import org.npci.upi.security.services.CLRemoteResultReceiver
import org.npci.upi.security.services.CLServices
import org.npci.upi.security.services.ServiceConnectionStatusNotifier

class CL21(private val bridgeComponents: BridgeComponents) : CLInterface(bridgeComponents) {

    /**
     * Per-object copy of the service, written by validateIfCLInstanceIsNull whenever it sees a
     * non-null service. The instance getter falls back to it when the shared companion reference
     * is null.
     */
    private var orgNpciCLService: CLServices? = null
    /**
     * Resolution order is the companion npciClServices, then a fresh getClServicesInstance lookup
     * if orgNpciCLService is null, else orgNpciCLService. The lookup result is not stored, so it
     * is repeated on every read until a service is set. When the lookup returns null or throws,
     * the outcome is tracked and null is returned.
     */
    private val instance: CLServices?
        get() = npciClServices
            ?: if (orgNpciCLService == null) {
                try {
                    CLServices.getClServicesInstance() ?: run {
                        bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "Get CL Service Instance", "null")
                        null
                    }
                } catch (e: Exception) {
                    bridgeComponents.trackerInterface.trackAndLogException(
                        LOG_TAG,
                        "api_call",
                        "external_sdk",
                        "cl_interface",
                        "Exception in getCLInstance : getClServicesInstance function not found",
                        e
                    )
                    null
                }
            } else {
                bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "Get CL Service Instance From Member", "null")
                orgNpciCLService
            }

    companion object {
        /**
         * Shared across all CL21 objects, so a service stored through one object is seen by the
         * instance getter of every other.
         */
        private var npciClServices: CLServices? = null
        /**
         * Set on the first serviceConnected and never reset in this class, not even by
         * serviceDisconnected. handleInit reads it to decide whether an already-initiated service
         * can run a task at once.
         */
        internal var isServiceConnected = false
        /**
         * Serialises storing the service and running the first task in serviceConnected against
         * the timeout runnable, which runs on a Timer thread.
         */
        internal val IO_LOCK = Object()
        /**
         * Holds tasks, each with its triggerCallback, that arrived while initService reported the
         * service as already initiated but not yet connected. It is drained in serviceConnected;
         * a task's timeout runnable takes that task out.
         */
        internal val clTaskQueue: Queue<Pair<CLTask, Boolean>> = ConcurrentLinkedQueue()
    }

    // Runs the action on the CL service and maps its result; falls back to the plain callback when no service is available
    private fun CLServices?.performAction(
        callback: String?,
        function: (String) -> String? = { getCallbackStringWithResult(callback, it) },
        action: CLServices.() -> String
    ): String? {
        // If the service action returns "x", the result is getCallbackStringWithResult(callback,
        // "x"). With no service, the action never runs and getCallbackString(callback) is
        // returned. The same fallback applies when the mapping function itself returns null.
        return this?.let { function(it.action()) } ?: getCallbackString(callback)
    }

    /**
     * Returns false only when the passed service, a fresh getClServicesInstance lookup and this
     * object's orgNpciCLService are all null. Any non-null service found along the way is stored
     * by validateIfCLInstanceIsNull. If the lookup throws, the exception is logged and true is
     * returned.
     */
    internal fun setCLInstance(orgNpciCLService: CLServices?): Boolean {
        if (orgNpciCLService.validateIfCLInstanceIsNull()) {
            try {
                if (CLServices.getClServicesInstance().validateIfCLInstanceIsNull()) {
                    npciClServices = this.orgNpciCLService ?: return false
                }
            } catch (e: Exception) {
                bridgeComponents.trackerInterface.trackAndLogException(
                    LOG_TAG,
                    "api_call",
                    "external_sdk",
                    "cl_interface",
                    "Exception in setCLInstance : getClServicesInstance function not found",
                    e
                )
            }
        }
        return true
    }

    /**
     * Besides the null test this has side effects: a non-null receiver becomes both the per-object
     * and the shared reference, and lock is cleared. It returns true only for null.
     */
    private fun CLServices?.validateIfCLInstanceIsNull(): Boolean {
        bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "Set CL Service Instance", "true")
        return if (this == null) {
            bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "Set CL Service Instance", "null")
            true
        } else {
            this@CL21.orgNpciCLService = this
            npciClServices = this
            lock = false
            false
        }
    }

    /**
     * The callback receives the raw service response unchanged.
     */
    override fun getBalance(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, callback: String?) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    val response = getBalance(mobileNumber, deviceId, accountReferenceId)
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "LITE_BALANCE", response)
                    response
                }
            }
        })
    }

    /**
     * A fixed string that is never read from the service; getVersionFromCL is the call that asks
     * the service.
     */
    override fun getCLVersion(): String {
        return "1.8"
    }

    override fun getChallenge(type: String?, deviceId: String?, callback: String?) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    val challenge = getChallenge(type, deviceId)
                    // The JSON object is built only for tracking. The callback receives the bare
                    // challenge string returned below.
                    JSONObject().apply {
                        try {
                            put("type", type)
                            put("deviceId", deviceId)
                            put("challenge", challenge)
                        } catch (e: JSONException) {
                            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in getChallenge", e)
                        }
                        bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "CHALLENGE", this)
                    }
                    challenge
                }
            }
        })
    }

    override fun getCredentials(
        keyCode: String?,
        listKeyPayload: String?,
        credAllowed: String?,
        configuration: String?,
        salt: String?,
        payInfo: String?,
        trust: String?,
        languagePref: String?,
        callback: String?
    ) {
        // Handler() takes the calling thread's Looper, so getCredentials must be called on a
        // thread that has one. onReceiveResult then runs on that same thread.
        val result = object : ResultReceiver(Handler()) {
            override fun onReceiveResult(resultCode: Int, bundle: Bundle?) {
                super.onReceiveResult(resultCode, bundle)
                bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "GET_CREDENTIALS_RESP", "$resultCode $bundle}")
                // A null bundle produces no callback at all, so the caller hears nothing for that
                // result.
                bundle?.let {
                    val data = JSONObject()
                    for (key in it.keySet()) {
                        try {
                            // Every bundle entry is copied under its own key, with the value
                            // passed through wrap. A key whose put fails is logged and skipped,
                            // and the remaining keys still go out.
                            data.put(key, wrap(it.get(key)))
                        } catch (e: JSONException) {
                            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in getCredentials", e)
                        }
                    }
                    try {
                        // resultCode is written after the bundle keys, so it replaces any bundle
                        // entry of the same name. For example, a bundle {credBlocks: ...} with
                        // code 1 gives {"credBlocks": ..., "resultCode": 1}.
                        data.put("resultCode", resultCode)
                    } catch (e: Exception) {
                        bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in getCredentials", e)
                    }
                    getCallbackStringWithResult(callback, data.toString())?.let { bridgeComponents.jsCallback?.addJsToWebView(it) }
                }
            }
        }
        // getCredential takes this remote wrapper rather than the local receiver, and results
        // reach onReceiveResult through it.
        val remoteResultReceiver = CLRemoteResultReceiver(result)

        // Passes triggerCallback = false explicitly, where the other operations use the default.
        // Here the real answer comes later through remoteResultReceiver, not from runOnInit's
        // return value.
        handleInit(false, object : CLTask {
            // Only this task asks to run on the main thread; the other tasks keep the CLTask
            // default.
            override val runOnMainThread: Boolean
                get() = true

            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "NPCI_CL", "OPENED")
                    try {
                        // If getCredential throws, the plain callback is pushed at once so the
                        // caller is not left waiting. runOnInit returns an empty string in both
                        // cases.
                        getCredential(keyCode, listKeyPayload, credAllowed, configuration, salt, payInfo, trust, languagePref, remoteResultReceiver)
                    } catch (e: Exception) {
                        bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in getCredentials", e)
                        getCallbackString(callback)?.let { bridgeComponents.jsCallback?.addJsToWebView(it) }
                    }
                    ""
                }
            }
        })
    }

    /**
     * Makes the same service call as getBalance but forwards only the "balance" field. For
     * example, {"balance":"120.00",...} yields "120.00". If the response lacks the field or cannot
     * be parsed, the string "null" is forwarded instead.
     */
    override fun getUPILiteBalance(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, callback: String?) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    val response = getBalance(mobileNumber, deviceId, accountReferenceId)
                    val balance = try {
                        JSONObject(response).getString("balance")
                    } catch (e: JSONException) {
                        bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in getBalance while parsing JSON", e)
                        "null"
                    }
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "LITE_BALANCE", response)
                    balance
                }
            }
        })

    }

    /**
     * Unlike the other operations, the callback here is non-null.
     */
    override fun getVersionFromCL(callback: String) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    getClVersion().apply {
                        bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "GET_VERSION_FROM_CL", this)
                    }
                }
            }
        })
    }

    /**
     * initService is attempted on the main thread for every task. The first successful call runs
     * the task from serviceConnected. A "Service already initiated" exception runs the task now or
     * queues it under a 10 s timeout. Any other exception fails the task through
     * executeAndSendCLCallback with false.
     */
    override fun handleInit(triggerCallback: Boolean, clTask: CLTask) {
        ExecutorManager.runOnMainThread {
            try {
                CLServices.initService(
                    context,
                    object : ServiceConnectionStatusNotifier {
                        override fun serviceConnected(clServices: CLServices?) {
                            bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "SERVICE_CONNECTED", "true")
                            // Set before the instance is stored, so a task on another path may see
                            // the flag true while instance is still null. That is why the
                            // already-initiated branch checks both.
                            isServiceConnected = true
                            findAndRemoveProvider()
                            synchronized(IO_LOCK) {
                                // setCLInstance is false only when no service could be found or
                                // kept. The first task is then reported with false instead of
                                // being run against a null service.
                                if (setCLInstance(clServices)) {
                                    executeAndSendCLCallback(clTask, triggerCallback, true)
                                } else {
                                    executeAndSendCLCallback(clTask, triggerCallback, false)
                                }
                            }
                            // Queued tasks always get true and the triggerCallback value they were
                            // queued with. This loop runs outside IO_LOCK.
                            while (clTaskQueue.peek() != null) {
                                clTaskQueue.poll()?.let { (task, queuedTrigger) ->
                                    executeAndSendCLCallback(task, queuedTrigger, true)
                                }
                            }
                        }

                        override fun serviceDisconnected() {
                            // Only restores the provider and logs. The stored service references
                            // and isServiceConnected are left unchanged.
                            addProviderBack()
                            bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "SERVICE_CONNECTED", "false")
                            Log.e("Error Code : 843", "Description : NPCI Service Disconnected")
                        }
                    }
                )
            } catch (e: Exception) {
                // This tracking event fires for every exception from initService, not only for the
                // already-initiated case.
                bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "SERVICE_INITIATED", "true")
                // Matches the exception message exactly; any other wording takes the failure
                // branch below.
                if ("Service already initiated" == e.message) {
                    // Both conditions are needed, because isServiceConnected is set before
                    // setCLInstance stores a service.
                    if (isServiceConnected && instance != null) {
                        executeAndSendCLCallback(clTask, triggerCallback, true)
                    } else {
                        clTaskQueue.add(clTask to triggerCallback)
                        // Fails this task if the service is still locked after the timeout
                        val runnable = Runnable {
                            synchronized(IO_LOCK) {
                                // lock is cleared by validateIfCLInstanceIsNull once a service is
                                // stored. If it is still set after the timeout, this task leaves
                                // the queue and is reported with false; the others keep waiting
                                // for their own timeouts.
                                if (lock) {
                                    clTaskQueue.remove(clTask to triggerCallback)
                                    executeAndSendCLCallback(clTask, triggerCallback, false)
                                }
                            }
                        }
                        // Each queued task schedules its own Timer, firing once after 10000 ms on
                        // that timer's thread, which then ends.
                        val timer = Timer()
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                runnable.run()
                                timer.cancel()
                            }
                        }, 10000)
                    }
                } else {
                    // Initialisation failures other than the already-initiated case go straight to
                    // a failed callback, without queuing.
                    Log.e("NPCICL", "intialiseNPCICL", e)
                    executeAndSendCLCallback(clTask, triggerCallback, false)
                }
            }
        }
    }

    override fun isBound(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, callback: String?) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    val response = isBound(mobileNumber, deviceId, accountReferenceId)
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "UPI_BOUND", response)
                    response
                }
            }
        })
    }

    /**
     * Bypasses handleInit: isDeviceSupported is a static call taking context, run on a background
     * thread, and its raw response goes to the callback.
     */
    override fun isDeviceSupported(callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            val response = CLServices.isDeviceSupported(context)
            bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "DEVICE_SUPPORTED", response)
            getCallbackStringWithResult(callback, response)?.let { bridgeComponents.jsCallback?.addJsToWebView(it) }
        }
    }

    /**
     * Makes the same service call as isBound and differs only in its tracking label.
     */
    override fun isUpiLiteBound(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, callback: String?) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    val response = isBound(mobileNumber, deviceId, accountReferenceId)
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "UPI_LITE_BOUND", response)
                    response
                }
            }
        })
    }

    /**
     * Given {"isDeviceRooted":"false","supportedFeatures":"UPI-Lite,..."}, the result is "true". A
     * rooted value of "true" (case-insensitive, via toBoolean), a feature list without the
     * substring "UPI-Lite", a missing key or unparsable JSON all leave "false".
     */
    override fun isUpiLiteSupported(callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            var resultValue = "false"
            val details = CLServices.isDeviceSupported(context)
            bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "UPI_LITE_SUPPORTED", details)
            try {
                val data = JSONObject(details)
                val isDeviceRooted = data.getString("isDeviceRooted")
                val supportedFeatures = data.getString("supportedFeatures")
                // contains is a plain substring test on the features string, not a parse of a
                // list.
                if (!isDeviceRooted.toBoolean() && supportedFeatures.contains("UPI-Lite")) {
                    resultValue = "true"
                }
            } catch (e: Exception) {
                bridgeComponents.trackerInterface.trackAndLogException(
                    LOG_TAG,
                    "api_call",
                    "external_sdk",
                    "cl_interface",
                    "Exception in isDeviceSupported while parsing JSON",
                    e
                )
            }
            getCallbackStringWithResult(callback, resultValue)?.let { bridgeComponents.jsCallback?.addJsToWebView(it) }
        }
    }

    /**
     * The JSON object only feeds the tracking call. The callback gets register.toString().
     */
    override fun registerApp(appName: String?, mobileNumber: String?, deviceId: String?, hmac: String?, callback: String?) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    val register = registerApp(appName, mobileNumber, deviceId, hmac, random)
                    JSONObject().apply {
                        try {
                            put("appName", appName)
                            put("mobileNumber", mobileNumber)
                            put("deviceId", deviceId)
                            put("hmac", hmac)
                            put("register", register)
                        } catch (e: JSONException) {
                            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in registerApp", e)
                        }
                        bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "REGISTER_APP", this)
                    }
                    register.toString()
                }
            }
        })
    }

    /**
     * Shares its service call and tracking label with registerUPILiteState.
     */
    override fun registerState(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, riskParams: String?, callback: String?) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    val register = registerState(mobileNumber, deviceId, accountReferenceId, riskParams)
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "LITE_STATE", register)
                    register.toString()
                }
            }
        })
    }

    /**
     * Makes the same registerVaultOnboarding service call as the method below, differing only in
     * its tracking label.
     */
    override fun registerUPILiteOnboarding(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, xmlPayload: String?, callback: String?) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    val register = registerVaultOnboarding(mobileNumber, deviceId, accountReferenceId, xmlPayload)
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "UPI_LITE_ONBOARDING", register)
                    register.toString()
                }
            }
        })
    }

    override fun registerUPILiteState(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, riskParams: String?, callback: String?) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    val register = registerState(mobileNumber, deviceId, accountReferenceId, riskParams)
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "LITE_STATE", register)
                    register.toString()
                }
            }
        })
    }

    override fun registerVaultOnboarding(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, xmlPayload: String?, callback: String?) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    val register = registerVaultOnboarding(mobileNumber, deviceId, accountReferenceId, xmlPayload)
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "LITE_ONBOARDING", register)
                    register.toString()
                }
            }
        })
    }

    /**
     * The service's result is forwarded as its toString() form.
     */
    override fun removeBioAuthData(mobileNumber: String?, deviceId: String?, appName: String?, bioAuthRef: String?, callback: String?) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    val remove = removeBioAuthData(mobileNumber, deviceId, appName, bioAuthRef)
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "REMOVE_BIO_AUTH_DATA", remove)
                    remove.toString()
                }
            }
        })
    }

    /**
     * The service response is forwarded through toString(), and it is tracked under the
     * UPI_LITE_BOUND label.
     */
    override fun unBindDevice(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, callback: String?) {
        handleInit(clTask = object : CLTask {
            override fun runOnInit(): String? {
                return instance.performAction(callback) {
                    val response = unBindDevice(mobileNumber, deviceId, accountReferenceId)
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "UPI_LITE_BOUND", response)
                    response.toString()
                }
            }
        })
    }

}
