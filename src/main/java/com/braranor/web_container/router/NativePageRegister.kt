/*
 * Maps page-name strings to the class to open and the permissions it needs. The table is filled
 * once in init, keyed by each PrePageName's enum name. get therefore matches only strings equal to
 * those names, such as "NATIVE_MAP_SELECTED_POINT", and returns null for anything else.
 */
package com.braranor.web_container.router

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import com.braranor.web_container.page.CameraActivity
import com.braranor.web_container.page.NativePlayVideoActivity
import com.braranor.web_container.page.NativeWebViewActivity
import com.braranor.web_container.page.ScanQRcodeActivity
import com.braranor.web_container.page.map.MapActivity

object NativePageRegister {
    private val map: MutableMap<String, PagePkg> = mutableMapOf()

    /**
     * Registering the same key again replaces the earlier entry.
     */
    private fun reg(key: PrePageName, pkg: PagePkg) {
        map[key.name] = pkg
    }

    fun get(key: String): PagePkg? = map[key]

    init {
        reg(PrePageName.NATIVE_WEB_VIEW, PagePkg(NativeWebViewActivity::class.java))
        // Only the camera page declares permissions: storage write, camera and audio recording.
        reg(
            PrePageName.NATIVE_CAMERA_PAGE,
            PagePkg(
                CameraActivity::class.java, listOf(
                    WRITE_EXTERNAL_STORAGE,
                    CAMERA,
                    RECORD_AUDIO
                )
            )
        )
        reg(PrePageName.NATIVE_SCAN_QRCODE, PagePkg(ScanQRcodeActivity::class.java))
        reg(PrePageName.NATIVE_PLAY_VIDEO, PagePkg(NativePlayVideoActivity::class.java))
        reg(PrePageName.NATIVE_MAP_SELECTED_POINT, PagePkg(MapActivity::class.java))
    }

    /**
     * The constant names are the lookup strings passed to get, so renaming one changes which key
     * resolves.
     */
    enum class PrePageName {
        NATIVE_WEB_VIEW,
        NATIVE_CAMERA_PAGE,
        NATIVE_SCAN_QRCODE,
        NATIVE_PLAY_VIDEO,
        NATIVE_MAP_SELECTED_POINT,
    }
}
