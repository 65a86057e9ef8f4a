/*
 * Holds one version-check record as mutable nullable string fields plus a forceUpdate flag that
 * stays false until set.
 */
package com.ixmeto.commlib.net.bean.verion_check

class Data {
    var type: String? = null
    var metaId: String? = null
    var version: String? = null
    var shortVersion: String? = null
    var forceUpdate = false
    var minSupportVersion: String? = null
    var downloadPath: String? = null
    var releaseStatus: String? = null
    var changeLog: String? = null
    var appDistributionLink: String? = null
}
