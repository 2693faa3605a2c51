// Stand-in for the payments SDK core (not served here). No payment page or server runs here:
// initiate and process are answered at once through the merchant callback with an event that
// carries the request's service and requestId, and a process result that says no payment ran.
package `in`.dortarix.services

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hypersdk.ui.ActivityLaunchDelegate
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallback
import `in`.dortarix.hypersdk.ui.IntentSenderDelegate
import `in`.dortarix.hypersdk.ui.RequestPermissionDelegate
import org.json.JSONObject

class HyperServices(private val context: Context, private val tenantParams: TenantParams, private val clientId: String) {
    private var activity: FragmentActivity? = null
    private var callback: HyperPaymentsCallback? = null
    private var initialised = false

    constructor(activity: FragmentActivity, container: ViewGroup?, tenantParams: TenantParams, clientId: String) :
        this(activity as Context, tenantParams, clientId) {
        this.activity = activity
    }

    private fun answer(event: String, request: JSONObject, result: JSONObject) {
        val response = JSONObject()
            .put("event", event)
            .put("service", request.optString("service"))
            .put("requestId", request.optString("requestId"))
            .put("payload", result)
        callback?.onEvent(response, null)
    }

    fun initiate(params: JSONObject, callback: HyperPaymentsCallback) {
        this.callback = callback
        initialised = true
        answer("initiate_result", params, JSONObject().put("status", "success").put("tenant", tenantParams.tenant))
    }

    fun initiate(activity: FragmentActivity, params: JSONObject, callback: HyperPaymentsCallback) {
        this.activity = activity
        initiate(params, callback)
    }

    fun initiate(activity: FragmentActivity, container: ViewGroup, params: JSONObject, callback: HyperPaymentsCallback) =
        initiate(activity, params, callback)

    fun process(payload: JSONObject) {
        val action = payload.optJSONObject("payload")?.optString("action") ?: ""
        answer("process_result", payload, JSONObject().put("action", action).put("status", "backpressed"))
    }

    fun process(activity: FragmentActivity, payload: JSONObject) {
        this.activity = activity
        process(payload)
    }

    fun process(activity: FragmentActivity, viewGroup: ViewGroup, payload: JSONObject) = process(activity, payload)

    fun terminate() {
        initialised = false
        callback = null
    }

    fun terminate(payload: JSONObject) = terminate()

    fun isInitialised(): Boolean = initialised

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onBackPressed(): Boolean = false

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

    fun resetActivity(activity: FragmentActivity) {
        this.activity = activity
    }

    fun setActivityLaunchDelegate(delegate: ActivityLaunchDelegate) {}

    fun setIntentSenderDelegate(delegate: IntentSenderDelegate) {}

    fun setRequestPermissionDelegate(delegate: RequestPermissionDelegate) {}

    companion object {
        @JvmStatic
        fun getVersions(context: Context): JSONObject = JSONObject()

        @JvmStatic
        fun preFetch(context: Context, payload: JSONObject, tenantParams: TenantParams) {}
    }
}
