package app.common.library.util.result

import android.app.Fragment
import android.content.Intent
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * A view-less fragment that starts screens for a result and hands each result to the subject kept
 * under its request code.
 */
class AvoidOnResultFragment : Fragment() {

    /**
     * Keyed by request code. An entry lives until its result arrives.
     */
    val subjects: MutableMap<Int, PublishSubject<ActivityResultInfo>> = HashMap()

    @Deprecated("android.app.Fragment's result callback")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The entry is removed before emitting, so a later result under the same code is dropped
        // and the subject completes once.
        subjects.remove(requestCode)?.run {
            onNext(ActivityResultInfo(resultCode, data))
            onComplete()
        }
    }
}
