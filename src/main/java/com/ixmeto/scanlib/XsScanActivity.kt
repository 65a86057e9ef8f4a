/*
 * Runs a full-screen camera barcode scanner and returns one decoded text to the activity that
 * launched it. initUI reads a ScanConfig from the launching Intent and hides the flash or album
 * buttons that config turns off. A live camera hit and a barcode decoded from a picked gallery
 * photo both end in callbackResult, which sets the result and finishes. Back and close return an
 * empty string the same way. Callers launch it through the companion's startActivityForResult.
 */
package com.ixmeto.scanlib

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.app.ActivityCompat
import com.google.mlkit.vision.barcode.Barcode
import com.king.mlkit.vision.barcode.BarcodeCameraScanActivity
import com.king.mlkit.vision.barcode.BarcodeDecoder
import com.king.mlkit.vision.camera.AnalyzeResult
import com.king.mlkit.vision.camera.analyze.Analyzer
import com.king.mlkit.vision.camera.config.ResolutionCameraConfig
import com.king.mlkit.vision.camera.util.LogUtils
import com.offline.function.commlib.R

/**
 * <p>Description:扫码Activity,继承自 {@see com.king.mlkit.vision.barcode.BarcodeCameraScanActivity}
 */


open class XsScanActivity : BarcodeCameraScanActivity() {
    lateinit var btnOpenFlash: AppCompatImageButton
    lateinit var btnOpenAlbum: AppCompatImageButton
    /**
     * Holds the torch state the next tap will apply, so the first press turns the torch on and
     * later presses alternate.
     */
    var openFlash = true
    var scanConfig = ScanConfig()

    override fun initCameraScan() {
        super.initCameraScan()
        // Turns on beep and vibration for each successful scan and uses a resolution-based camera
        // configuration.
        cameraScan.setPlayBeep(true).setVibrate(true)
                .setCameraConfig(ResolutionCameraConfig(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onScanResultCallback(result: AnalyzeResult<List<Barcode>>) {
        // Stops frame analysis first so later frames cannot report again while the activity
        // finishes, then returns the first barcode's displayValue.
        cameraScan.setAnalyzeImage(false)
        callbackResult(result.result[0].displayValue)
    }

    override fun initUI() {
        super.initUI()
        // Falls back to the all-true defaults when the activity starts without the config extra.
        scanConfig = intent.getParcelableExtra(KEY_SCAN_CONFIG) ?: ScanConfig()
        btnOpenFlash = findViewById(R.id.btn_openflash)
        btnOpenAlbum = findViewById(R.id.btn_openalbum)
        if (!scanConfig.showFlashLight)
            btnOpenFlash.setVisibility(View.GONE)
        if (!scanConfig.showPhotoAlbum)
            btnOpenAlbum.setVisibility(View.GONE)
    }

    override fun getLayoutId() = R.layout.activity_xs_scan

    /**
     * Sets an empty-string result before the default back handling, so the caller still gets
     * CODE_RESULT_SCAN with empty text.
     */
    override fun onBackPressed() {
        callbackResult("")
        super.onBackPressed()
    }

    /**
     * Close-button click handler bound from the layout; it returns an empty result just like back.
     */
    fun onClose(view: View) {
        callbackResult("")
    }

    fun onOpenAlbum(view: View) {
        val intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, CODE_REQUEST_ALBUM)
    }

    /**
     * Passes the current flag to enableTorch and then flips it: the first tap passes true and the
     * second passes false.
     */
    fun onOpenFlash(view: View) {
        cameraScan.enableTorch(openFlash)
        openFlash = !openFlash
    }

    private fun callbackResult(result: String?) {
        val intent = Intent()
        intent.putExtra(KEY_SCAN_RESULT, result)
        // Every result this activity sets uses CODE_RESULT_SCAN (7), so callers tell a cancel
        // apart from a scan only by an empty KEY_SCAN_RESULT.
        setResult(CODE_RESULT_SCAN, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked here, and processPhoto returns early when data is null.
        when (requestCode) {
            CODE_REQUEST_ALBUM -> processPhoto(data)
        }
    }

    private fun processPhoto(data: Intent?) {
        if (data == null) return
        try {
            // Loads the picked image as a Bitmap; an exception here is caught below and shown as a
            // long toast with its message.
            val scanner = MediaStore.Images.Media.getBitmap(contentResolver, data.data)
            // Restricts decoding to QR codes when identifyBarcode is false and allows all formats
            // otherwise.
            BarcodeDecoder.process(scanner,
                    object : Analyzer.OnAnalyzeListener<List<Barcode?>> {
                        override fun onFailure() {
                            LogUtils.d("onFailure")
                            Toast.makeText(this@XsScanActivity, "识别二维码失败", Toast.LENGTH_LONG).show()
                        }

                        override fun onSuccess(result: List<Barcode?>) {
                            if (result.isNotEmpty()) {
                                // Uses only the first detected barcode, shows its text in a toast
                                // and returns it the same way a live scan does.
                                val displayValue = result[0]!!.displayValue
                                Toast.makeText(this@XsScanActivity, displayValue, Toast.LENGTH_SHORT).show()
                                callbackResult(displayValue)
                            } else {
                                LogUtils.d("result is null")
                                Toast.makeText(this@XsScanActivity, "未识别到二维码", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }, if (!scanConfig.identifyBarcode) Barcode.FORMAT_QR_CODE else Barcode.FORMAT_ALL_FORMATS)

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
        }
    }
    companion object{
        const val CODE_REQUEST_SCAN = 6
        const val CODE_RESULT_SCAN = 7
        const val CODE_REQUEST_ALBUM = 8
        const val KEY_SCAN_RESULT = "key_scan_result"
        private const val KEY_SCAN_CONFIG = "key_scan_config"
        /**
         * Puts the config under KEY_SCAN_CONFIG; the result comes back to the caller's
         * onActivityResult with the caller's requestCode and the text in KEY_SCAN_RESULT.
         */
        fun startActivityForResult(activity: Activity, requestCode: Int, scanConfig: ScanConfig = ScanConfig()){
            val intent = Intent(activity,XsScanActivity::class.java)
            intent.putExtra(KEY_SCAN_CONFIG,scanConfig)
            ActivityCompat.startActivityForResult(activity,intent,requestCode,null)
        }
    }
}
