/*
 * Serializable record of a package's identity, download location, local and unzip paths, MD5 and
 * raw manifest JSON, with a fixed serial version.
 */
package com.talderex.lib_offline_res_match.bean

import java.io.Serializable

/**
 * 仅用于兼容老版本
 */
class OldOfflinePackages : Serializable {
    var id: Long? = null
    var name: String? = null
    var filename: String? = null
    var desc: String? = null
    var enterUrl: String = ""
    var projectName: String = ""

    /**
     * 增量包 版本
     */
    var version: String = ""

    /**
     * 是否强制更新
     */
    var forceUpdate: Boolean = false

    /**
     * 压缩包下载地址
     */
    var downloadPath: String = ""
    var releaseStatus: String? = null

    /**
     * 压缩包下载到本地后的md5
     */
    var fileMd5: String = ""
    var sortIndex: Int = 0
    var level: Int = 0
    var localPath: String = ""
    var unzipPath: String = "" // 解压缩后目录

    /**
     * 压缩包中的 manifest.json
     */
    var manifestJsonContent: String = ""

    /**
     * 压缩包中的 manifest_env.json
     */
    var manifestEnvJsonContent: String = ""

    companion object {
        /**
         * Pinning serialVersionUID stops Java serialization from rejecting stored instances after
         * compatible field changes, because the version no longer depends on the class's shape.
         */
        const val serialVersionUID = 1L
    }
}
