package shared.platform.common.util.result

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Starts [T] with the extras [block] puts; from a context that is no activity it needs a new task.
 */
inline fun <reified T : Activity> Context.startActivityForResult(newTask: Boolean = false, block: Intent.() -> Unit = {}) {
    val intent = Intent(this, T::class.java).apply(block)
    // From a context that is not an activity, startActivity without this flag throws.
    if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
