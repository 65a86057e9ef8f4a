/*
 * Shared helpers for the offline module: storage constants and directory paths under the app's
 * private files directory, quiet closing, file-extension, charset and MIME lookup, process
 * detection, a once-per-process upgrade check, and a channel-based parallel map. inMainProcess
 * compares the manifest's process name with getCurrentProcessName, which below API 28 caches its
 * lookup in mProcessName. upgraded stores its first answer in upgradedAnswer and keeps the last
 * seen version through SpUtil. getMimeType depends on extension.
 */
package com.ixmeto.offlinemodule.internal.utilities

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.ixmeto.offlinemodule.appVersion
import com.ixmeto.offlinemodule.applicationContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import org.mozilla.universalchardet.UniversalDetector
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.concurrent.atomic.AtomicInteger

const val BUILT_IN_APP_MANIFEST_NAME = "app.manifest"
const val BUILT_IN_MPP_MANIFEST_NAME = "mpp.manifest"
const val BUILT_IN_RESOURCE_DIR = "offline_resource"
const val DEFAULT_ENV_NAME = "prod"
const val PROJECT_NAME = "offline_module"

/**
 * Top-level properties are set when this file's class first loads, so applicationContext must be
 * ready before anything here is first used.
 */
val ROOT_DIR = applicationContext.filesDir.absolutePath + File.separator + PROJECT_NAME
val DOWNLOAD_ROOT_DIR = ROOT_DIR + File.separator + "download"
val INSTALL_ROOT_DIR = ROOT_DIR + File.separator + "install"
val BUILD_IN_ROOT_DIR = ROOT_DIR + File.separator + "builtIn"
val LOG_ROOT_DIR = ROOT_DIR + File.separator + "log"

internal fun Closeable.closeQuietly() {
    try {
        close()
    } catch (rethrown: RuntimeException) {
        throw rethrown
    } catch (ignored: Exception) {
    }
}

internal fun String.extension(): String {
    return try {
        // For "a/b.tar.gz" this gives "gz"; with no dot, lastIndexOf is -1, so the whole string
        // comes back.
        substring(lastIndexOf(".") + 1)
    } catch (e: Exception) {
        ""
    }
}

internal var mProcessName: String? = null

internal fun getCurrentProcessName(context: Context): String? {
    // From API 28 the name comes straight from Application and mProcessName is not used.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return Application.getProcessName()
    }
    if (TextUtils.isEmpty(mProcessName)) {
        // If no pid matches, the name stays "", which still counts as empty, so the lookup runs
        // again on the next call.
        mProcessName = ""
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfoList = am.runningAppProcesses
            if (processInfoList != null) {
                for (process in processInfoList) {
                    if (process != null && process.pid == Process.myPid()) {
                        if (!TextUtils.isEmpty(process.processName)) {
                            mProcessName = process.processName
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    return mProcessName
}

/**
 * Detects the charset of the file at [path], falling back to UTF-8 when detection fails.
 */
fun getCharsetName(path: String): String {
    var inputStream: InputStream? = null
    try {
        inputStream = BufferedInputStream(
            FileInputStream(File(path))
        )
        return UniversalDetector.detectCharset(inputStream)
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        try {
            inputStream?.close()
        } catch (ignore: Exception) {
        }
    }

    // Reached only when opening or detection threw; the finally block has already closed the
    // stream.
    return "UTF-8"
}

internal fun inMainProcess(context: Context) : Boolean {
    var mainProcessName : String? = context.applicationInfo?.processName
    // The package name is the default process name when the manifest sets none.
    mainProcessName = if (TextUtils.isEmpty(mainProcessName)) context.packageName else mainProcessName

    var currentProcessName: String? = getCurrentProcessName(context)
    // An unknown current name becomes "", which never equals the non-empty main name, so the
    // result is false.
    currentProcessName = if (TextUtils.isEmpty(currentProcessName)) "" else currentProcessName

    val isMainProcess = mainProcessName == currentProcessName
    return isMainProcess
}

internal fun Application.isInMainProcess() : Boolean {
    return inMainProcess(this)
}

@Suppress("DEPRECATION")
internal fun Context.offlineLibraryVersion() : String {
    val appInfo = this.packageManager.getApplicationInfo(
        this.packageName,
        PackageManager.GET_META_DATA
    )
    val metaData = appInfo.metaData
    // Reads the "offlineVersion" meta-data entry, or "unknown" when that key is missing.
    return metaData.getString("offlineVersion") ?: "unknown"
}

/**
 * The answer of the process's first upgraded() call, which every later call repeats.
 */
private var upgradedAnswer: Boolean? = null

internal fun Application.upgraded(): Boolean {
    // Example: if the stored version is 3 and appVersion is 4, the first call saves 4 and returns
    // true. Every later call in this process returns the cached true, while a new process reads 4
    // and returns false.
    return upgradedAnswer ?: if (appVersion != SpUtil.getLastVersion()) {
        SpUtil.setLastVersion(appVersion)
        true
    } else {
        false
    }.also { upgradedAnswer = it }
}

fun getMimeType(path: String): String {
    return try {
        // "index.html" yields the extension "html", which is looked up in the platform MIME table;
        // unknown extensions give "".
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.extension()) ?: ""
    }catch (e:Exception){
        ""
    }
}

/**
 * Applies [transform] to every element using [concurrency] workers on [dispatcher]
 * and collects the results in completion order.
 */
internal suspend fun <T, R> Collection<T>.parallel(
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    concurrency: Int = 2,
    transform: suspend CoroutineScope.(T) -> R
): Iterable<R> = coroutineScope {
    // Output closes only once doneCount reaches the size, which never happens with zero items, so
    // without this the loop below would wait forever.
    if (this@parallel.isEmpty()) {
        return@coroutineScope emptyList<R>()
    }

    val input = Channel<T>()
    val output = Channel<R>()
    val doneCount = AtomicInteger(0)

    // Both channels are rendezvous channels, so each send suspends until a worker or the collector
    // receives it.
    launch {
        for (item in this@parallel) {
            input.send(item)
        }
        input.close()
    }
    // All workers read the same input channel, so each item is transformed by exactly one worker.
    repeat(concurrency) {
        launch(dispatcher) {
            input.consumeEach {
                output.send(transform(it))
                // Whichever worker finishes the last item closes output. With three items, the
                // third increment closes it.
                if (doneCount.incrementAndGet() == this@parallel.size) {
                    output.close()
                }
            }
        }
    }

    val results = mutableListOf<R>()
    // Results arrive in completion order, not input order.
    for (result in output) {
        results.add(result)
    }
    results
}
