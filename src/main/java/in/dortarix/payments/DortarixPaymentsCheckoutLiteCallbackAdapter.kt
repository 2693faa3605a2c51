/*
 * Adapts the SDK's callback base class to the merchant's callback: each override forwards to the
 * matching merchant method, leaves out the SDK's response handler on events, and turns the SDK's
 * view type into the merchant enum.
 */
package `in`.dortarix.payments

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import `in`.dortarix.hypersdk.core.MerchantViewType
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter
import org.json.JSONObject

/** Passes the checkout page's callbacks on to the merchant's DortarixPaymentsCallbackAdapter. */
class DortarixPaymentsCheckoutLiteCallbackAdapter(
    private val callback: DortarixPaymentsCallbackAdapter
) : HyperPaymentsCallbackAdapter() {
    override fun onEvent(jsonObject: JSONObject?, dortarixResponseHandler: DortarixResponseHandler?) {
        callback.onEvent(jsonObject)
    }

    override fun onStartWaitingDialogCreated(view: View?) {
        callback.onStartWaitingDialogCreated(view)
    }

    /**
     * The view type crosses over by enum name, so an SDK name that the merchant enum lacks makes
     * valueOf throw IllegalArgumentException, and a null type goes on as null.
     */
    override fun getMerchantView(viewGroup: ViewGroup?, viewType: MerchantViewType?): View? =
        callback.getMerchantView(viewGroup, viewType?.name?.let { DortarixPaymentsMerchantViewType.valueOf(it) })

    override fun createDortarixSafeWebViewClient(): WebViewClient = callback.createDORTARIXSafeWebViewClient()
}
