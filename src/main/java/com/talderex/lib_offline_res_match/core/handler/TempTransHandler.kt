/*
 * Final step of the chain: it hands the extracted project folder under the temp directory to
 * TempActiveOperatorUtil and passes the boolean result to endProcess, instead of calling another
 * handler.
 */
package com.talderex.lib_offline_res_match.core.handler

import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.core.util.TempActiveOperatorUtil
import java.io.File

/**
 * 将临时目录中的离线包转为正式使用的离线包
 * */
class TempTransHandler : ResHandler() {

    override fun handle(chain: ResHandlerChain) {
        val projectName = chain.pkg.manifest.projectName
        val transWholePackageSuccess =
            TempActiveOperatorUtil.transTempOfflineIntoActiveOneByOne(File("${OfflinePkgSaveSpUtil.tempDir}/${projectName}"))
        endProcess(chain, transWholePackageSuccess)
    }
}
