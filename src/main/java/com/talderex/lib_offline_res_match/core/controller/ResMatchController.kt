/*
 * Maps a URL requested by a web page to a local file and returns it as a WebResourceResponsePkg
 * holding a MIME type, an encoding and a file path; it also downloads online resources so later
 * requests can be served from disk. findOfflineRes tries sources in a fixed order: the active
 * offline package directory (a direct match, then two fallback path rules), then pages registered
 * in dynamicMap, then either the image cache folder or the persisted list of downloaded resources.
 * Package matches are memoized in lazyMap, and each cached entry is checked against the file
 * system again before it is reused. downloadOnlineRes fills the two sources that
 * getOfflineOtherRes reads: images are written to img_cache under the MD5 of their URL, and other
 * files are recorded through saveDynamicObject.
 */
package com.talderex.lib_offline_res_match.core.controller

import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import com.talderex.lib_offline_res_match.bean.OfflinePackages
import com.talderex.lib_offline_res_match.bean.WebResourceResponsePkg
import com.talderex.lib_offline_res_match.consts.CommConst
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.core.util.TalderexLogUtil
import com.talderex.lib_offline_res_match.core.util.UrlPureUtil
import com.talderex.lib_offline_res_match.util.DownloadUtil
import com.talderex.lib_offline_res_match.util.DynamicResBean
import com.talderex.lib_offline_res_match.util.Md5Utils
import com.talderex.lib_offline_res_match.util.MimeTypeMapUtil
import com.talderex.lib_offline_res_match.util.ObjectSaveUtils
import com.talderex.lib_offline_res_match.util.ThreadPool
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

/**
 * A Kotlin object, so lazyMap, dynamicMap and the cache folder path are shared by every caller for
 * the life of the process.
 */
object ResMatchController {

    /**
     * url -> 资源 映射缓存
     */
    private val lazyMap = mutableMapOf<String, WebResourceResponsePkg>()

    /**
     * 收录动态资源
     */
    val dynamicMap = mutableMapOf<String, WebResourceResponsePkg>()

    /**
     * Lazy, so ContextDep.context() is first called only when the image cache is first used;
     * findCachedImg and downloadOnlineRes both depend on this same folder.
     */
    private val imgCacheFolder: String by lazy {
        ContextDep.context().cacheDir.absolutePath + "/img_cache"
    }

    const val DYNAMIC_HTML = "dynamicHtml"


    /**
     * After clearing, the next lookup of each URL runs the full package matching again; dynamicMap
     * is left untouched.
     */
    fun cleanLazyMap() {
        lazyMap.clear()
    }

    /**
     * 查找 url 对应的离线资源
     * 用于拦截替换页面中的二次请求
     * 比如 index.html 中的一些js css
     */
    fun findOfflineRes(url: String): WebResourceResponsePkg? {

        // The package lookup comes first, so a package file shadows a dynamicMap entry registered
        // for the same URL.
        val pkgRes = getMelonsOfflinePkgRes(url)
        if (pkgRes != null){
            return pkgRes
        }

        /**
         * 再查手动登记的动态资源
         */
        val dynamicRes = getResFromDynamicMap(url)
        // Exact-key lookup, with no file-existence check at this point.
        if (dynamicRes != null)return dynamicRes

        /**
         * 最后查缓存过的图片和动态下载的资源
         */
        return getOfflineOtherRes(url)
    }

    /**
     * 对离线包资源的处理
     */
    private fun getMelonsOfflinePkgRes(url: String): WebResourceResponsePkg? {

        /**
         * ================================================
         * 第一层，'缓存击穿'级别拦截：
         * ================================================
         */

        log("侦测到原始请求 $url")
        // Stays null unless a branch below finds an existing file; a null value here is what lets
        // the two fallback rules run.
        var newIntercept: WebResourceResponsePkg? = null

        // 如果之前有映射资源，用之前的
        lazyMap[url]?.let {
            // A memoized entry is reused only while its file is still present; the package folder
            // can be deleted (see the delete below), so a stale entry is dropped and matching
            // continues.
            val localRes = File(it.targetResPath)
            if (localRes.exists() && localRes.isFile) {
                log("用 $url 找到缓存资源：${it.targetResPath}")
                return it
            } else {
                log("用 $url 找到缓存资源：${it.targetResPath}， 但是资源异常，文件找不到，查找无效")
                lazyMap.remove(url)
            }
        }

        // A string that java.net.URL rejects, such as one with no protocol, yields null, and
        // findOfflineRes then moves on to dynamicMap and the other sources.
        val u: URL? = try {
            URL(url)
        } catch (e: MalformedURLException) {
            null
        }
        if (u == null) return null

        /**
         * ================================================
         * 判断此次请求是否js 或 css 请求
         * ================================================
         */
        if (u.file.contains(".js") && !u.file.contains(".json") || u.file.contains(".css")) {

            // 从生效区中找到对应的包
            val readyPkgs = StartUpEventController.readActiveDir()
            // This branch runs when the URL's file part (path plus query) contains ".js" but not
            // ".json", or contains ".css", since && binds tighter than ||. A package qualifies
            // when "projectName/version" appears in the URL; for example, ".../shop/1.2.0/app.js"
            // matches a manifest with projectName shop and version 1.2.0.
            val targetPkgToLook: List<OfflinePackages> =
                readyPkgs.filter { pkg ->
                    val mark = "${pkg.manifest.projectName}/${pkg.manifest.version}"
                    url.contains(mark)
                }

            if (targetPkgToLook.isNotEmpty()) {
                var targetJsCssRes: List<File>? = null
                // Only the first qualifying package is used. Its files are listed directly under
                // activeDir/projectName/indexPath, with no subfolders, and a file is kept when
                // "projectName/version/fileName" appears in the URL. The folder name comes from
                // indexPath, while the URL carries version.
                val jsCssResWellDesigned: List<File>? = targetPkgToLook[0].let { pkg ->
                    val indexPathFolder = pkg.manifest.indexPath
                    File("${OfflinePkgSaveSpUtil.activeDir}/${pkg.manifest.projectName}/$indexPathFolder/")
                }.listFiles()
                    ?.filter {
                        url.contains("${targetPkgToLook[0].manifest.projectName}/${targetPkgToLook[0].manifest.version}/${it.name}")
                    }
                if (jsCssResWellDesigned != null && jsCssResWellDesigned.isNotEmpty()) {
                    targetJsCssRes = jsCssResWellDesigned
                }

                val jsCssRes = targetJsCssRes

                if (jsCssRes != null && jsCssRes.isNotEmpty()) {
                    // The MIME type comes from the first kept file; for any extension other than
                    // css or js it stays the empty string.
                    val extName: String = jsCssRes[0].extension
                    var mimeType: String = ""
                    when (extName) {
                        "css" -> mimeType = CommConst.MIME_TYPE_CSS
                        "js" -> mimeType = CommConst.MIME_TYPE_JS
                    }
                    log("$url 匹配到生效区的css/js文件 :${jsCssRes[0].absolutePath}")
                    val filePath = jsCssRes[0].absolutePath
                    val file = File(filePath)
                    // If the file vanished after the listing, nothing is memoized and the special
                    // rules run.
                    if (file.exists() && file.isFile) {
                        newIntercept = WebResourceResponsePkg(mimeType, CommConst.COMM_ENCODING, jsCssRes[0].absolutePath)
                        lazyMap[url] = newIntercept
                    }
                }
            }
        } else {
            // 判断url是否从属于已知离线包
            val pureUrl = UrlPureUtil.getPureEnterUrl(url)
            val localPkgs = StartUpEventController.readActiveDir()

            // Only the first matching package is used.
            val belongingPkgList = localPkgs.filter {
                it != null && pureUrl.contains(
                    UrlPureUtil.getPureEnterUrl(it.manifest.entryURL)
                )
            }

            if (belongingPkgList.isNotEmpty()) {
                val indexHtmlTargetPkg = belongingPkgList[0]
                val indexHtmlFilePath =
                    "${OfflinePkgSaveSpUtil.activeDir}/${indexHtmlTargetPkg.manifest.projectName}/${indexHtmlTargetPkg.manifest.indexPath}/index_env.html"
                log("$url 匹配到生效区的html文件:$indexHtmlFilePath ")
                log("检查文件是否存在:${File(indexHtmlFilePath).exists()} ")

                val file = File(indexHtmlFilePath)
                if (file.exists() && file.isFile) {
                    newIntercept = WebResourceResponsePkg(
                        CommConst.MIME_TYPE_HTML,
                        CommConst.COMM_ENCODING,
                        indexHtmlFilePath
                    )
                    lazyMap[url] = newIntercept
                } else {
                    // When index_env.html is missing, the manifest's indexFileName file is used
                    // only to judge whether the package is intact; it is never served from here.
                    val indexHtmlFilePathInMedusa =
                        "${OfflinePkgSaveSpUtil.activeDir}/${indexHtmlTargetPkg.manifest.projectName}/${indexHtmlTargetPkg.manifest.indexPath}/${indexHtmlTargetPkg.manifest.indexFileName}"

                    val medusaIndexFile = File(indexHtmlFilePathInMedusa)

                    val nowFolderPath =
                        "${OfflinePkgSaveSpUtil.activeDir}/${indexHtmlTargetPkg.manifest.projectName}/${indexHtmlTargetPkg.manifest.indexPath}"

                    val nowFolder = File(nowFolderPath)
                    // If the indexPath folder exists but indexFileName is missing, the whole
                    // activeDir/projectName folder is deleted. If the folder itself is absent,
                    // nothing is deleted. Either way newIntercept stays null, so the special rules
                    // run next.
                    if (nowFolder.exists() && nowFolder.isDirectory) {
                        // 目录在但首页文件缺失，整个包视为损坏
                        if (!medusaIndexFile.exists() || !medusaIndexFile.isFile) {
                            val needToDeleteFolderPath =
                                "${OfflinePkgSaveSpUtil.activeDir}/${indexHtmlTargetPkg.manifest.projectName}"
                            FileUtils.delete(needToDeleteFolderPath)
                        }
                    } else {
                        log("执行特殊规则，即使文件不存在，也不要删 ${nowFolder.absolutePath}")
                    }

                }
            }
        }

        // Special rule 1 stores its own result in lazyMap, so a hit is returned directly.
        if (newIntercept == null) {
            log("${url} 资源查找失败，现在尝试特殊规则1")
            val newR = findResBySpecialRule(u, url)
            if (newR != null) return newR
        }


        /**
         * 特殊规则2
         */
        if (newIntercept == null) {
            log("${url} 资源查找失败，现在尝试特殊规则2")
            val newR = findResBySpecialRule2(u, url)
            // Rule 2 also memoizes its hit; when both rules miss, null is returned.
            if (newR != null) newIntercept = newR
        }

        return newIntercept
    }

    /**
     * 特殊规则：按 url 的路径直接在生效区中查找
     */
    private fun findResBySpecialRule(u: URL, url: String): WebResourceResponsePkg? {
        // u.path excludes the query. The dot test covers the whole path, so a dotted folder name
        // also counts; "/shop/1.2.0/main.css" gives ".css", but "/shop/1.2.0/index" gives
        // ".0/index".
        val sourceRoot = u.path
        var newIntercept: WebResourceResponsePkg?
        if (sourceRoot.contains(".")) {
            val extName =
                sourceRoot.substring(sourceRoot.lastIndexOf("."))
            val mimeType = MimeTypeMapUtil.get(extName)
            log("$url 的 mimeType $mimeType ")
            if (mimeType != null) {
                val filePath =
                    "${OfflinePkgSaveSpUtil.activeDir}/${u.path}"
                val file = File(filePath)
                // Canonical paths are compared, so a path whose ".." segments resolve outside the
                // active directory is rejected even if the file exists.
                if (isInsideActiveDir(file) && file.exists() && file.isFile) {
                    log("$url ->用特殊1规则找到资源 -> $filePath")
                    lazyMap[url] = WebResourceResponsePkg(
                        mimeType,
                        CommConst.COMM_ENCODING,
                        filePath
                    )
                    newIntercept = lazyMap[url]
                    return newIntercept
                }
            }
        } else {
            // A path without a dot is treated as a project name: its last segment names a folder
            // under activeDir, and medusa-index.html is looked for in that folder's first
            // subfolder.
            log("$url 的 $sourceRoot 不包含.符号, 走唯一一个html匹配规则")

            val beReplaced = "/"
            if (sourceRoot.contains(beReplaced)) {
                val index = sourceRoot.lastIndexOf(beReplaced)
                val lastPart = sourceRoot.substring(index + 1)
                // For example, "/app/shop" gives activeDir/shop; with a trailing slash, as in
                // "/shop/", lastPart is empty, so the active directory itself is searched.
                val filePath = "${OfflinePkgSaveSpUtil.activeDir}/$lastPart"
                val file = File(filePath)
                if (file.exists() && file.isDirectory) {
                    val dirList: Array<File> = file.listFiles { child: File ->
                        child.isDirectory
                    }
                    if (dirList.isEmpty()) {
                        return null
                    }
                    // Only the first subdirectory returned by listFiles is tried; File does not
                    // define the order of that listing.
                    val myDir: File = dirList[0]
                    val targetDirName = myDir.absolutePath
                    // 在此目录找首页html
                    val possibleIndexHtmlName = "medusa-index.html"
                    val htmlPath = "$targetDirName/$possibleIndexHtmlName"
                    val indexHtmlPath = File(htmlPath)
                    if (indexHtmlPath.exists() && indexHtmlPath.isFile) {
                        lazyMap[url] =
                            WebResourceResponsePkg(CommConst.MIME_TYPE_HTML, CommConst.COMM_ENCODING, indexHtmlPath.absolutePath)
                        newIntercept = lazyMap[url]
                        log("$url 找到特殊规则2下的html ${indexHtmlPath.absolutePath}")
                        return newIntercept
                    }
                }
                return null
            }
        }
        log("$url 特殊规则也没找到")
        return null
    }

    /**
     * 特殊规则2：把路径中的版本号替换为包的 indexPath 后在生效区中查找
     */
    private fun findResBySpecialRule2(u: URL, url: String): WebResourceResponsePkg? {
        // A package matches when its projectName is a substring of the normalized URL, a looser
        // test than the entryURL check used earlier.
        val enterUrl = UrlPureUtil.getPureEnterUrl(url)
        // 从生效区中找到对应的包
        val localPkgs = StartUpEventController.readActiveDir()
        val belongingPkgList = localPkgs.filter {
            it != null && enterUrl.contains(
                it.manifest.projectName
            )
        }

        if (belongingPkgList.isEmpty()) return null

        val targetPkg = belongingPkgList[0]

        val projectName = targetPkg.manifest.projectName
        val projectVersion = targetPkg.manifest.version
        val projectIndexName = targetPkg.manifest.indexPath

        val currentPath = u.path
        // Kotlin's replaceFirst with String arguments is literal, not a regex, and affects only
        // the first hit. With version 1.2.0 and indexPath dist, "/shop/1.2.0/js/a.js" becomes
        // "/shop/dist/js/a.js"; because there is no segment boundary check, "/1.2.01" would also
        // be rewritten.
        val newPath = currentPath.replaceFirst("/${projectVersion}", "/${projectIndexName}")

        var newIntercept: WebResourceResponsePkg?
        if (newPath.contains(".")) {
            val extName =
                newPath.substring(newPath.lastIndexOf("."))
            val mimeType = MimeTypeMapUtil.get(extName)
            log("$url 的 mimeType $mimeType ")
            if (mimeType != null) {
                val filePath =
                    "${OfflinePkgSaveSpUtil.activeDir}/$newPath"
                val file = File(filePath)
                if (isInsideActiveDir(file) && file.exists() && file.isFile) {
                    log("$url ->用特殊2规则找到资源 -> $filePath")
                    lazyMap[url] = WebResourceResponsePkg(
                        mimeType,
                        CommConst.COMM_ENCODING,
                        filePath
                    )
                    newIntercept = lazyMap[url]
                    return newIntercept
                }
            }
        } else {
            // As in rule 1, the last segment of the rewritten path names a folder under activeDir,
            // whose first subfolder must contain medusa-index.html.
            log("$url 的 $newPath 不包含.符号, 走唯一一个html匹配规则")

            val beReplaced = "/"
            if (newPath.contains(beReplaced)) {
                val index = newPath.lastIndexOf(beReplaced)
                val lastPart = newPath.substring(index + 1)
                val filePath = "${OfflinePkgSaveSpUtil.activeDir}/$lastPart"
                val file = File(filePath)
                if (file.exists() && file.isDirectory) {
                    val dirList: Array<File> = file.listFiles { child: File ->
                        child.isDirectory
                    }
                    if (dirList.isEmpty()) {
                        return null
                    }
                    val myDir: File = dirList[0]
                    val targetDirName = myDir.absolutePath
                    // 在此目录找首页html
                    val possibleIndexHtmlName = "medusa-index.html"
                    val htmlPath = "$targetDirName/$possibleIndexHtmlName"
                    val indexHtmlPath = File(htmlPath)
                    if (indexHtmlPath.exists() && indexHtmlPath.isFile) {
                        lazyMap[url] =
                            WebResourceResponsePkg(CommConst.MIME_TYPE_HTML, CommConst.COMM_ENCODING, indexHtmlPath.absolutePath)
                        newIntercept = lazyMap[url]
                        log("$url 找到特殊规则2下的html ${indexHtmlPath.absolutePath}")
                        return newIntercept
                    }
                }
                return null
            }
        }
        log("$url 特殊规则2也没找到")
        return null
    }


    /**
     * 对其他类型的处理
     */
    private fun getOfflineOtherRes(url: String): WebResourceResponsePkg? {

        // A non-null result from CommConst.isImage sends the URL to the image cache; null sends it
        // to the persisted download list.
        return when (CommConst.isImage(url)) {
            null -> {
                findDynamicRes(url)
            }
            else -> {
                findCachedImg(url)
            }
        }

    }

    /**
     * 动态缓存的离线资源
     */
    private fun getResFromDynamicMap(url: String): WebResourceResponsePkg? {
        // The match requires the exact URL string, so a different query string misses.
        val resInDynamicMap = dynamicMap[url]
        resInDynamicMap?.let {
            log("用 $url  找到动态HTML: $it")
        }
        return resInDynamicMap
    }

    /**
     * 手动注册动态界面
     */
    fun registerDynamicPage(url: String, filePath: String) {
        // Overwrites any earlier registration for the same URL; the path is not checked here or at
        // lookup.
        dynamicMap[url] = WebResourceResponsePkg(CommConst.MIME_TYPE_HTML, CommConst.COMM_ENCODING, filePath)
    }

    /**
     * 从离线图片缓存池中找
     */
    private fun findCachedImg(url: String): WebResourceResponsePkg? {
        var temResult: WebResourceResponsePkg? = null
        // Cached images are named MD5(url) plus the image extension, matching the names written by
        // downloadOnlineRes.
        val urlMD5: String = Md5Utils.getMD5(url)

        val f = File(imgCacheFolder)
        // maxDepth(1) yields the folder itself and its direct children; the isFile filter drops
        // the folder.
        val files: Sequence<File> = f.walk().maxDepth(1)
        val findResult = files
            .filter {
                it.isFile
            }
            .filter {
                CommConst.mapOfImageFormat.keys.contains(".${it.extension}")
            }.filter {
                val src = it.nameWithoutExtension
                src == urlMD5
            }

        // If several files share the hash with different image extensions, the last one visited
        // wins.
        findResult.forEach {
            val targetPath = it.absolutePath
            val key = CommConst.isImage(it.name)
            // The MIME type is looked up from the file name's format; if the format has no entry,
            // it falls back to the empty string.
            val res = CommConst.mapOfImageFormat[key] ?: ""
            temResult = WebResourceResponsePkg(res, CommConst.COMM_ENCODING, it.absolutePath)
            log("用 $url 找到对应图片 $targetPath")
        }


        return temResult
    }

    /**
     * 找到动态下载的静态资源
     */
    private fun findDynamicRes(url: String): WebResourceResponsePkg? {
        var webResourceResponsePkg: WebResourceResponsePkg? = null

        // The persisted list is read again on every call, with an unchecked cast to
        // ArrayList<DynamicResBean>.
        val allList = ObjectSaveUtils.getObject(
            ContextDep.context(),
            ObjectSaveUtils.DYNAMIC_RES_KEY
        ) as ArrayList<DynamicResBean>?

        val list = allList?.filter { url == it.url }
        // saveDynamicObject appends without removing duplicates, so the first, that is the oldest,
        // record for a URL is the one returned, and only if its file still exists.
        if (!list.isNullOrEmpty()) {
            val target = list[0]
            log("用 $url : 找到动态资源: ${target.savePath}")
            val f = File(target.savePath)
            if (f.exists() && f.isFile) {
                webResourceResponsePkg =
                    WebResourceResponsePkg(target.mimeType, CommConst.COMM_ENCODING, target.savePath)
            }
        }
        return webResourceResponsePkg
    }


    /**
     * 离线缓存
     * 图片经 Glide 下载后存入图片缓存目录，其他资源下载后登记为动态资源
     */
    fun downloadOnlineRes(url: String) {
        // The detected image format becomes the extension of the cached file, which findCachedImg
        // later filters on.
        val format = CommConst.isImage(url)
        if (format != null) {
            log("尝试下载图片URL-> $url")

            // Runs on a pool thread because Glide's downloadOnly(0, 0).get() blocks until the file
            // is available; if getInstance returns null, nothing is scheduled.
            ThreadPool.getInstance()?.execute(Runnable {
                try {
                    val target: File =
                        Glide.with(ContextDep.context())
                            .load(url)
                            .downloadOnly(0, 0).get()

                    val encodeName = Md5Utils.getMD5(url)
                    val outputFile =
                        File("${imgCacheFolder}/$encodeName${format}")


                    val outputDir = File(imgCacheFolder)
                    if (!outputDir.exists()) {
                        outputDir.mkdirs()
                    }

                    // The file in Glide's cache is copied to imgCacheFolder/MD5+format, replacing
                    // any earlier copy.
                    val flag: Boolean = copy(target, outputFile)
                    if (flag) {
                        log("离线图片缓存完成: $url ----> ${outputFile.absolutePath}")
                    }
                } catch (e: Exception) {
                    // Any exception from Glide or the copy ends up here and is logged as a bad
                    // image URL.
                    log("发现一个错误的图片下载地址:${url} ")
                }
            })
        } else {
            /**
             * 这里不会再有图片的处理
             */
            val downloadUtil: DownloadUtil? = DownloadUtil.get()
            // If DownloadUtil.get() returns null, nothing happens. Failures and progress are
            // ignored, so only a successful download creates a record, and a failed URL can be
            // downloaded again on a later call.
            downloadUtil?.download(url, OfflinePkgSaveSpUtil.downloadOtherPath,
                object : DownloadUtil.OnDownloadListener {
                    /**
                     * 下载成功
                     */
                    override fun onDownloadSuccess(path: String, contentType: String) {
                        saveDynamicObject(url, path, contentType)
                    }

                    /**
                     * 下载进度
                     * @param progress
                     */
                    override fun onDownloading(progress: Int) {

                    }

                    /**
                     * 下载失败
                     */
                    override fun onDownloadFailed(eStr: String) {
                    }
                })
        }
    }

    /**
     * Copies through a 1 KB buffer and returns true after a full copy. An exception during the
     * copy returns false, and a close error also returns false, because a return inside finally
     * overrides the earlier true.
     */
    private fun copy(source: File, target: File): Boolean {
        var input: FileInputStream? = null
        var output: FileOutputStream? = null
        try {
            input = FileInputStream(source)
            output = FileOutputStream(target)
            val buf = ByteArray(1024)
            var bytesRead: Int
            while (input.read(buf).also { bytesRead = it } > 0) {
                output.write(buf, 0, bytesRead)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
                output?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
                return false
            }
        }
        return false
    }

    /**
     * 去掉 Content-Type 中 ; 之后的参数部分
     */
    private fun getMimeTypeFromContentType(contentType: String): String {
        // "text/css; charset=utf-8" becomes "text/css"; a value without ";" is returned unchanged.
        if (contentType.contains(";")) {
            val searchIndex = contentType.indexOf(";")
            return contentType.substring(0, searchIndex)
        }
        return contentType
    }


    private fun log(content: String) {
        TalderexLogUtil.logResMatchEvent(content)
    }

    /**
     * 判断文件的规范路径是否位于生效区目录之内
     */
    private fun isInsideActiveDir(file: File): Boolean {
        // For example, with activeDir "/data/active", the path "/data/active/../x" resolves to
        // "/data/x" and fails, and "/data/activeX/a" also fails because a separator must follow
        // the base.
        return try {
            val base = File("${OfflinePkgSaveSpUtil.activeDir}").canonicalPath
            val target = file.canonicalPath
            target == base || target.startsWith(base.trimEnd(File.separatorChar) + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * The lock is the ResMatchController object, so concurrent download callbacks cannot
     * interleave this read-modify-write of the stored list.
     */
    @Synchronized
    private fun saveDynamicObject(url: String, path: String, contentType: String) {
        log("保存" + url + " 对应的动态资源" + " " + path)
        var allList = ObjectSaveUtils.getObject(
            ContextDep.context(),
            ObjectSaveUtils.DYNAMIC_RES_KEY
        ) as ArrayList<DynamicResBean>?

        if (allList == null) {
            allList = ArrayList()
        }
        // Appended without removing any earlier entry for the same URL; findDynamicRes uses the
        // first matching entry.
        allList.add(DynamicResBean(url, path, getMimeTypeFromContentType(contentType)))



        ObjectSaveUtils.saveObject(
            ContextDep.context(),
            ObjectSaveUtils.DYNAMIC_RES_KEY,
            allList
        )
    }
}
