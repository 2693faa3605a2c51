// Stand-in for the payments SDK core (not served here): a bridge the SDK's web view calls.
package `in`.dortarix.hyper.bridge

import android.content.Intent
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.BridgeProcessResponse
import org.json.JSONObject

abstract class HyperBridge(protected val bridgeComponents: BridgeComponents) {
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    open fun process(payload: JSONObject, merchantCallback: (JSONObject) -> Unit): BridgeProcessResponse =
        BridgeProcessResponse(false, payload)

    open fun reset() {}
}
