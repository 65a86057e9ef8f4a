package app.core.library.util

import android.content.Context
import android.widget.Toast

/** Shows [message] as a toast when run (on the main thread). */
class ToastTask(private val context: Context, private val message: String) : Runnable {
    override fun run() {
        // The toast is made only when run, so post this to the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
