/*
 * Gets code text in one of two ways: by decoding an image file passed as the "imgPath" extra, or
 * by launching the scanner activity and reading its result. A decoded image opens
 * NativeWebViewActivity directly. A live scan goes through onQrAnalyzeSuccess, which appends the
 * stored env as a query parameter and posts the URL on a LiveDataBus channel. Subclasses override
 * that method to handle scans differently, and every path ends by finishing this activity.
 */
package com.braranor.web_container.page

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.livedatabus.LiveDataBus
import com.ixmeto.scanlib.ScanConfig
import com.ixmeto.scanlib.XsScanActivity
import java.io.File
import xsyx.scanlib.CodeUtils
import com.talderex.lib_offline_res_match.livedatabus.LiveDataConst

open class ScanQRcodeActivity : AppCompatActivity() {

    private var imgPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null or empty extra selects the live scanner instead of image decoding.
        imgPath = intent.getStringExtra("imgPath")
        if (!TextUtils.isEmpty(imgPath)) {
            scanBitmap(imgPath)
        } else {

            startScan()

        }
    }

    private fun scanBitmap(imgPath: String?) {

        imgPath?.let {
            val bitmap = CodeUtils.parseCode(this, Uri.fromFile(File(it)))

            bitmap?.let {
                Log.d("scanBitmapTag", "== scanBitmap ==$it")

                val intent = Intent(this, NativeWebViewActivity::class.java)
                intent.putExtra("urlFromScanActivity", it.trim())
                startActivity(intent)
                finish()
            } ?: let {
                ToastUtils.showLong("无法识别的二维码...")
                finish()
            }
        }

    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The scan restarts only when every entry is granted; an empty grantResults array also
        // counts as granted.
        if (requestCode == REQUEST_PERMISSION) {
            var result = true
            for (grantResult in grantResults) {
                result = result and (grantResult == PackageManager.PERMISSION_GRANTED)
            }
            if (result) {
                startScan()
            } else {
                Toast.makeText(this, "用户拒绝了权限", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun startScan() {
        XsScanActivity.startActivityForResult(
            this, XsScanActivity.CODE_REQUEST_SCAN,
            ScanConfig(true, true)
        )

        // Zero ids suppress the transition animation.
        this.overridePendingTransition(0, 0)
    }


    open fun onQrAnalyzeSuccess(result: String) {


        Log.d("scanBitmapTag", "== 识别的二维码或条形码成功 ==$result")

        val env = OfflinePkgSaveSpUtil.env
        var scanUrl = result

        if (scanUrl.indexOf("?") > 0) {
            scanUrl+="&env=${env}"
        }else if (scanUrl.isNotEmpty()){
            scanUrl+="?env=${env}"
        }

        LiveDataBus.get().getAliveOwnerChannel<String>(LiveDataConst.ON_SCAN_CODE_RESULT).postValue(scanUrl)

        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("onActivityResultTag", "requestCode->$requestCode || resultCode->$resultCode")

        if (requestCode == XsScanActivity.CODE_REQUEST_SCAN) {
            // A null intent or a missing extra becomes an empty string, which still reaches
            // onQrAnalyzeSuccess.
            val resultStr = data?.getStringExtra(XsScanActivity.KEY_SCAN_RESULT) ?: ""
            Log.d("onActivityResultTag", "识别结果为 $resultStr")

            onQrAnalyzeSuccess(resultStr)
        }
    }

    companion object {
        private const val REQUEST_PERMISSION = 2

    }
}
