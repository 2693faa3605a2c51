/*
 * Gives static entry points that forward to HyperCheckoutLite to open the payment page and handle
 * back presses. The caller's DortarixPaymentsCallbackAdapter is wrapped in
 * DortarixPaymentsCheckoutLiteCallbackAdapter, so HyperCheckoutLite receives the
 * HyperPaymentsCallbackAdapter type it expects.
 */
package `in`.dortarix.payments

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hypercheckoutlite.HyperCheckoutLite
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter
import org.json.JSONObject

@Keep
class DortarixPaymentsCheckoutLite {

    companion object {
        /**
         * JvmStatic lets Java code call these as static methods on the class itself.
         */
        @Keep
        @JvmStatic
        fun openPaymentPage(
            activity: FragmentActivity,
            sdkPayload: JSONObject,
            callback: DortarixPaymentsCallbackAdapter
        ) {
            HyperCheckoutLite.openPaymentPage(
                activity,
                sdkPayload,
                getHyperPaymentsCallbackAdapter(callback)
            )
        }

        @Keep
        @JvmStatic
        fun onBackPressed(): Boolean {
            // The result comes straight from HyperCheckoutLite, with no handling of its own.
            return HyperCheckoutLite.onBackPressed()
        }

        private fun getHyperPaymentsCallbackAdapter(dortarixPaymentsCallback: DortarixPaymentsCallbackAdapter): HyperPaymentsCallbackAdapter {
            return DortarixPaymentsCheckoutLiteCallbackAdapter(dortarixPaymentsCallback)
        }
    }
}
