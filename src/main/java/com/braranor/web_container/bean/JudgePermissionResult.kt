package com.braranor.web_container.bean

/**
 * 判断无权限是否同意了申请
 */
data class JudgePermissionResult(val permissionId: Int, val hasPermission: Boolean)
