// Stand-in for the payments SDK core (not served here): what the SDK tells its merchant.
package `in`.dortarix.hypersdk.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import `in`.dortarix.hypersdk.core.MerchantViewType
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import org.json.JSONObject

interface HyperPaymentsCallback {
    fun onStartWaitingDialogCreated(view: View?)
    fun onEvent(jsonObject: JSONObject?, dortarixResponseHandler: DortarixResponseHandler?)
    fun getMerchantView(viewGroup: ViewGroup?, viewType: MerchantViewType?): View?
    fun createDortarixSafeWebViewClient(): WebViewClient
}

abstract class HyperPaymentsCallbackAdapter : HyperPaymentsCallback {
    override fun onStartWaitingDialogCreated(view: View?) {}
    override fun getMerchantView(viewGroup: ViewGroup?, viewType: MerchantViewType?): View? = null
    override fun createDortarixSafeWebViewClient(): WebViewClient = WebViewClient()
}
