package shared.platform.common.util.result

import android.app.Activity
import android.content.Intent
import app.common.library.util.result.ActivityResultInfo
import app.common.library.util.result.AvoidOnResultFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Starts [intent] for a result once the returned Observable is subscribed; the result comes through
 * it, by way of a view-less fragment on this activity.
 */
fun Activity.startForResult(intent: Intent, requestCode: Int): Observable<ActivityResultInfo> {
    // Found by tag, so an activity keeps a single result fragment.
    val fragment = fragmentManager.findFragmentByTag("AvoidOnResults") as AvoidOnResultFragment?
        ?: AvoidOnResultFragment().also {
            fragmentManager.beginTransaction().add(it, "AvoidOnResults").commitAllowingStateLoss()
            // Runs the commit now so the fragment is attached before it starts anything.
            fragmentManager.executePendingTransactions()
        }
    val subject = PublishSubject.create<ActivityResultInfo>()
    // A later call with the same requestCode replaces this subject.
    fragment.subjects[requestCode] = subject
    // Starts only on subscribe, and again on each subscription.
    return subject.doOnSubscribe { fragment.startActivityForResult(intent, requestCode) }
}
