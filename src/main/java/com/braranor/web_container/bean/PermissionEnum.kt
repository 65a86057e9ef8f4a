/*
 * Gives each of four permission kinds a fixed integer, from LOCATION as 1 to PHOTO as 4.
 */
package com.braranor.web_container.bean

/**
 * 请求权限的值
 */
enum class PermissionEnum(val value: Int) {
    LOCATION(1),
    NOTIFICATION(2),
    CAMERA(3),
    PHOTO(4)

}
