package `in`.dortarix.payments

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hypersdk.core.MerchantViewType
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.ActivityLaunchDelegate
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallback
import `in`.dortarix.hypersdk.ui.IntentSenderDelegate
import `in`.dortarix.hypersdk.ui.RequestPermissionDelegate
import `in`.dortarix.services.HyperServices
import `in`.dortarix.services.TenantParams
import org.json.JSONObject
import java.util.ArrayList

@Keep
class DortarixPaymentsServices {

  private lateinit var hyperServices: HyperServices

  /**
   * True when modifyService added the "in.dortarix." prefix to the service name
   *
   * @property isServiceModified
   */
  internal var isServiceModified: Boolean = false

  @Keep
  constructor(context: Context, clientId: String) {
    // Uses the default tenant because no tenant name is given.
    getTenant()?.let {
      tenantVal = it
      hyperServices = HyperServices(context, tenantParams, clientId)
    }
  }

  @Keep
  constructor(activity: FragmentActivity, clientId: String) {
    getTenant()?.let {
      tenantVal = it
      hyperServices = HyperServices(activity, null, tenantParams, clientId)
    }
  }

  @Keep
  constructor(activity: FragmentActivity, container: ViewGroup, clientId: String) {
    getTenant()?.let {
      tenantVal = it
      hyperServices = HyperServices(activity, container, tenantParams, clientId)
    }
  }

  /**
   *
   * @param context: Current Application Context
   * @param tenant:        Tenant name (DORTARIX, JP_GLOBAL, otherwise the default tenant is used)
   * @param clientId:      Client id passed to HyperServices
   */
  @Keep
  constructor(context: Context, tenant: String, clientId: String) {
    getTenant(tenant)?.let {
      tenantVal = it
      hyperServices = HyperServices(context, tenantParams, clientId)
    }
  }

  /**
   * Starts the HyperServices process.
   *
   * @param activity
   * @param container
   * @param params
   * @param callback
   */
  @Keep
  fun initiate(
      activity: FragmentActivity,
      container: ViewGroup,
      params: JSONObject,
      callback: DortarixPaymentsCallback
  ) {
    // The params are prefixed before HyperServices sees them, and events coming back through the
    // wrapped callback are un-prefixed.
    hyperServices.initiate(activity, container, modifyService(params),
        getHyperPaymentsCallback(callback))
  }

  @Keep
  fun process(activity: FragmentActivity, payload: JSONObject) {
    hyperServices.process(activity, modifyService(payload))
  }

  @Keep
  fun terminate(payload: JSONObject) {
    // The payload is passed through without the service prefix.
    hyperServices.terminate(payload)
  }

  @Keep
  fun initiate(
      activity: FragmentActivity,
      params: JSONObject,
      callback: DortarixPaymentsCallback
  ) {
    hyperServices.initiate(activity, modifyService(params),
        getHyperPaymentsCallback(callback))
  }

  @Keep
  fun process(activity: FragmentActivity, viewGroup: ViewGroup, payload: JSONObject) {
    hyperServices.process(activity, viewGroup, modifyService(payload))
  }

  @Keep
  fun terminate() {
    hyperServices.terminate()
  }

  @Keep
  fun initiate(params: JSONObject, callback: DortarixPaymentsCallback) {
    hyperServices.initiate(modifyService(params), getHyperPaymentsCallback(callback))
  }

  @Keep
  fun process(payload: JSONObject) {
    hyperServices.process(modifyService(payload))
  }

  private fun getHyperPaymentsCallback(dortarixPaymentsCallback: DortarixPaymentsCallback): HyperPaymentsCallback =
      object : HyperPaymentsCallback {

        override fun createDortarixSafeWebViewClient(): WebViewClient {
          return dortarixPaymentsCallback.createDORTARIXSafeWebViewClient()
        }

        override fun getMerchantView(
            viewGroup: ViewGroup?, viewType: MerchantViewType?): View? {

          // Maps by enum constant name, so DortarixPaymentsMerchantViewType needs a constant for
          // every MerchantViewType name; valueOf throws IllegalArgumentException otherwise. A null
          // viewType is passed on as null.
          return dortarixPaymentsCallback.getMerchantView(
              viewGroup, viewType?.name?.let { DortarixPaymentsMerchantViewType.valueOf(it) })
        }

        override fun onEvent(
            jsonObject: JSONObject?,
            dortarixResponseHandler: DortarixResponseHandler?
        ) {
          // Reverses modifyService for events so the callback sees the name it passed, e.g.
          // "in.dortarix.pay" comes back as "pay". This depends on isServiceModified from the most
          // recent initiate or process call.
          if (isServiceModified && jsonObject != null && jsonObject.has("service")) {
            var service = jsonObject.optString("service", "")
            if (service.startsWith(
                    "in.dortarix")) { // strip the prefix added by modifyService
              service = service.replace("in.dortarix.", "")
            }
            jsonObject.put("service", service)
          }
          dortarixPaymentsCallback.onEvent(jsonObject)
        }
        override fun onStartWaitingDialogCreated(view: View?) {
          dortarixPaymentsCallback.onStartWaitingDialogCreated(view)
        }
      }

  private fun getTenant(tenant: String = ""): DortarixPaymentsTenantMap? {

    // Matching ignores case, e.g. "jp_global" selects JP_GLOBAL. The default empty name and any
    // unknown name select DEFAULT.
    val tenantU = tenant.uppercase()
    return if (tenantU == "DORTARIX") DortarixPaymentsTenantMap.DORTARIX
    else if (tenantU == "JP_GLOBAL") DortarixPaymentsTenantMap.JP_GLOBAL
        else DortarixPaymentsTenantMap.DEFAULT
  }

  /**
   * Adds the "in.dortarix." prefix only to a non-empty service that lacks it, e.g. "pay" becomes
   * "in.dortarix.pay". Missing or empty services leave both the payload and isServiceModified
   * unchanged. The payload is modified in place and also returned.
   */
  private fun modifyService(service: JSONObject): JSONObject {
    if (service.has("service")) {
      val existingService = service.optString("service", "")
      if (existingService != "") {
        if (!existingService.startsWith("in.dortarix")) {
          isServiceModified = true
          service.put("service", "in.dortarix.$existingService")
        } else {
          isServiceModified = false
        }
      }
    }
    return service
  }

  /**
   * Returns whether the hyperservices has been initialised
   *
   * @return
   */
  @Keep
  fun isInitialised(): Boolean {
    return hyperServices.isInitialised()
  }

  /**
   * Forwards the activity result to HyperServices
   *
   * @param requestCode
   * @param resultCode
   * @param data
   */
  @Keep
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    return hyperServices.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * Returns true if consumed by Hyper process
   *
   * @return
   */
  @Keep
  fun onBackPressed(): Boolean {
    return hyperServices.onBackPressed()
  }

  /**
   * Called by the Activity handling HyperServices after requesting for permissions
   *
   * @param requestCode
   */
  @Keep
  fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray):Unit {
    return hyperServices.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  /**
   * Resets the activity used by HyperServices
   *
   * @param activity
   */
  @Keep
  fun resetActivity(activity: FragmentActivity) {
    return hyperServices.resetActivity(activity)
  }

  /**
   * Sets the delegate used by the SDK for activity operations
   *
   * @param activityLaunchDelegate
   */
  @Keep
  fun setActivityLaunchDelegate(activityLaunchDelegate: ActivityLaunchDelegate) {
    return hyperServices.setActivityLaunchDelegate(activityLaunchDelegate)
  }

  /**
   * Sets the delegate used by the SDK to send intents
   *
   * @param intentSenderDelegate
   */
  @Keep
  fun setIntentSenderDelegate(intentSenderDelegate: IntentSenderDelegate) {
    return hyperServices.setIntentSenderDelegate(intentSenderDelegate)
  }

  /**
   * Sets the delegate used by the SDK to request permissions
   *
   * @param requestPermissionDelegate
   */
  @Keep
  fun setRequestPermissionDelegate(requestPermissionDelegate: RequestPermissionDelegate) {
    return hyperServices.setRequestPermissionDelegate(requestPermissionDelegate)
  }
  
  companion object {

    /**
     * The getters read tenantVal on every access rather than capturing it. Since tenantVal lives
     * in the companion, every instance and preFetch use the tenant set by the most recently
     * constructed instance.
     */
    private val tenantParams: TenantParams = object : TenantParams {

      override val bridgeClasses: List<Class<out HyperBridge>>
        get() = ArrayList()

      override val logsEndPoint: JSONObject?
        get() = tenantVal.logsEndPoints

      override val oTAEndPoint: String
        get() = tenantVal.releaseConfigTemplateUrl

      override val tenant: String
        get() = tenantVal.tenant
    }

    /**
     * Shared by all instances. Each constructor assigns it before creating HyperServices, so
     * tenantParams is readable during that call.
     */
    private lateinit var tenantVal: DortarixPaymentsTenantMap

    /**
     * Fetches the SDK Versions
     *
     * @param context
     * @return
     */
    @Keep
    @JvmStatic
    fun getVersions(context: Context): JSONObject {
      return HyperServices.getVersions(context)
    }

    /**
     * Pre-fetches the resources for the given payload
     *
     * @param context
     * @param payload
     */
    @Keep
    @JvmStatic
    fun preFetch(context: Context, payload: JSONObject) {
      return HyperServices.preFetch(context, payload, tenantParams)
    }
  }
}
