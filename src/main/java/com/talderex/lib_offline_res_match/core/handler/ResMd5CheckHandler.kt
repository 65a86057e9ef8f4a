/*
 * Acts as one step of a handler chain: it hashes the file at pkg.localPath and passes on only when
 * that hash equals pkg.fileMd5, ignoring case. On a mismatch it deletes the file and ends the
 * chain with failure. A missing file hashes to "", so it fails too.
 */
package com.talderex.lib_offline_res_match.core.handler

import com.talderex.lib_offline_res_match.core.controller.ResUpdateController
import com.talderex.lib_offline_res_match.util.FileMd5Util
import java.io.File

/**
 * 校验下载的压缩包的md5与接口返回的fileMd5一致
 * */
class ResMd5CheckHandler : ResHandler() {

    override fun handle(chain: ResHandlerChain) {
        val pkg = chain.pkg
        val fileMd5 = FileMd5Util.getFileMD5(File(pkg.localPath))
        if (fileMd5.equals(pkg.fileMd5, ignoreCase = true)) {
            callNextHandler(chain)
        } else {
            ResUpdateController.log("md5校验失败 ${pkg.manifest.projectName} 本地:$fileMd5 接口:${pkg.fileMd5}")
            File(pkg.localPath).delete()
            endProcess(chain, false)
        }
    }
}
