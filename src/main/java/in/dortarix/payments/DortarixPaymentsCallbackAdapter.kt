package `in`.dortarix.payments

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient

/** A DortarixPaymentsCallback that needs only onEvent: no waiting dialog hook, no merchant view, a plain web view client. */
abstract class DortarixPaymentsCallbackAdapter : DortarixPaymentsCallback {
    override fun onStartWaitingDialogCreated(view: View?) {}

    override fun getMerchantView(viewGroup: ViewGroup?, viewType: DortarixPaymentsMerchantViewType?): View? = null

    override fun createDORTARIXSafeWebViewClient(): WebViewClient = WebViewClient()
}
