/*
 * Shows a floating debug log overlay: a small draggable bubble that expands into a full-screen
 * panel listing log entries. Callers post entries through updateLog into a main-looper Handler,
 * which appends each one to the full list and re-applies the current tag filter into the displayed
 * list behind the RecyclerView adapter. The companion object holds the lists, adapter,
 * RecyclerView, filter text and mode, and the static entry points and the service instance share
 * them. onCreate prepares both window parameter sets before onStartCommand adds the bubble, and
 * onDestroy clears the shared state. The panel's buttons choose a tag filter, switch between EXACT
 * and SYSTEM mode, clear cached entries, or start a background fetch through LogOutputUtil.
 */
package com.talderex.lib_offline_res_match.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.talderex.lib_offline_res_match.R
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.util.LogOutputUtil
import com.talderex.lib_offline_res_match.util.ThreadPool
import java.io.File
import kotlin.math.abs

/**
 * 打日志的悬浮窗服务
 */
class FloatingLogService : Service() {

    /**
     * Static state outlives any single service instance, so updateLog can be called whether or not
     * the overlay is showing.
     */
    companion object {

        /**
         * Set to true in onCreate.
         */
        var isStarted = false

        /**
         * Both stay null until initRv runs on the first expansion of the panel. Until then,
         * updates only fill the lists, and the null-safe calls skip the UI refresh.
         */
        private var adapter: LogListAdapter? = null
        private var mRvLogs : RecyclerView? = null
        /**
         * The displayed, filtered list. initRv hands this same instance to LogListAdapter, so it
         * is always changed in place and never reassigned.
         */
        private val logDataList = ArrayList<LogBean>()
        /**
         * Every received entry, whatever the filter. It is emptied only by clearCache.
         */
        private val logDataListAll = ArrayList<LogBean>()
        /**
         * An empty string means no filter. The stored value is re-applied each time a new entry
         * arrives.
         */
        private var currentLogTagFilter = ""
        /**
         * Chooses which temp file clearLogTempFile deletes and which LogOutputUtil fetch the
         * logcat button runs.
         */
        var mode = Mode.EXACT

        /**
         * The values travel in a Bundle under what = 0, the code handleMessage checks for. The
         * list changes therefore happen on the main thread, not on the caller's thread.
         */
        fun updateLog(time: String, logTag: String, logContent: String) {
            val msg = Message.obtain().apply {
                what = 0
                val bundle = Bundle()
                bundle.putString("time", time)
                bundle.putString("logContent", logContent)
                bundle.putString("logTag", logTag)
                data = bundle
            }
            logSendHandler.sendMessage(msg)
        }

        /**
         * 日志筛选
         * @param logTag String
         */
        fun filterLogByTag(logTag : String){
            // Stored first, so entries that arrive later are filtered the same way.
            currentLogTagFilter = logTag

            logDataList.clear()
            if (logTag.isEmpty()){
                logDataList.addAll(logDataListAll)
            } else {
                // The match is a case-insensitive substring test. For example, the filter "push"
                // keeps tag "XS_PUSH_TAG" because both sides are lowercased. The whole list is
                // rebuilt on every call.
                logDataListAll.filter { it.tag.lowercase().contains(logTag.lowercase()) }.forEach {
                    logDataList.add(it)
                }
            }

            // A full refresh is needed because the whole list was rebuilt.
            adapter?.notifyDataSetChanged()
            // The guard avoids scrolling to position -1 when nothing matches.
            if (logDataList.size > 0){
                mRvLogs?.scrollToPosition(logDataList.size - 1)
            }
        }

        /**
         * Bound to the main looper, so the callback and the adapter refresh it triggers run on the
         * UI thread.
         */
        private val logSendHandler = Handler(Looper.getMainLooper(), LogDataChangeCallback)

        enum class Mode {
            EXACT,
            SYSTEM
        }
    }

    /**
     * Each valid message adds the entry to the full list, then runs the current filter again, so
     * the entry shows only if its tag matches.
     */
    object LogDataChangeCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 0) {
                val content = msg.data?.getString("logContent")
                val tag = msg.data?.getString("logTag")
                val time = msg.data?.getString("time")
                // A message missing any of the three keys is dropped without changing the lists.
                if (tag != null && content != null && time != null) {
                    logDataListAll.add(LogBean(time, tag, content))

                    filterLogByTag(currentLogTagFilter)

                    adapter?.notifyDataSetChanged()
                    if (logDataList.size > 0){
                        mRvLogs?.scrollToPosition(logDataList.size - 1)
                    }
                }
            }

            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false
        }
    }

    /**
     * Taken from the application context, so the window manager does not depend on this service's
     * context.
     */
    private val windowManager: WindowManager by lazy {
        Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * Both roots are inflated once and reused, so their listeners and attached state carry over
     * each time the bubble and the panel swap.
     */
    private val rootBig by lazy {
        LayoutInflater.from(applicationContext).inflate(R.layout.float_big, null, false)
    }

    private val rootSmall by lazy {
        LayoutInflater.from(applicationContext).inflate(R.layout.float_small, null, false)
    }

    /**
     * Set up by initBigLayout and initSmallLayout in onCreate. The small set is also changed while
     * the bubble is dragged.
     */
    private val layoutParamsBig by lazy {
        WindowManager.LayoutParams()
    }

    private val layoutParamsSmall by lazy {
        WindowManager.LayoutParams()
    }

    /**
     * These lists let the switch methods give one button the selected background and reset the
     * rest.
     */
    private val filterBtns = ArrayList<View>()
    private val modeBtns = ArrayList<View>()

    private fun initSmallLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParamsSmall.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParamsSmall.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParamsSmall.format = PixelFormat.RGBA_8888
        layoutParamsSmall.gravity = Gravity.LEFT or Gravity.TOP // 调整悬浮窗初始显示的位置
        // FLAG_NOT_FOCUSABLE keeps keyboard focus with the windows behind the bubble.
        // FLAG_NOT_TOUCH_MODAL passes touches outside the bubble through to them.
        layoutParamsSmall.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        layoutParamsSmall.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParamsSmall.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParamsSmall.x = 0
        // Places the bubble 300 px above the bottom edge. With an app screen height of 2000, y is
        // 1700.
        layoutParamsSmall.y = ScreenUtils.getAppScreenHeight() - 300
    }

    private fun initBigLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParamsBig.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParamsBig.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParamsBig.format = PixelFormat.RGBA_8888
        layoutParamsBig.gravity = Gravity.LEFT or Gravity.TOP // 调整悬浮窗初始显示的位置
        // The panel leaves out FLAG_NOT_FOCUSABLE so its et_tag field can take keyboard input.
        layoutParamsBig.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        layoutParamsBig.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParamsBig.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParamsBig.x = 0
        layoutParamsBig.y = 0
    }

    /**
     * 切换模式切换显示状态
     */
    private fun switchModeChecked(btn: View){
        // Buttons are matched by view id. On versions below Lollipop the backgrounds are left
        // unchanged.
        modeBtns.forEach { tempBtn ->
            if (btn.id == tempBtn.id){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tempBtn.background = getDrawable(R.drawable.float_log_btn_selected)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tempBtn.background = getDrawable(R.drawable.float_log_btn_normal)
                }
            }
        }
    }

    /**
     * 切换筛选按钮切换显示状态
     */
    private fun switchFilterChecked(btn: View){
        filterBtns.forEach { tempBtn ->
            if (btn.id == tempBtn.id){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tempBtn.background = getDrawable(R.drawable.float_log_btn_selected)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tempBtn.background = getDrawable(R.drawable.float_log_btn_normal)
                }
            }
        }
    }

    /**
     * Runs on every expansion from the bubble, and each time it wires the panel's listeners again.
     */
    private fun showBigLayout() {
        val btnExact = rootBig.findViewById<View>(R.id.btn_exact)
        val btnSystem = rootBig.findViewById<View>(R.id.btn_system)
        modeBtns.add(btnExact)
        modeBtns.add(btnSystem)

        btnExact.setOnClickListener { btn ->
            switchModeChecked(btn)
            // The file is deleted while mode still holds the previous value, so it is the old
            // mode's file that is removed before the switch.
            clearLogTempFile()
            mode = Mode.EXACT
        }

        btnSystem.setOnClickListener { btn ->
            switchModeChecked(btn)
            clearLogTempFile()
            mode = Mode.SYSTEM
        }

        val tvClose = rootBig.findViewById<View>(R.id.tv_close)
        val rvLogs = rootBig.findViewById<RecyclerView>(R.id.rv_logs)
        val logcatBtn = rootBig.findViewById<View>(R.id.btn_logcat)
        val clearBtn = rootBig.findViewById<View>(R.id.btn_logcat_clear)
        val etTag = rootBig.findViewById<EditText>(R.id.et_tag)
        val confirmBtn = rootBig.findViewById<View>(R.id.btn_confirm)

        // Cleared before refilling, so repeated expansions do not add the same buttons twice.
        filterBtns.clear()
        val tvRouterBtn = rootBig.findViewById<View>(R.id.btn_router)
        val tvPushBtn = rootBig.findViewById<View>(R.id.btn_push)
        val tvAllBtn = rootBig.findViewById<View>(R.id.btn_all)
        val tvCssJsBtn = rootBig.findViewById<View>(R.id.btn_css_js)
        val tvImgBtn = rootBig.findViewById<View>(R.id.btn_img)
        val tvImgDownloadBtn = rootBig.findViewById<View>(R.id.btn_img_download)
        val tvJsJavaBtn = rootBig.findViewById<View>(R.id.btn_js_java)
        val tvFlutterBtn = rootBig.findViewById<View>(R.id.btn_flutter)
        val offlineBtn = rootBig.findViewById<View>(R.id.btn_offline)

        filterBtns.add(tvRouterBtn)
        filterBtns.add(tvAllBtn)
        filterBtns.add(tvCssJsBtn)
        filterBtns.add(tvImgBtn)
        filterBtns.add(tvImgDownloadBtn)
        filterBtns.add(tvJsJavaBtn)
        filterBtns.add(tvPushBtn)
        filterBtns.add(tvFlutterBtn)
        // The confirm button is included so that a typed tag is highlighted like the preset ones.
        filterBtns.add(confirmBtn)
        filterBtns.add(offlineBtn)
        offlineBtn.setOnClickListener { btn ->
            switchFilterChecked(btn)
            KeyboardUtils.hideSoftInput(etTag)
            filterLogByTag("OfflinePackageUtilTag")
        }
        confirmBtn.setOnClickListener { btn ->
            switchFilterChecked(btn)
            KeyboardUtils.hideSoftInput(etTag)
            filterLogByTag(etTag.text.toString())
        }
        clearBtn.setOnClickListener {
            // Empties both lists and deletes the current mode's temp file.
            clearCache()
            clearLogTempFile()
        }
        logcatBtn.setOnClickListener {
            clearCache()
            // The fetch runs on the thread pool, off the main thread. The null-safe call means
            // nothing runs if getInstance returns null.
            ThreadPool.getInstance()?.execute { if (mode == Mode.EXACT) LogOutputUtil.fetchExactLog() else LogOutputUtil.fetchSystemLog() }
        }
        tvJsJavaBtn.setOnClickListener { btn ->
            switchFilterChecked(btn)
            filterLogByTag("webPageFragmentTag")
        }
        tvImgDownloadBtn.setOnClickListener { btn ->
            switchFilterChecked(btn)
            filterLogByTag("imageFormat")
        }
        tvImgBtn.setOnClickListener { btn ->
            switchFilterChecked(btn)
            filterLogByTag("findCachedImgTag")
        }

        tvCssJsBtn.setOnClickListener { btn ->
            switchFilterChecked(btn)
            filterLogByTag("shouldInterceptRequest")
        }

        tvAllBtn.setOnClickListener { btn ->
            switchFilterChecked(btn)
            filterLogByTag("")
        }

        tvRouterBtn.setOnClickListener { btn ->
            switchFilterChecked(btn)
            filterLogByTag("openPageByUrlTag")
        }

        tvPushBtn.setOnClickListener { btn ->
            switchFilterChecked(btn)
            filterLogByTag("XS_PUSH_TAG")
        }

        tvFlutterBtn.setOnClickListener { btn ->
            switchFilterChecked(btn)
            filterLogByTag("flutter")
        }

        // Creates a fresh adapter over the shared list each time the panel opens.
        initRv(rvLogs)

        // The panel is added only when it is not already attached. Closing it removes it at once
        // and adds the bubble back with its last position.
        if (!rootBig.isAttachedToWindow) {
            windowManager.addView(rootBig, layoutParamsBig)
            tvClose.setOnClickListener {
                windowManager.removeViewImmediate(rootBig)
                windowManager.addView(rootSmall, layoutParamsSmall)
            }
        }
    }

    /**
     * 清除日志文件
     */
    private fun clearLogTempFile(): Boolean{
        // Deletes only the file for the current mode and returns the result of File.delete, which
        // is false when the file does not exist.
        return if (mode == Mode.EXACT) {
            File(OfflinePkgSaveSpUtil.exactLogSavePath).delete()
        } else {
            File(OfflinePkgSaveSpUtil.systemLogSavePath).delete()
        }
    }

    /**
     * 清除缓存的日志
     */
    private fun clearCache(){
        // Both lists are cleared together, so the displayed list never holds entries the full list
        // lacks.
        logDataList.clear()
        logDataListAll.clear()
        adapter?.notifyDataSetChanged()
    }

    private fun showSmallLayout() {

        // The touch listener moves the bubble by writing to layoutParamsSmall. The same params
        // object is reused whenever the bubble is shown again, so its last dragged position is
        // kept.
        // On the bubble's button, which fills it and so gets the touches first
        rootSmall.findViewById<View>(R.id.cl_switch_small).setOnTouchListener(FloatingOnTouchListener(layoutParamsSmall))
        // The bubble is removed before the panel is added, so only one of the two windows shows at
        // a time.
        rootSmall.findViewById<View>(R.id.cl_switch_small).setOnClickListener {
            windowManager.removeViewImmediate(rootSmall)
            showBigLayout()
        }
        // Any exception from addView is caught and ignored. The service keeps running with no
        // bubble on screen.
        try {
            windowManager.addView(rootSmall, layoutParamsSmall)
        } catch (e: Exception) {

        }
    }

    /**
     * Both parameter sets must be ready before onStartCommand adds any window.
     */
    override fun onCreate() {
        super.onCreate()
        isStarted = true
        initSmallLayout()
        initBigLayout()
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start command tries to add the bubble again, and showSmallLayout's try block
        // absorbs a failed add.
        showFloatingWindow()

        return super.onStartCommand(intent, flags, startId)
    }

    private fun showFloatingWindow() {
        // Below Android 6.0 it only shows a short toast and adds no window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ToastUtils.showShort("系统版本小于6.0，无法使用悬浮窗日志")
            return
        }

        //检查是否已开启悬浮窗权限
        Settings.canDrawOverlays(this)

        showSmallLayout()
    }

    private fun initRv(rvLogs: RecyclerView) {
        // A vertical LinearLayoutManager lists entries top to bottom, oldest first, since new
        // entries are appended.
        rvLogs.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        adapter = LogListAdapter(logDataList,applicationContext)
        rvLogs.adapter = adapter
        rvLogs.scrollToPosition(logDataList.size - 1)
        mRvLogs = rvLogs
    }

    /**
     * Clears the entries and the temp file, and nulls the static view references so the companion
     * does not keep the views after the service ends. Only the window that is currently attached
     * is removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearCache()
        clearLogTempFile()
        adapter = null
        mRvLogs = null
        if (rootBig.isAttachedToWindow) {
            windowManager.removeView(rootBig)
        }
        if (rootSmall.isAttachedToWindow) {
            windowManager.removeView(rootSmall)
        }
    }

    /**
     * x and y hold the last raw position and move with each event. downX and downY hold where the
     * gesture began. The gesture counts as a drag once the total distance from the start,
     * horizontal plus vertical, exceeds the touch slop. For example, with a slop of 16, a move of
     * 10 right and 8 down gives 18, which is a drag.
     */
    private inner class FloatingOnTouchListener(val layoutParam: WindowManager.LayoutParams) : View.OnTouchListener {
        private var x: Int = 0
        private var y: Int = 0
        private var downX: Int = 0
        private var downY: Int = 0
        private var dragged = false

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    x = event.rawX.toInt()
                    y = event.rawY.toInt()
                    downX = x
                    downY = y
                    dragged = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val nowX = event.rawX.toInt()
                    val nowY = event.rawY.toInt()
                    val movedX = nowX - x
                    val movedY = nowY - y
                    x = nowX
                    y = nowY
                    // The deltas since the last event are added to the window position, so the
                    // bubble follows the finger in screen pixels.
                    layoutParam.x += movedX
                    layoutParam.y += movedY
                    dragged = dragged || abs(nowX - downX) + abs(nowY - downY) > ViewConfiguration.get(view.context).scaledTouchSlop

                    // The bubble's window is the root of the touched view
                    windowManager.updateViewLayout(view.rootView, layoutParam)
                }
                MotionEvent.ACTION_UP -> {
                    // Clears the pressed state so the button does not stay highlighted after a
                    // drag.
                    if (dragged) view.isPressed = false
                }
                else -> {
                }
            }

            // A tap is left unconsumed, so it reaches the view's click listener (cl_switch_small);
            // a drag consumes its moves and its end, so it ends without a click.
            return dragged
        }
    }
}
