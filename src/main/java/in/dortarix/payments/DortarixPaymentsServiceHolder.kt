/*
 * Wraps one process-wide DortarixPaymentsServices instance and callback so that SDK calls can be
 * made through per-activity holders. The services, the callback and an event queue live in the
 * companion object and are shared by every holder. Each holder keeps only its own FragmentActivity
 * and passes it to the services on each call. The holder registers itself as the adapter in
 * initiate, so events from the services come back through onEvent and are either forwarded to the
 * callback or queued until one is set.
 */
package `in`.dortarix.payments

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import java.util.LinkedList
import java.util.Queue
import org.json.JSONException
import org.json.JSONObject

@Keep
class DortarixPaymentsServiceHolder : DortarixPaymentsCallbackAdapter {

    companion object {
        var sdkServices: DortarixPaymentsServices? = null
        var sdkCallback: DortarixPaymentsCallback? = null
        // Events received while no callback is set; delivered once one is.
        var events: Queue<JSONObject?> = LinkedList<JSONObject?>()
    }

    private var fragmentActivity: FragmentActivity
    @Keep
    constructor(fragmentActivity: FragmentActivity, clientId: String) {
        this.fragmentActivity = fragmentActivity
        // Only the first holder creates the services. Later holders reuse them, and their clientId
        // is not used.
        if (sdkServices == null) {
            sdkServices = DortarixPaymentsServices(fragmentActivity, clientId)
        }
    }

    @Keep
    constructor(fragmentActivity: FragmentActivity, callback: DortarixPaymentsCallback, clientId: String) : this(fragmentActivity, clientId) {
        // The shared callback is set before draining, so queued events reach it.
        Companion.sdkCallback = callback
        runQueuedEvents()
    }

    @Keep
    fun terminate() {
        sdkServices?.terminate()
    }

    @Keep
    @Throws(JSONException::class)
    fun initiate(initPayload: JSONObject?) {
        // A null payload makes initiate do nothing.
        initPayload?.let {
            sdkServices?.initiate(fragmentActivity, initPayload, this)
        }
    }

    @Keep
    fun resetActivity() {
        sdkServices?.resetActivity(fragmentActivity)
    }

    /**
     * Returns null only while no shared services exist.
     */
    @Keep
    fun isInitialised(): Boolean? {
        return sdkServices?.isInitialised()
    }

    @Keep
    fun onBackPressed(): Boolean? {
        return sdkServices?.onBackPressed()
    }

    @Keep
    @Throws(JSONException::class)
    fun process(container: ViewGroup?, payload: JSONObject?) {
        // Nothing happens unless both container and payload are non-null.
        if (container != null && payload != null) sdkServices?.process(fragmentActivity, container, payload)
    }

    @Keep
    @Throws(JSONException::class)
    fun process(payload: JSONObject?) {
        if (payload != null) sdkServices?.process(fragmentActivity, payload)
    }

    @Keep
    fun preFetch(context: Context, payload: JSONObject) {
        // This is a static call that uses neither the shared instance nor this holder's activity.
        DortarixPaymentsServices.preFetch(context, payload)
    }

    @Keep
    fun setCallback(callback: DortarixPaymentsCallback) {
        sdkCallback = callback
    }

    private fun runQueuedEvents() {
        while (events.peek() != null && Companion.sdkCallback != null) {
            val payload = events.poll()
            payload?.let {
                sdkCallback?.onEvent(payload)
            }
        }
    }

    /**
     * Events from the services arrive here because initiate passes this holder as the adapter.
     */
    override fun onEvent(payload: JSONObject?) {
        if(sdkCallback != null)
            sdkCallback?.onEvent(payload)
        else
            events.add(payload)
    }

    @Keep
    override fun getMerchantView(viewGroup: ViewGroup?, viewType: DortarixPaymentsMerchantViewType?): View? {
        return sdkCallback?.getMerchantView(viewGroup, viewType)
    }

    @Keep
    fun getSdkServices(): DortarixPaymentsServices? {
        return sdkServices
    }

}
