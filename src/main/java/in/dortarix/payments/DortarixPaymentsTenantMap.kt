package `in`.dortarix.payments

import org.json.JSONObject

/** The tenants the payments SDK can run for; none of them names a release config or log endpoint. */
enum class DortarixPaymentsTenantMap(
    val tenant: String,
    val releaseConfigTemplateUrl: String,
    val logsEndPoints: JSONObject?,
) {
    DORTARIX("dortarix", "", null),
    JP_GLOBAL("jp_global", "", null),
    DEFAULT("default", "", null),
}
