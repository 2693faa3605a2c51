/*
 * Declares four hooks a merchant app implements to receive payment events, the waiting dialog
 * view, merchant views and the web view client.
 */
package `in`.dortarix.payments

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import org.json.JSONObject

/** What the payments wrappers tell the merchant app. */
interface DortarixPaymentsCallback {
    fun onStartWaitingDialogCreated(view: View?)
    fun onEvent(payload: JSONObject?)
    fun getMerchantView(viewGroup: ViewGroup?, viewType: DortarixPaymentsMerchantViewType?): View?
    fun createDORTARIXSafeWebViewClient(): WebViewClient
}
