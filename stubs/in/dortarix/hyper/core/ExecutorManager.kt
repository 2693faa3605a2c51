// Stand-in for the payments SDK core (not served here): runs work on the main or a background
// thread.
package `in`.dortarix.hyper.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object ExecutorManager {
    private val background = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnMainThread(task: () -> Unit) {
        main.post(task)
    }

    @JvmStatic
    fun runOnBackgroundThread(task: () -> Unit) {
        background.execute(task)
    }
}
