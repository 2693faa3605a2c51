// Stand-in for the payments SDK core (not served here): whether a bridge consumed a process call.
package `in`.dortarix.hyper.core

import org.json.JSONObject

data class BridgeProcessResponse(val processed: Boolean, val payload: JSONObject)
