// Stand-in for the payments SDK's checkout page (not served here): no page opens; the merchant is
// told the page was closed.
package `in`.dortarix.hypercheckoutlite

import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter
import org.json.JSONObject

object HyperCheckoutLite {
    @JvmStatic
    fun openPaymentPage(activity: FragmentActivity, sdkPayload: JSONObject, callback: HyperPaymentsCallbackAdapter) {
        callback.onEvent(
            JSONObject().put("event", "process_result").put("requestId", sdkPayload.optString("requestId"))
                .put("payload", JSONObject().put("status", "backpressed")),
            null,
        )
    }

    @JvmStatic
    fun onBackPressed(): Boolean = false
}
