package `in`.dortarix.hyperupi

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager

/** SIM facts for the UPI bridge. */
object SimUtils {
    private fun telephony(context: Context): TelephonyManager? =
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        } else {
            null
        }

    /** True when the device has more than one SIM slot. */
    @JvmStatic
    fun isDualSim(context: Context): Boolean = (telephony(context)?.activeModemCount ?: 0) > 1

    /** True when the device has telephony and a ready SIM. */
    @JvmStatic
    fun isSimSupport(context: Context): Boolean =
        telephony(context)?.simState == TelephonyManager.SIM_STATE_READY
}
