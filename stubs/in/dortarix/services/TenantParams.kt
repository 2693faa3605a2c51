// Stand-in for the payments SDK core (not served here): the tenant the SDK runs for.
package `in`.dortarix.services

import `in`.dortarix.hyper.bridge.HyperBridge
import org.json.JSONObject

interface TenantParams {
    val bridgeClasses: List<Class<out HyperBridge>>
    val logsEndPoint: JSONObject?
    val oTAEndPoint: String
    val tenant: String
}
