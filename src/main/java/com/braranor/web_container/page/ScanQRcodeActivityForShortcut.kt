/*
 * Reuses the base scanner but opens each live scan result directly in NativeWebViewActivity
 * instead of posting it on the bus; an empty result shows a toast and closes.
 */
package com.braranor.web_container.page

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.ToastUtils

class ScanQRcodeActivityForShortcut: ScanQRcodeActivity() {
    override fun onQrAnalyzeSuccess(result: String) {
        Log.i("ShortCutTAG", "== 识别的二维码或条形码成功 ==$result")

        result.let {

            // Catches the empty string the base class passes when the scanner returns no text.
            if (TextUtils.isEmpty(it)){
                ToastUtils.showLong("无法识别的二维码")
                finish()
                return
            }

            val intent = Intent(this, NativeWebViewActivity::class.java)
            intent.putExtra("urlFromScanActivity", it.trim())
            startActivity(intent)
            finish()
        }


    }
}
