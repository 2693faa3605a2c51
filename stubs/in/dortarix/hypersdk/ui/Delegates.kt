// Stand-in for the payments SDK core (not served here): hooks a merchant can hand the SDK.
package `in`.dortarix.hypersdk.ui

import android.content.Intent
import android.content.IntentSender

fun interface ActivityLaunchDelegate {
    fun startActivityForResult(intent: Intent, requestCode: Int)
}

fun interface IntentSenderDelegate {
    fun startIntentSenderForResult(sender: IntentSender, requestCode: Int)
}

fun interface RequestPermissionDelegate {
    fun requestPermissions(permissions: Array<String>, requestCode: Int)
}
