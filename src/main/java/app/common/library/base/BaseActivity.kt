package app.common.library.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.core.library.base.AppVisibility
import com.gyf.immersionbar.ImmersionBar

/**
 * The mini program screens' base: orientation, an immersive status bar if asked, the content view,
 * then initData, initView and initListener; tells the activity the app left for or came back from
 * the background.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** Whether the back key may leave the page; a plugin can turn it off. */
    var backEnabled = true

    open fun useImmersiveStatusBar() = false

    open fun getScreenOrientation(): Int? = null

    abstract fun getContentView(): View

    abstract fun initData()

    abstract fun initView()

    abstract fun initListener()

    open fun onAppForeground() {}

    open fun onAppBackground() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView, so the first layout already uses the requested
        // orientation. Null keeps the activity's current setting.
        getScreenOrientation()?.let { requestedOrientation = it }
        if (useImmersiveStatusBar()) ImmersionBar.with(this).transparentStatusBar().init()
        setContentView(getContentView())
        // All three hooks run after the content view is set, so views can be looked up. initData
        // runs first, so initView can build from loaded data.
        initData()
        initView()
        initListener()
    }

    override fun onStart() {
        super.onStart()
        // AppVisibility keeps one count shared by the screens of both base activities. Only the
        // start that ends a background spell calls onAppForeground.
        if (AppVisibility.onScreenStarted()) onAppForeground()
    }

    override fun onStop() {
        super.onStop()
        if (AppVisibility.onScreenStopped()) onAppBackground()
    }
}
