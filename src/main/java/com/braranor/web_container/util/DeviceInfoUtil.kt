/*
 * Collects device facts for reporting: build fields, OS version details, the Android ID, system
 * feature names and an emulator guess. Both map builders read Build directly and reach the content
 * resolver and package manager through ContextDep.context(), so that context must be set up before
 * any call. getDeviceInfo renders the full map as text, and both maps take isPhysicalDevice from
 * isEmulator.
 */
package com.braranor.web_container.util

import android.os.Build
import android.provider.Settings
import com.talderex.lib_offline_res_match.context.ContextDep

/**
 * 输出手机相关信息
 */
object DeviceInfoUtil {

    /**
     * 获取部分设备信息
     */
    fun getSimpleDeviceInfoMap():Map<String,Any>{
        // HashMap keeps no insertion order; the ID is stored under deviceId here but under
        // androidId in getDeviceInfoMap.
        val result: MutableMap<String, Any> = java.util.HashMap()
        result["brand"] = Build.BRAND
        result["isPhysicalDevice"] = !isEmulator()
        result["deviceId"] = getAndroidId() ?: ""
        result["sdkInt"] = Build.VERSION.SDK_INT
        return result
    }


    /**
     * 获取设备信息
     */
    fun getDeviceInfoMap(): Map<String, Any> {
        val result: MutableMap<String, Any> = java.util.HashMap()
        result["board"] = Build.BOARD
        result["bootloader"] = Build.BOOTLOADER
        result["brand"] = Build.BRAND
        result["device"] = Build.DEVICE
        result["display"] = Build.DISPLAY
        result["fingerprint"] = Build.FINGERPRINT
        result["hardware"] = Build.HARDWARE
        result["host"] = Build.HOST
        result["id"] = Build.ID
        result["manufacturer"] = Build.MANUFACTURER
        result["model"] = Build.MODEL
        result["product"] = Build.PRODUCT
        // Below API 21 the three ABI keys hold empty strings instead of lists, so consumers see a
        // different value type depending on the OS version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result["supported32BitAbis"] = listOf<Any>(*Build.SUPPORTED_32_BIT_ABIS)
            result["supported64BitAbis"] = listOf<Any>(*Build.SUPPORTED_64_BIT_ABIS)
            result["supportedAbis"] = listOf<Any>(*Build.SUPPORTED_ABIS)
        } else {
            result["supported32BitAbis"] = ""
            result["supported64BitAbis"] = ""
            result["supportedAbis"] = ""
        }
        result["tags"] = Build.TAGS
        result["type"] = Build.TYPE
        result["isPhysicalDevice"] = !isEmulator()
        result["androidId"] = getAndroidId() ?: ""
        // Entries can be null, because the package manager reports the OpenGL ES version as a
        // feature with no name.
        result["systemFeatures"] = listOf<Any?>(*getSystemFeatures())

        // 版本信息
        val versionMap: MutableMap<String, Any> = java.util.HashMap()
        // BASE_OS, PREVIEW_SDK_INT and SECURITY_PATCH exist from API 23, so on older devices these
        // three keys are absent from the version map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            versionMap["baseOS"] = Build.VERSION.BASE_OS
            versionMap["previewSdkInt"] = Build.VERSION.PREVIEW_SDK_INT
            versionMap["securityPatch"] = Build.VERSION.SECURITY_PATCH
        }
        versionMap["codename"] = Build.VERSION.CODENAME
        versionMap["incremental"] = Build.VERSION.INCREMENTAL
        versionMap["release"] = Build.VERSION.RELEASE
        versionMap["sdkInt"] = Build.VERSION.SDK_INT
        result["version"] = versionMap
        return result
    }

    /**
     * 获取设备信息字符串
     */
    fun getDeviceInfo(): String {
        // Produces HashMap's text form, such as {brand=..., version={release=..., sdkInt=...}},
        // with nested maps and lists printed by their own toString.
        return getDeviceInfoMap().toString()
    }

    /**
     * 获取android id
     */
    private fun getAndroidId(): String? {
        // Can return null, which both map builders replace with an empty string.
        return Settings.Secure.getString(
            ContextDep.context().contentResolver, Settings.Secure.ANDROID_ID
        )
    }

    private fun getSystemFeatures(): Array<String?> {
        val packageManager = ContextDep.context().packageManager
        val features = packageManager.systemAvailableFeatures
        // The array is sized to the feature count and filled by index, which keeps the package
        // manager's order.
        val sysPerms = arrayOfNulls<String>(features.size)
        for (i in features.indices) {
            sysPerms[i] = features[i].name
        }
        return sysPerms
    }

    /**
     * 当前设备是否为模拟器
     */
    fun isEmulator(): Boolean {
        // Tests emulator markers in a fixed order and returns true at the first match. A device is
        // reported as physical only when no brand and device, fingerprint, hardware, model,
        // manufacturer or product pattern matches. For example, an image whose PRODUCT contains
        // sdk returns true at the sdk substring test.
        var result = (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        if (result) return true
        result = result or (Build.FINGERPRINT.startsWith("generic"))
        if (result) return true
        result = result or (Build.FINGERPRINT.startsWith("unknown"))
        if (result) return true
        result = result or (Build.HARDWARE.contains("goldfish"))
        if (result) return true
        result = result or (Build.HARDWARE.contains("ranchu"))
        if (result) return true
        result = result or (Build.MODEL.contains("google_sdk"))
        if (result) return true
        result = result or (Build.MODEL.contains("Emulator"))
        if (result) return true
        result = result or (Build.MODEL.contains("Android SDK built for x86"))
        if (result) return true
        result = result or (Build.MANUFACTURER.contains("Genymotion"))
        if (result) return true
        result = result or (Build.PRODUCT.contains("sdk_google"))
        if (result) return true
        result = result or (Build.PRODUCT.contains("google_sdk"))
        if (result) return true
        result = result or (Build.PRODUCT.contains("sdk"))
        if (result) return true
        result = result or (Build.PRODUCT.contains("sdk_x86"))
        if (result) return true
        result = result or (Build.PRODUCT.contains("vbox86p"))
        if (result) return true
        result = result or (Build.PRODUCT.contains("emulator"))
        if (result) return true
        result = result or (Build.PRODUCT.contains("simulator"))
        return result
    }

}
