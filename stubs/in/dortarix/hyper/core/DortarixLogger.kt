// Stand-in for the payments SDK core (not served here): debug logging.
package `in`.dortarix.hyper.core

import android.util.Log

object DortarixLogger {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
