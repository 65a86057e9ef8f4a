package app.common.library.util.result

import android.content.Intent

/** What a started screen gave back. */
data class ActivityResultInfo(val resultCode: Int, val data: Intent?)
