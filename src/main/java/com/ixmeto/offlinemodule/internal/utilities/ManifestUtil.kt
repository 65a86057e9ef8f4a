/*
 * Extension functions that carry an MppManifest from download through install to lookup. A zip
 * named by the manifest's md5 lands under the download root (env/moduleId). Install checks its
 * hash, unpacks it into the install dir, checks the unpacked mpp.manifest against the manifest,
 * and then stores the manifest in AppDatabase. Later lookups go through installedRecord and
 * confirmInstalled, which drop database records whose install dir or manifest file is gone.
 * Download tasks are shared through DownloadManager, keyed by a tag built from the manifest's
 * hashCode.
 */
package com.ixmeto.offlinemodule.internal.utilities

import com.ixmeto.offlinemodule.internal.data.AppDatabase
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.data.repository.LocalDataSource
import com.ixmeto.offlinemodule.internal.downloader.DownloadManager
import com.ixmeto.offlinemodule.internal.downloader.DownloadTask

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

import java.io.File

/**
 * Has a side effect: when the install dir or mpp.manifest is missing, the record is deleted
 * through LocalDataSource before false is returned.
 */
internal fun MppManifest.confirmInstalled(): Boolean {
    val isInstalled = installDir().exists() && manifestFile().isLegalFile()
    if (!isInstalled) {
        log("MppManifest.confirmInstalled", "[WARNING] delete $this")
        delete()
    }
    return isInstalled
}

internal fun MppManifest.delete() {
    log("MppManifest.delete", toString())
    LocalDataSource.deleteModule(this)
}

/**
 * start() is called on whatever task comes back, including one that DownloadManager already holds.
 */
internal fun MppManifest.download(coroutineScope: CoroutineScope): DownloadTask {
    return download(coroutineScope, this).start()
}

/**
 * Queued outside the caller's scope, so it goes on after the caller ends.
 */
internal fun MppManifest.downloadBackground(): DownloadTask {
    return download(GlobalScope).start()
}

/**
 * Resolves to DOWNLOAD_ROOT_DIR/env/moduleId/. With env "dev" and moduleId "m1", the zip is
 * DOWNLOAD_ROOT_DIR/dev/m1/<md5>.zip.
 */
internal fun MppManifest.downloadDir(): File {
    return File("$DOWNLOAD_ROOT_DIR${File.separator}$env${File.separator}$moduleId${File.separator}")
}

internal fun MppManifest.downloadFile(): File {
    return File(downloadDir(), this.downloadName())
}

internal fun MppManifest.downloadName(): String {
    return "$md5.zip"
}

internal fun MppManifest.entryFileExist(): Boolean {
    // Returns false when resourceMap is null or has no entry for entryUrl; resourceMap is filled
    // from the unpacked manifest by verifyManifest.
    val filePath: String = resourceMap?.get(entryUrl) ?: return false
    if (!File(installDir().absolutePath + File.separator + filePath).isLegalFile()) {
        log("MppManifest.entryFileExist", "[WARNING] $filePath not exist!")
        return false
    }
    return true
}

/**
 * Order matters: the zip hash is checked before unzip touches the install dir, and the manifest is
 * inserted only after verifyManifest has copied changelog, resourceMap and ruleMap into it. Each
 * failed step logs, sets failedReason and returns false.
 */
internal fun DownloadTask.install(mppManifest: MppManifest): Boolean {
    if (!mppManifest.verifyFile()) {
        log("MppManifest.install", "verify md5 failed")
        failedReason = "\u8d44\u6e90\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25\uff08MD5\u6821\u9a8c\u9519\u8bef\uff09\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5"
        return false
    }

    if (!mppManifest.unzip()) {
        log("MppManifest.install", "unzip failed")
        failedReason = "\u8d44\u6e90\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25\uff08\u89e3\u538b\u9519\u8bef\uff09\uff0c\u8bf7\u91cd\u8bd5"
        return false
    }

    if (!mppManifest.verifyManifest()) {
        log("MppManifest.install", "verifyManifest failed")
        failedReason = "\u8d44\u6e90\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25\uff08mppManifest\u6821\u9a8c\u9519\u8bef\uff09\uff0c\u8bf7\u91cd\u8bd5"
        return false
    }

    AppDatabase.getInstance().mppManifestDao().insert(mppManifest)
    return true
}

/**
 * Built-in modules sit directly under BUILD_IN_ROOT_DIR by md5; others sit under
 * INSTALL_ROOT_DIR/env/moduleId/md5, so each version gets its own dir.
 */
internal fun MppManifest.installDir(): File {
    return if (this.builtIn) {
        File("$BUILD_IN_ROOT_DIR${File.separator}$md5")
    } else {
        File("$INSTALL_ROOT_DIR${File.separator}$env${File.separator}$moduleId${File.separator}$md5")
    }
}

internal fun MppManifest.installedRecord(): MppManifest? {
    val modules = LocalDataSource.getAllModuleInfoByMd5(moduleId, env, md5)
    if (modules.isNullOrEmpty()) {
        return null
    }
    // find stops at the first confirmed record, so records before it are deleted while later ones
    // are never checked.
    return modules.find { it.confirmInstalled() }
}

/**
 * Only an upgradeStrategy of exactly 1 counts as silent.
 */
internal val MppManifest.isSilenceUpgrade: Boolean
    get() = upgradeStrategy == 1

internal fun MppManifest.listFiles(): List<String> {
    val installPath = installDir().absolutePath
    // The top-down walk yields the root first; its relative path is empty and is filtered out.
    // Directories are kept too, and each entry keeps its leading separator, e.g. "/js/app.js".
    return installDir().walk(FileWalkDirection.TOP_DOWN).map {
        it.absolutePath.replace(installPath, "")
    }.filter {
        it.isNotEmpty()
    }.toList()
}

internal fun MppManifest.manifestFile(): File {
    return File(installDir(), "mpp.manifest")
}

internal fun MppManifest.tag(): String {
    // Used as the DownloadManager key, so manifests with the same hashCode share one task.
    return hashCode().toString()
}

internal fun MppManifest.unzip(): Boolean {
    try {
        // Clears any earlier extraction so stale files cannot survive; an exception from either
        // step yields false.
        installDir().deleteRecursively()
        downloadFile().unzip(installDir())
    } catch (e: Exception) {
        Logger.d("MppManifest.unzip()", "exception: $e")
        return false
    }
    return true
}

internal fun MppManifest.verifyFile(): Boolean {
    val fileHash = MD5.getMD5(downloadFile())
    // Exact string comparison, so the hash must also match in letter case.
    return md5 == fileHash
}

internal fun MppManifest.verifyManifest(): Boolean {
    try {
        if (!manifestFile().isLegalFile()) {
            log("MppManifest.verifyManifest", "failed! manifestFile is not legal file")
            return false
        }
        manifestFile().inputStream().use { inputStream ->
            val json = JsonReader(inputStream.reader()).use {
                val type = object : TypeToken<MppManifest>() {}.type
                return@use Gson().fromJson<MppManifest>(it, type).also {
                    log("MppManifest.verifyManifest", "zip mppManifest=$it")
                }
            }
            // Equality here is MppManifest's equals. On a match, the unpacked file's changelog,
            // resourceMap and ruleMap overwrite this instance's fields.
            return if (json == null || json != this) {
                log("MppManifest.verifyManifest", "failed! $this *NOT MATCH* $json")
                false
            } else {
                this.changelog = json.changelog
                this.resourceMap = json.resourceMap
                this.ruleMap = json.ruleMap
                true
            }
        }
    } catch (e: Exception) {
        // Any read or parse error, including malformed JSON, yields false instead of throwing.
        log("MppManifest.verifyManifest", "exception: $e")
        return false
    }
}

private fun download(scope: CoroutineScope, manifest: MppManifest): DownloadTask {
    // An existing task with the same tag is returned as is, so the scope argument is used only
    // when a new task is created.
    var task = DownloadManager.getTask(manifest.tag())
    if (task == null) {
        task = DownloadTask(manifest, scope)
    }
    return task
}

internal fun DownloadTask.tag(): String {
    return mppManifest.tag()
}
