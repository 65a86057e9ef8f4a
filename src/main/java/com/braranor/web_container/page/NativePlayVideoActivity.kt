/*
 * Plays one video full-page, described by a JSON jump parameter in the launching intent.
 * readIntent fills bean, and startPlay then reads it to build the data source, choose a cover and
 * start playback, so readIntent must run first. Resume and pause pair the accelerometer
 * auto-fullscreen listener with the player's own resume and pause.
 */
package com.braranor.web_container.page

import android.hardware.Sensor
import android.hardware.SensorManager
import cn.jzvd.JZDataSource
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.offline.function.commlib.R
import com.braranor.web_container.base.BaseActivity
import com.braranor.web_container.util.VideoProxyHandler
import java.util.LinkedHashMap
import com.braranor.web_container.router.RouterConst

class NativePlayVideoActivity :BaseActivity() {
    /**
     * The lookup is lazy, so the first access must come after the content view holds
     * R.id.jz_video.
     */
    private val jz_video by lazy { findViewById<MyJzvdStd>(R.id.jz_video) }
    private var bean = NativePlayVideoBean("","","")

    /**
     * This library listener switches the player to fullscreen from accelerometer readings, and it
     * is registered only while the activity is resumed.
     */
    private val mSensorEventListener by lazy {
        Jzvd.JZAutoFullscreenListener()
    }
    private val mSensorManager by lazy {
        getSystemService(SENSOR_SERVICE) as SensorManager
    }

    override fun getLayoutId(): Int =R.layout.activity_play_video


    override fun initData() {
        readIntent()
        ImmersionBar.with(this)
            .statusBarColor(R.color.transparent)
            .statusBarDarkFont(false) // 初始化沉浸式
            .init()
    }

    private fun readIntent(){
        val bundle = intent.extras ?: return
        val jumpParamsStr = bundle.getString(RouterConst.NATIVE_JUMP_PARAM) ?: return
        // A missing bundle or parameter keeps the current empty bean, and a parse failure also
        // falls back to empty fields.
        bean = NativePlayVideoBean.parse(jumpParamsStr) ?: NativePlayVideoBean("","","")
    }

    private fun startPlay(){
        val linkedHashMap = LinkedHashMap<String, String>()
        // Checking "http" alone already matches https URLs. Remote addresses play through the
        // proxy's URL, and anything else is played as given.
        val videoPlayUrl = if(bean.url.contains("http") || bean.url.contains("https")){
            VideoProxyHandler.getProxy(this).getProxyUrl(bean.url)
        }else{
            bean.url
        }
        // There is only one quality entry, so currentUrlIndex 0 below always selects it.
        linkedHashMap["高清"] = videoPlayUrl
        JZDataSource(linkedHashMap, bean.name).apply {
            this.looping = true
            this.currentUrlIndex = 0
            this.headerMap["key"] = ""
        }.also { jzDataSource ->
            jz_video.setUp(jzDataSource, Jzvd.SCREEN_NORMAL)
        }

        jz_video.widthRatio = 9
        jz_video.heightRatio = 16
        val ossSuffix = "?x-oss-process=video/snapshot,m_fast,t_1000"
        // This is built from the original bean.url, not the proxied one, and is used only when
        // coverImage is blank.
        val defaultImage = bean.url + ossSuffix
        val coverImage = if(bean.coverImage.isNotBlank()){
            bean.coverImage
        }else{
            defaultImage
        }
        Glide.with(this).load(coverImage).into(jz_video.posterImageView)

        jz_video.startVideo()

    }

    override fun initView() {
        startPlay()
    }

    override fun initListener() {

    }

    override fun onResume() {
        super.onResume()
        mSensorManager?.apply {
            getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
                registerListener(mSensorEventListener, it, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
        Jzvd.goOnPlayOnResume()
    }

    override fun onPause() {
        super.onPause()
        mSensorManager?.apply {
            unregisterListener(mSensorEventListener)
        }
        // With a null URL the player's stored progress is cleared, so a later start does not
        // resume from a saved position.
        JZUtils.clearSavedProgress(this,null)
        Jzvd.goOnPlayOnPause()

    }

    override fun onDestroy() {
        super.onDestroy()
        // This is a static call, so it releases players across the library rather than this view
        // alone.
        JzvdStd.releaseAllVideos()
    }
}
