/*
 * Saves the incoming package definition as two pretty-printed JSON files before the next handler
 * runs. The whole OfflinePackages object goes to the temporary meta.json path, and only its
 * manifest goes to the temporary manifest.json path. Both paths are keyed by the manifest's
 * project name.
 */
package com.talderex.lib_offline_res_match.core.handler

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.JsonUtils
import com.talderex.lib_offline_res_match.bean.OfflinePackages
import com.talderex.lib_offline_res_match.core.controller.ResUpdateController
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil

/**
 * 先把新的资源文件内容的定义写入本地
 * 写入meta.json和manifest.json
 * */
class MetaJsonWriteHandler : ResHandler() {

    /**
     * Runs synchronously, so the next handler starts only after both JSON files have been written.
     */
    override fun handle(chain: ResHandlerChain) {
        doSaveIntoLocal(chain.pkg)
        this.callNextHandler(chain)
    }

    /*
    * 先把新的资源文件内容的定义写入本地
    * */
    private fun doSaveIntoLocal(offlinePackages: OfflinePackages) {
        ResUpdateController.log("写入新的包：" + offlinePackages.manifest.projectName + " " + offlinePackages.manifest.version
                + " " + offlinePackages.manifest.entryURL + " " + offlinePackages.fileMd5 + " "
                + offlinePackages.downloadPath
        )
        //拼写meta.json
        writeMetaJson(offlinePackages)
        //拼写manifest.json
        writeManifestJson(offlinePackages)
    }


    /**
     * 写入manifest.json
     * */
    private fun writeManifestJson(offlinePackages: OfflinePackages) {
        // The manifest is serialized on its own into a separate file, although meta.json already
        // holds the same manifest inside the full package object.
        val manifestJson = GsonUtils.toJson(offlinePackages.manifest)
        FileIOUtils.writeFileFromString(OfflinePkgSaveSpUtil.getTempManifestJsonFilePath(offlinePackages.manifest.projectName), JsonUtils.formatJson(manifestJson))
    }


    /**
     * 写入meta.json
     * */
    private fun writeMetaJson(offlinePackages: OfflinePackages) {
        // formatJson pretty-prints the Gson output before writing, and the path depends only on
        // the project name, so a later package with the same name replaces this file.
        val json = GsonUtils.toJson(offlinePackages)
        FileIOUtils.writeFileFromString(OfflinePkgSaveSpUtil.getTempMetaJsonFilePath(offlinePackages.manifest.projectName), JsonUtils.formatJson(json))
    }

}
