/*
 * Mutable record that pairs package paths, raw manifest JSON text and an MD5 with a parsed
 * Manifest, which defaults to a fresh instance.
 */
package com.talderex.lib_offline_res_match.bean

class OfflinePackages {
    var unzipPath: String = ""
    var localPath: String = ""
    var manifestEnvJsonContent: String = ""
    var manifestJsonContent: String = ""
    var downloadPath: String = ""
    var fileMd5: String = ""
    var manifest: Manifest = Manifest()
}
