/*
 * Builds a deep-link URI for one of three map apps and starts it as an ACTION_VIEW intent limited
 * to that app's package. The place name is URI-encoded; the coordinates are inserted unchanged,
 * and only the Baidu link states their system, gcj02.
 */
package com.braranor.web_container.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.amap.api.maps.model.LatLng

/**
 * 打开第三方地图app显示一个点
 */
object MapUtils {

    fun openGaodeMap(activity: Activity?, latLng: LatLng, name: String) {
        open(activity, "androidamap://viewMap?sourceApplication=${activity?.packageName}&poiname=${Uri.encode(name)}&lat=${latLng.latitude}&lon=${latLng.longitude}&dev=0", "com.autonavi.minimap")
    }

    fun openBaiduMap(activity: Activity?, latLng: LatLng, name: String) {
        open(activity, "baidumap://map/marker?location=${latLng.latitude},${latLng.longitude}&title=${Uri.encode(name)}&coord_type=gcj02&src=${activity?.packageName}", "com.baidu.BaiduMap")
    }

    fun openTentcentMap(activity: Activity?, latLng: LatLng, name: String) {
        open(activity, "qqmap://map/marker?marker=coord:${latLng.latitude},${latLng.longitude};title:${Uri.encode(name)}&referer=${activity?.packageName}", "com.tencent.map")
    }

    private fun open(activity: Activity?, uri: String, packageName: String) {
        // With a null activity nothing is started.
        activity ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName)
        // If the target package is not installed, startActivity throws ActivityNotFoundException
        // to the caller.
        activity.startActivity(intent)
    }
}
