/*
 * Holds optional uat and dev manifests; both are read-only and start as null.
 */
package com.talderex.lib_offline_res_match.bean

/**
 * 兼容dev
 */
class ManifestEnv {
    val uat: Manifest? = null
    val dev: Manifest? = null
}
