/*
 * Connects web-view calls to the CLServices SDK at version 1.8 and returns each result to
 * JavaScript as a callback string. Each public operation wraps its SDK call in a CLTask and passes
 * it to handleInit. handleInit calls CLServices.initService; when the service connects, it stores
 * the instance through setCLInstance, runs the task through executeAndSendCLCallback and then
 * drains the shared task queue. When initService throws "Service already initiated", the task
 * either runs at once or waits in the queue with a 10 000 ms timeout, which fails it unless lock
 * has been cleared first. The service reference, connection flag, lock object and queue live in
 * the companion object, so every CL18 object shares them.
 */
package `in`.dortarix.hyperupi.commonLibrary.v18

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.util.Log
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.ExecutorManager
import `in`.dortarix.hyperupi.commonLibraryUtils.CLInterface
import java.util.Queue
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONException
import org.json.JSONObject
import org.npci.upi.security.services.CLRemoteResultReceiver
import org.npci.upi.security.services.CLServices
import org.npci.upi.security.services.ServiceConnectionStatusNotifier

/**
 * Keeps its own fallback reference, orgNpciCLService, next to the companion fields that all CL18
 * objects share.
 */
class CL18(private val bridgeComponents: BridgeComponents) : CLInterface(bridgeComponents) {

    /**
     * Holds the last non-null service passed to validateIfCLInstanceIsNull. getCLInstance falls
     * back to it when the companion npciClServices is null, and setCLInstance copies it back into
     * that field.
     */
    private var orgNpciCLService: CLServices? = null

    /**
     * Same literal that getVersionFromCL sends to the web view, so both must change together.
     */
    override fun getCLVersion(): String {
        return "1.8"
    }

    /**
     * g makes the SDK call on a non-null service, and f turns g's raw result into a callback
     * string. By default f wraps it with getCallbackStringWithResult(callback, result). If
     * clService is null, g never runs and getCallbackString(callback) is returned. The same
     * fallback applies when f returns null.
     */
    private fun performAction(clService: CLServices?, callback: String?,
                              f: (result: String) -> String? = { getCallbackStringWithResult(callback, it) },
                              g: (clService: CLServices) -> String
                                                              ): String? {
        // The return inside the nested let leaves performAction itself, so the fallback below is
        // reached only for a null service or a null f result.
        clService?.let { services ->
            val result = f(g(services))
            result?.let { res ->
                return res
            }
        }
        return getCallbackString(callback)
    }

    /**
     * Looks in three places in order: the companion npciClServices, then this object's
     * orgNpciCLService, then the SDK's static getClServicesInstance(). The instance found is only
     * returned, never stored; storing happens only in validateIfCLInstanceIsNull and
     * setCLInstance.
     */
    private fun getCLInstance(): CLServices? {
        var npciCLService: CLServices? = npciClServices
        if (npciCLService == null) {
            if (orgNpciCLService == null) {
                try {
                    // Reached only when neither field holds a service; a null here is tracked and
                    // the method returns null.
                    val clServicesInstance = CLServices.getClServicesInstance()
                    if (clServicesInstance == null) {
                        bridgeComponents.trackerInterface.trackAction("system",
                                                 "debug", "cl_interface", "Get CL Service Instance", "null")
                    } else {
                        npciCLService = clServicesInstance
                    }
                } catch (e: Exception) {
                    // Any exception from the static lookup ends up here, whatever its message, and
                    // the method then returns null.
                    bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk",
                                                      "cl_interface", "Exception in getCLInstance : getClServicesInstance function not found", e)
                }
            } else {
                bridgeComponents.trackerInterface.trackAction("system",
                                         "debug", "cl_interface", "Get CL Service Instance From Member", "null")
                npciCLService = orgNpciCLService
            }
        }
        return npciCLService
    }

    /**
     * Returns false only when the given service, the SDK's static instance and orgNpciCLService
     * are all null. A non-null service from either of the first two is stored by
     * validateIfCLInstanceIsNull. Example: clService null, static instance non-null, so the
     * service is stored, lock is cleared and the result is true. An exception from the static
     * lookup is tracked and the method still returns true.
     */
    private fun setCLInstance(npciCLService: CLServices?): Boolean {
        if (validateIfCLInstanceIsNull(npciCLService)) {
            try {
                if (validateIfCLInstanceIsNull(CLServices.getClServicesInstance())) {
                    // On this fallback path only npciClServices is set; lock is left as it is.
                    val memberService = orgNpciCLService ?: return false
                    npciClServices = memberService
                }
            } catch (e: Exception) {
                bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk",
                                                  "cl_interface", "Exception in setCLInstance : getClServicesInstance function not found", e)
            }
        }
        return true
    }

    /**
     * Returns true when the argument is null. When it is non-null, it also stores the service in
     * both fields and clears lock, so callers rely on this side effect. The "Set CL Service
     * Instance" event is tracked with "true" on every call, before the null check.
     */
    private fun validateIfCLInstanceIsNull(npciCLService: CLServices?): Boolean {
        bridgeComponents.trackerInterface.trackAction("system",
                                 "debug", "cl_interface", "Set CL Service Instance", true.toString())
        return if(npciCLService == null) {
            bridgeComponents.trackerInterface.trackAction("system",
                                     "debug", "cl_interface", "Set CL Service Instance", "null")
                true
        } else {
            orgNpciCLService = npciCLService
            npciClServices = npciCLService
            // The timeout runnables in handleInit check lock under IO_LOCK, so clearing it here
            // turns any pending timeout into a no-op.
            lock = false
            false
        }
    }

    /**
     * Runs on a background thread and uses handleInit's default triggerCallback. The closure
     * returns the raw challenge as the result; the JSON object is built only for tracking.
     */
    override fun getChallenge(type: String?, deviceId: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            handleInit (
                clTask = object : CLInterface.CLTask {
                    override fun runOnInit(): String? {
                        return performAction(getCLInstance(), callback)
                        { clService : CLServices ->
                            val challenge = clService.getChallenge(type, deviceId)
                            val resWithType = JSONObject()
                            try {
                                resWithType.put("type", type)
                                resWithType.put("deviceId", deviceId)
                                resWithType.put("challenge", challenge)
                            } catch (e: JSONException) {
                                bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk",
                                                                  "cl_interface", "Exception in getChallenge", e)
                            }
                            bridgeComponents.trackerInterface.trackAction("system",
                                                     "debug", "cl_interface", "CHALLENGE", resWithType)
                            challenge
                        }
                    }
                }
                      )
        }
    }

    /**
     * Does not touch the service at all; it sends "1.8" straight to the web view, and a null
     * callback string sends nothing.
     */
    override fun getVersionFromCL(callback: String) {
        getCallbackStringWithResult(callback, "1.8")?.let {
            bridgeComponents.jsCallback?.addJsToWebView(it)
        }
    }


    /**
     * Every public operation goes through here. The normal path binds the service and runs the
     * task from serviceConnected. The catch block covers calls made while a bind is pending or
     * already done.
     */
    override fun handleInit(triggerCallback: Boolean, clTask: CLInterface.CLTask) {
        try {
            CLServices.initService(context, object : ServiceConnectionStatusNotifier {
                override fun serviceConnected(clService: CLServices?) {
                    bridgeComponents.trackerInterface.trackAction("system",
                                             "debug", "cl_interface", "SERVICE_CONNECTED", "true")
                    // This is the only place the flag is set; serviceDisconnected leaves it true.
                    isServiceConnected = true
                    // The notifier callback moves to a background thread before it touches the
                    // provider, the instance or any task.
                    ExecutorManager.runOnBackgroundThread {
                        findAndRemoveProvider()
                        // Storing the instance and running the current task happen under IO_LOCK,
                        // so a timeout runnable cannot fail a task while it is being stored; the
                        // queue drain below runs outside the lock. If setCLInstance returns false,
                        // the task still runs, with success flag false.
                        synchronized(IO_LOCK) {
                            if (setCLInstance(clService)) executeAndSendCLCallback(clTask, triggerCallback, true)
                            else executeAndSendCLCallback(clTask, triggerCallback, false)
                        }
                        // Tasks queued while the bind was pending run only after the current task,
                        // each with the triggerCallback it was queued with.
                        while (clTaskQueue.peek() != null) {
                            // A timeout runnable may remove entries at the same time, so poll can
                            // return null even after peek saw an entry; the let below skips that
                            // case.
                            val queuedTask = clTaskQueue.poll()
                            // Each queued task runs with success flag true, whatever setCLInstance
                            // returned for the current task.
                            queuedTask?.let { (task, queuedTrigger) ->
                                executeAndSendCLCallback(task, queuedTrigger, true)
                            }
                        }
                    }
                }

                // Calls addProviderBack and logs the disconnect; it clears neither stored service
                // reference nor isServiceConnected.
                override fun serviceDisconnected() {
                    addProviderBack()
                    bridgeComponents.trackerInterface.trackAction("system",
                                             "debug", "cl_interface", "SERVICE_CONNECTED", "false")
                    Log.e("Error Code : 843", "Description : NPCI Service Disconnected")
                }
            })


        } catch (e: Exception) {
            // Any initService exception is tracked as SERVICE_INITIATED before its message is
            // checked.
            bridgeComponents.trackerInterface.trackAction("system",
                                     "debug", "cl_interface", "SERVICE_INITIATED", "true")
            Log.e("NPCICL", "handleInit Exception", e)
            // The exact message text is compared; any other message fails the task at once in the
            // else branch.
            if ("Service already initiated" == e.message) {
                // Once connected, a known instance lets the task run at once with success true;
                // otherwise the task is queued with its own timeout.
                if (isServiceConnected) {
                    if (getCLInstance() == null) {
                        // Putting the pair in the shared queue lets a later serviceConnected run
                        // this task.
                        clTaskQueue.add(clTask to triggerCallback)
                        // Fails the task if the service has not connected before the timeout
                        val lockTimerTask = Runnable {
                            synchronized(IO_LOCK) {
                                if (lock) {
                                    // Only this call's task leaves the queue and gets the failure
                                    // callback; other calls' tasks wait for their own timers.
                                    clTaskQueue.remove(clTask to triggerCallback)
                                    executeAndSendCLCallback(clTask, triggerCallback, false)
                                }
                            }
                        }
                        val timer = Timer()
                        val timerTask = object : TimerTask() {
                            override fun run() {
                                lockTimerTask.run()
                                timer.cancel()
                            }
                        }
                        // Each call starts its own Timer thread, which ends once its task has fired
                        // after 10 000 ms; the lock check above makes it a no-op after a connect.
                        timer.schedule(timerTask, 10000L)
                    }
                    else executeAndSendCLCallback(clTask, triggerCallback, true)
                } else {
                    // Not yet connected: the task always waits in the queue for the first call's
                    // serviceConnected, with no instance check. Example: three calls arrive while
                    // a bind is pending. The first call's initService succeeds, and the second and
                    // third throw "Service already initiated" and are queued. On connect, the
                    // first task runs under the lock and the queued two follow. Without a connect,
                    // each queued task is failed by its own timer after 10 000 ms.
                    clTaskQueue.add(clTask to triggerCallback)
                    val runnable = Runnable {
                        synchronized(IO_LOCK) {
                            // While lock is still set, no service has been stored, so this call's
                            // task is dropped from the queue and failed.
                            if (lock) {
                                clTaskQueue.remove(clTask to triggerCallback)
                                executeAndSendCLCallback(clTask, triggerCallback, false)
                            }
                        }
                    }
                    val timer = Timer()
                    val timerTask = object : TimerTask() {
                        override fun run() {
                            runnable.run()
                            timer.cancel()
                        }
                    }
                    timer.schedule(timerTask, 10000L)
                }
            } else {
                Log.e("NPCICL", "intialiseNPCICL", e)
                // Any other init exception fails the task right away with success flag false.
                executeAndSendCLCallback(clTask, triggerCallback, false)
            }
        }
    }



    /**
     * Passes the inherited random value as the SDK's last argument. The JSON built from the inputs
     * and the result is used only for tracking.
     */
    override fun registerApp(appName: String?, mobileNumber: String?, deviceId: String?, hmac: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            handleInit (
                clTask = object : CLInterface.CLTask {
                    override fun runOnInit(): String? {
                        return performAction(getCLInstance(), callback)
                        { clService : CLServices ->
                            val res = clService.registerApp(appName, mobileNumber, deviceId, hmac,
                                                            random)
                            val resWithType = JSONObject()
                            try {
                                resWithType.put("appName", appName)
                                resWithType.put("mobileNumber", mobileNumber)
                                resWithType.put("deviceId", deviceId)
                                resWithType.put("hmac", hmac)
                                resWithType.put("register", res)
                            } catch (e: JSONException) {
                                bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk",
                                                                  "cl_interface", "Exception in registerApp", e)
                            }
                            bridgeComponents.trackerInterface.trackAction("system",
                                                     "debug", "cl_interface", "REGISTER_APP", resWithType)
                            res.toString()
                        }
                    }
                }
                      )
        }
    }

    /**
     * The SDK result is tracked and sent back as its string form.
     */
    override fun unBindDevice(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            handleInit (
                clTask = object : CLInterface.CLTask {
                    override fun runOnInit(): String? {
                        return performAction(getCLInstance(), callback)
                        { clService : CLServices ->
                            val res = clService.unBindDevice(mobileNumber, deviceId, accountReferenceId)
                            bridgeComponents.trackerInterface.trackAction("system",
                                                     "debug", "cl_interface", "UPI_LITE_BOUND", res)
                            res.toString()
                        }
                    }
                }
                      )
        }
    }

    /**
     * res is returned as it is, so the SDK must give a String here for the closure to type-check.
     */
    override fun getUPILiteBalance(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            handleInit (
                clTask = object : CLInterface.CLTask {
                    override fun runOnInit(): String? {
                        return performAction(getCLInstance(), callback)
                        { clService : CLServices ->
                            val res = clService.getUPILiteBalance(mobileNumber, deviceId, accountReferenceId)
                            bridgeComponents.trackerInterface.trackAction("system",
                                                     "debug", "cl_interface", "LITE_BALANCE", res)
                            res
                        }
                    }
                }
                      )
        }
    }

    /**
     * Same pattern as the other operations: the SDK result is tracked and returned as a string.
     */
    override fun registerUPILiteOnboarding(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, xmlPayload: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            handleInit (
                clTask = object : CLInterface.CLTask {
                    override fun runOnInit(): String? {
                        return performAction(getCLInstance(), callback)
                        { clService : CLServices ->
                            val res = clService.registerUPILiteOnboarding(mobileNumber, deviceId, accountReferenceId, xmlPayload)
                            bridgeComponents.trackerInterface.trackAction("system",
                                                     "debug", "cl_interface", "LITE_ONBOARDING", res)
                            res.toString()
                        }
                    }
                }
                      )
        }
    }

    /**
     * Passes riskParams through unchanged and returns the result's string form.
     */
    override fun registerUPILiteState(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, riskParams: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            handleInit (
                clTask = object : CLInterface.CLTask {
                    override fun runOnInit(): String? {
                        return performAction(getCLInstance(), callback)
                        { clService : CLServices ->
                            val res = clService.registerUPILiteState(mobileNumber, deviceId, accountReferenceId, riskParams)
                            bridgeComponents.trackerInterface.trackAction("system",
                                                     "debug", "cl_interface", "LITE_STATE", res)
                            res.toString()
                        }
                    }
                }
                      )
        }
    }

    /**
     * Like getUPILiteBalance, the result goes back as it is, without toString.
     */
    override fun isUpiLiteBound(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            handleInit (
                clTask = object : CLInterface.CLTask {
                    override fun runOnInit(): String? {
                        return performAction(getCLInstance(), callback)
                        { clService : CLServices ->
                            val res = clService.isUpiLiteBound(mobileNumber, deviceId, accountReferenceId)
                            bridgeComponents.trackerInterface.trackAction("system",
                                                     "debug", "cl_interface", "UPI_BOUND", res)
                            res
                        }
                    }
                }
                      )
        }
    }

    /**
     * Takes no inputs apart from the callback; the result's string form goes to the callback.
     */
    override fun isUpiLiteSupported(callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            handleInit (
                clTask = object : CLInterface.CLTask {
                    override fun runOnInit(): String? {
                        return performAction(getCLInstance(), callback)
                        { clService : CLServices ->
                            val res = clService.isUpiLiteSupported()
                            bridgeComponents.trackerInterface.trackAction("system",
                                                     "debug", "cl_interface", "UPI_SUPPORTED", res)
                            res.toString()
                        }
                    }
                }
                      )
        }
    }

    /**
     * The JavaScript callback with the credentials comes from clResultReceiver, not from
     * performAction's return value. The task runs on the main thread with triggerCallback false.
     */
    override fun getCredentials(keyCode: String?, listKeyPayload: String?, credAllowed: String?, configuration: String?,
                                salt: String?, payInfo: String?, trust: String?, languagePref:String?, callback: String?) {

        // The no-argument Handler binds to the Looper of the thread that calls getCredentials, so
        // results are delivered on that thread.
        val clResultReceiver: CLRemoteResultReceiver =
            CLRemoteResultReceiver(
                object : ResultReceiver(
                    Handler()) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                        super.onReceiveResult(resultCode, resultData)
                        bridgeComponents.trackerInterface.trackAction("system",
                                                 "debug", "cl_interface", "GET_CREDENTIALS_RESP", "$resultCode $resultData}")
                        // A null bundle produces no JavaScript callback at all.
                        resultData?.let {
                            val json = JSONObject()
                            val keys: Set<String> = it.keySet()
                            // Every bundle key is copied through wrap; a key whose put fails is
                            // tracked and skipped, and the rest are still copied.
                            for (key in keys)
                            {
                                try {
                                    json.put(key, wrap(it.get(key)))
                                } catch (e: JSONException) {
                                    bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk",
                                                                      "cl_interface", "Exception in getCredentials", e)
                                }
                            }
                            try {
                                // resultCode is added after the bundle keys, so it overwrites a
                                // bundle entry with the same name. Example: bundle {a: "x"} with
                                // resultCode 1 becomes {"a":"x","resultCode":1}.
                                json.put("resultCode", resultCode)
                            } catch (e: Exception) {
                                bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk",
                                                                  "cl_interface", "Exception in getCredentials", e)
                            }
                            getCallbackStringWithResult(callback, json.toString())?.let { res ->
                                bridgeComponents.jsCallback?.addJsToWebView(res)
                            }
                        }}
                }
                                              )
        ExecutorManager.runOnMainThread {
            handleInit (
                triggerCallback = false,
                clTask = object : CLInterface.CLTask {
                    // This flag is set only for getCredentials, so this task alone asks to run on
                    // the main thread.
                    override val runOnMainThread: Boolean
                        get() = true

                    override fun runOnInit(): String? {
                        return performAction(getCLInstance(), callback)
                        { clService : CLServices ->
                            bridgeComponents.trackerInterface.trackAction("system",
                                                     "debug", "cl_interface", "NPCI_CL", "OPENED")
                            try {
                                // If getCredential throws, the failure callback goes straight to
                                // the web view, because the receiver will never fire.
                                clService.getCredential(keyCode, listKeyPayload, credAllowed, configuration, salt, payInfo, trust, languagePref, clResultReceiver)
                            } catch (e: Exception) {
                                bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk",
                                                                  "cl_interface", "Exception in getCredentials", e)
                                getCallbackString(callback)?.let { res ->
                                    bridgeComponents.jsCallback?.addJsToWebView(res)
                                }
                            }
                            ""
                        }
                    }
                }
                      )
        }
    }

    /**
     * These fields are shared by all CL18 objects in the process, so a bind made through one
     * object serves the others.
     */
    companion object {
        /**
         * getCLInstance reads this first; only validateIfCLInstanceIsNull and setCLInstance write
         * it.
         */
        private var npciClServices: CLServices? = null
        /**
         * Decides whether an "already initiated" call can look for an instance or must always wait
         * for serviceConnected.
         */
        private var isServiceConnected = false

        /**
         * Serialises storing the service and running the current task against the timeout
         * runnables.
         */
        private val IO_LOCK = Object()
        /**
         * Tasks that arrive while a bind is already in progress, each with its triggerCallback.
         * They are drained by serviceConnected or failed by their own timeout.
         */
        private val clTaskQueue: Queue<Pair<CLInterface.CLTask, Boolean>> = ConcurrentLinkedQueue()
    }

}
