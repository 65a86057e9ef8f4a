/*
 * Shows a JCameraView that takes a photo or records a video, set up from a CameraBean parsed out
 * of the launching intent's JSON extra. readIntent fills bean, initCameraView applies its type and
 * duration to the view, and the view's success callbacks store an OpenCameraResultBean and finish
 * the activity. onDestroy then posts that result to the ON_OPEN_CAMERA_RESULT channel of
 * LiveDataBus, or null when nothing was captured. The other lifecycle overrides keep the window
 * full screen and pass resume and pause on to the camera view.
 */
package com.braranor.web_container.page

import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.cjt2325.cameralibrary.JCameraView
import com.cjt2325.cameralibrary.listener.ClickListener
import com.cjt2325.cameralibrary.listener.ErrorListener
import com.cjt2325.cameralibrary.listener.JCameraListener
import com.cjt2325.cameralibrary.util.FileUtil
import com.offline.function.commlib.R
import com.talderex.lib_offline_res_match.livedatabus.LiveDataBus
import com.braranor.web_container.base.BaseActivity
import com.braranor.web_container.router.RouterConst
import com.talderex.lib_offline_res_match.livedatabus.LiveDataConst

class CameraActivity : BaseActivity() {
    private val jcameraview by lazy { findViewById<JCameraView>(R.id.jcameraview) }

    /**
     * Starts with defaults and is replaced by readIntent. It must be filled before initCameraView
     * runs, or the view is set up from the defaults.
     */
    private var bean = CameraBean()

    /**
     * Stays null until a capture or recording succeeds. postResult sends whatever it holds when
     * the activity is destroyed.
     */
    private var openCameraResult: OpenCameraResultBean? = null

    override fun getLayoutId(): Int = R.layout.activity_camera

    override fun initData() {
        readIntent()
    }

    /**
     * Maps bean.type to the view's button mode: "photo" allows capture only, "video" allows
     * recording only, and any other value, including the default empty type, allows both.
     */
    private fun getFeatures(type: String) = when (type) {
        "photo" -> {
            JCameraView.BUTTON_STATE_ONLY_CAPTURE
        }
        "video" -> {
            JCameraView.BUTTON_STATE_ONLY_RECORDER
        }
        else -> JCameraView.BUTTON_STATE_BOTH
    }

    /**
     * Uses the same three cases as getFeatures, so the hint always matches the gestures that are
     * allowed.
     */
    private fun getTips(type: String) = when (type) {
        "photo" -> {
            "轻触拍照"
        }
        "video" -> {
            "长按摄像"
        }
        else -> "轻触拍照，长按摄像"
    }

    private fun initCameraView() {
        val sdCard = cacheDir.toString() + "/JCamera"
        jcameraview.setSaveVideoPath(sdCard)
        jcameraview.setFeatures(getFeatures(bean.type))
        jcameraview.setDuration(bean.videoMaxSecond)
        jcameraview.setTip(getTips(bean.type))
        jcameraview.setMediaQuality(2000000)
        jcameraview.setErrorLisenter(object : ErrorListener {
            override fun onError() {
                Log.i("CJT", "camera error")
                // Finishing here leaves openCameraResult null, so onDestroy posts null.
                finish()
            }

            override fun AudioPermissionError() {
                Toast.makeText(
                    this@CameraActivity,
                    "录音权限申请失败", Toast.LENGTH_SHORT
                ).show()
            }
        })

        jcameraview.setJCameraLisenter(object : JCameraListener {
            override fun captureSuccess(bitmap: Bitmap) {
                //图片保存
                val bitmapPath = FileUtil.saveBitmap("JCamera", bitmap)
                // The saved bitmap path serves as both the file and its thumbnail.
                openCameraResult = OpenCameraResultBean(
                    "photo",
                    fileLocalPath = bitmapPath,
                    quality = bean.quality.toString(),
                    thumbLocalPath = bitmapPath
                )
                finish()
            }

            override fun recordSuccess(url: String, firstFrame: Bitmap) {    //视频保存
                //视频url:url 视频第一帧图片:firstFrame
                val bitmapPath = FileUtil.saveBitmap("JCamera", firstFrame)
                Log.i("CJT", "url = $url, Bitmap = $bitmapPath")
                // The video path comes from the view, and the saved first frame becomes the
                // thumbnail. No quality is passed here.
                openCameraResult = OpenCameraResultBean(
                    "video",
                    fileLocalPath = url,
                    thumbLocalPath = bitmapPath
                )
                finish()
            }
        })
        jcameraview.setLeftClickListener(object : ClickListener {
            override fun onClick() {
                finish()
            }
        })
        jcameraview.setRightClickListener(object : ClickListener {
            override fun onClick() {
                Toast.makeText(this@CameraActivity, "Right", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun postResult() {
        LiveDataBus.get().getAliveOwnerChannel<OpenCameraResultBean>(LiveDataConst.ON_OPEN_CAMERA_RESULT)
            .postValue(openCameraResult)
    }

    override fun initView() {
        //保持沉浸式
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        initCameraView()
    }

    override fun initListener() {
    }

    private fun readIntent() {
        // Without the extra nothing changes. If the extra is present but can't be parsed, parse
        // returns null and the bean falls back to defaults.
        intent.extras?.getString(RouterConst.NATIVE_JUMP_PARAM)?.let { jsonStr ->
            bean = CameraBean.parse(jsonStr) ?: CameraBean()
        }
    }

    override fun onStart() {
        super.onStart()
        //保持沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Runs on every onStart, so these flags are set again each time the activity becomes
            // visible.
            val uiOptions =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            window.decorView.systemUiVisibility = uiOptions
        } else {
            // Below KitKat, only the status bar is hidden.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    override fun onResume() {
        super.onResume()
        jcameraview.onResume()
    }

    override fun onPause() {
        super.onPause()
        jcameraview.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            jcameraview.releasePointerCapture()
        }
        // Runs after any exit path, including back navigation, so the channel gets a value for
        // every camera session.
        postResult()
    }
}
