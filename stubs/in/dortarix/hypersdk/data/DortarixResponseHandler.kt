// Stand-in for the payments SDK core (not served here): lets a merchant answer an event.
package `in`.dortarix.hypersdk.data

import org.json.JSONObject

interface DortarixResponseHandler {
    fun onResponse(response: JSONObject)
}
