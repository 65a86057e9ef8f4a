/*
 * Extracts the downloaded archive at pkg.localPath into a per-project folder under the temp
 * directory. On success it records that folder as pkg.unzipPath and continues; otherwise it ends
 * the chain with false. doUnzip walks every zip entry, creating directories and copying file
 * contents in 1 KB chunks. It rejects the whole archive as soon as an entry's canonical path falls
 * outside the target folder. After a successful extraction, the archive file itself is deleted.
 */
package com.talderex.lib_offline_res_match.core.handler

import com.blankj.utilcode.util.FileUtils
import com.talderex.lib_offline_res_match.core.controller.ResUpdateController
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipFile

/**
 * 将下载的文件解压到临时目录
 * */
class ResUnzipHandler : ResHandler() {

    /**
     * This suffix is used both to trim the output folder name and to decide whether the source
     * archive may be deleted.
     */
    private val zip = ".zip"

    override fun handle(chain: ResHandlerChain) {
        unzip(chain)
    }

    /**
     * 具体的解压实现方法
     * */
    private fun unzip(chain: ResHandlerChain) {
        val pkg = chain.pkg
        val assetPath = pkg.localPath
        val assetFile = File(assetPath)
        ResUpdateController.log("开始解压:${assetFile.name}")
        //开始解压
        val unZipDir = OfflinePkgSaveSpUtil.tempDir + "/" + pkg.manifest.projectName
        //解压到临时文件夹中
        val unzipSuccess = doUnzip(assetPath, unZipDir, true)
        ResUpdateController.log("p-> ${pkg.manifest.projectName}解压完毕，结果$unzipSuccess")
        if (unzipSuccess) {
            //成功
            //后续文件处理需要将解压完成的路径保存 方便进行操作
            pkg.unzipPath = unZipDir
            callNextHandler(chain)
        } else {
            //失败
            endProcess(chain, false)
        }
    }

    /**
     * 目标文件是否位于解压目录之内（防止条目名中的../跳出目录）
     * */
    private fun isInsideDir(file: File, dir: String): Boolean {
        // Canonical paths resolve .. and symlinks. The appended separator stops a sibling like
        // out/app2 from matching out/app, and it also makes the target folder itself fail the
        // check.
        return file.canonicalPath.startsWith(File(dir).canonicalPath + File.separator)
    }

    /**
     * 解压的具体实现
     * */
    private fun doUnzip(zipFileString: String, outPathString: String, bDeleteZipFile: Boolean): Boolean {
        var zipFile: ZipFile? = null
        try {
            zipFile = ZipFile(zipFileString)
            val entries = zipFile.entries()
            // This variable can change: a trailing .zip is trimmed from the last occurrence
            // onward, e.g. tmp/pkg.zip becomes tmp/pkg. Otherwise it stays as given.
            var endOutPathString = outPathString
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                val zipEntryName = entry.name
                val myOutPath = "$endOutPathString/$zipEntryName"
                // 输出目录
                if (entry.isDirectory) {
                    val file = File(myOutPath)
                    // An unsafe entry aborts the whole extraction with false, and any files
                    // already extracted stay on disk.
                    if (!isInsideDir(file, endOutPathString)) {
                        ResUpdateController.log("解压时发生异常 非法路径 $zipEntryName")
                        return false
                    }
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    continue
                }
                // 去掉.zip
                if (endOutPathString.endsWith(zip))
                    endOutPathString = endOutPathString.substring(0, endOutPathString.lastIndexOf(zip))

                val outDir = File(endOutPathString)
                // Creates the root folder even when no directory entry precedes the first file.
                if (!outDir.exists()) {
                    outDir.mkdirs()
                }

                val outputStream: BufferedOutputStream
                try {
                    val outputFile = File("$endOutPathString/$zipEntryName")
                    if (!isInsideDir(outputFile, endOutPathString)) {
                        ResUpdateController.log("解压时发生异常 非法路径 $zipEntryName")
                        return false
                    }
                    if (!outputFile.exists())
                        // createOrExistsFile also creates missing parent folders, so a file still
                        // extracts when its directory entry is absent or comes later.
                        FileUtils.createOrExistsFile(outputFile)
                    outputStream = BufferedOutputStream(FileOutputStream(outputFile))
                } catch (e: Exception) {
                    ResUpdateController.log("解压时发生异常 $e")
                    e.printStackTrace()
                    return false
                }

                val inputStream = BufferedInputStream(zipFile.getInputStream(entry))
                val buf = ByteArray(1024)
                // read returns -1 at the end of the entry, and it can return fewer than 1024 bytes
                // on the final chunk.
                var len = inputStream.read(buf)
                while (len != -1) {
                    outputStream.write(buf, 0, len)
                    len = inputStream.read(buf)
                }
                outputStream.close()
            }
            zipFile.close()
            if (bDeleteZipFile) {
                val zipFile = File(zipFileString)
                // Only a file whose name ends in .zip is removed.
                if (zipFile.exists() && zipFile.name.endsWith(zip))
                    zipFile.delete()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            ResUpdateController.log("解压时发生异常: ${e.localizedMessage}")
            return false
        } finally {
            // 提前返回或出错时也关掉压缩包
            zipFile?.close()
        }
    }
}
