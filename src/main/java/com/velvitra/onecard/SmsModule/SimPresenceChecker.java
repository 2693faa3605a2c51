/*
 * Reports whether the device has a usable SIM. It returns false for a null context or for a device
 * without the telephony feature, and otherwise returns true only when the SIM state is ready.
 */
package com.velvitra.onecard.SmsModule;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public abstract class SimPresenceChecker {

    public static Boolean isSimPresent(Context context) {
        if (context == null) {
            return false;
        }

        boolean isSimPresent = false;

        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // A SIM that is absent, locked or in an unknown state counts as not present.
            isSimPresent = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }

        Log.d("checkIfSimPresent: ", "-->" + isSimPresent);

        return isSimPresent;
    }

}
