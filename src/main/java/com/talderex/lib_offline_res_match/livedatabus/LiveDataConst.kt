/*
 * Defines shared string keys as compile-time constants in one object, so each user refers to the
 * same spelling.
 */
package com.talderex.lib_offline_res_match.livedatabus

object LiveDataConst {
    const val LOCATION_MAP_SELECTED = "LOCATION_MAP_SELECTED"
    const val LOGIN_STATE = "login_state"
    const val RES_UPDATE_PROMPT = "res_update_prompt"
    const val SPLASH_PAGE_NEXT = "splash_page_next"
    const val ON_SCAN_CODE_RESULT = "on_scan_code_result"
    const val ON_LOG_FLOAT_SWITCH = "on_log_float_switch"
    const val ON_OPEN_CAMERA_RESULT = "on_open_camera_result"

    const val ON_FLUTTER_CALLED_JS = "on_flutter_called_js"
    const val ON_FILE_DOWNLOADING = "on_file_downloading"
    const val ON_FILE_DOWNLOAD_SUCC = "on_file_download_succ"
    const val WEB_FRAGMENT_LOADING_TOGGLE = "web_fragment_loading_toggle"
    /**
     * Values follow no single style; callers see only the value, so changing a value changes the
     * key, while renaming a constant does not.
     */
    const val X5DownloadingProcess = "X5DownloadingProcess"
    const val MainPageLoadUrl = "MainPageLoadUrl"
    const val SYNC_UNREAD_MESSAGE_COUNT = "syncUnreadMessageCount"
    const val MAIN_TRY_TO_UPDATE_APP = "tryToUpdateApp"


}
