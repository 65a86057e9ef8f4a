/*
 * Checks, for logging only, that the unzipped package directory contains exactly one subdirectory
 * and that it is named dist. The chain then moves on to the next handler whatever the result.
 */
package com.talderex.lib_offline_res_match.core.handler

import com.talderex.lib_offline_res_match.core.controller.ResUpdateController
import java.io.File

/**
 * 检查资源的正确性
 *
 * 确定资源有且只有一个dist目录
 * */
class ResStructureCheckHandler : ResHandler() {

    override fun handle(chain: ResHandlerChain) {
        ResUpdateController.log("=========================")
        ResUpdateController.log("检查离线包的内部结构结束${chain.pkg.unzipPath}")
        val dir = File(chain.pkg.unzipPath)
        //1 确定看下当前离线包内部 只有一个 名为dist的目录
        val onlyOneAndNearestDirectoryCheck = dir.exists() && dir.isDirectory && dir.listFiles().filter {
            ResUpdateController.log("检索到子节点 ${it.name} 是否是目录：${it.isDirectory}")
            it.isDirectory
        }.let { distDir ->
            distDir.isNotEmpty() && distDir.size == 1 && distDir[0].name == "dist"
        }
        if (onlyOneAndNearestDirectoryCheck) {
            ResUpdateController.log("确定离线包内只有一个名为dist目录")
        } else {
            ResUpdateController.log("确定离线包内并非只有一个名为dist目录，结构错误, 可能导致页面访问异常")
        }
        ResUpdateController.log("=========================")
        callNextHandler(chain)
    }
}
