package app.core.library.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * The web screens' base: applies [screenOrientation], shows [rootView], then runs initView and
 * initListener; tells the activity the app left for or came back from the background.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract val rootView: View

    abstract val screenOrientation: Int?

    abstract val isSupportSwipeBack: Boolean

    /**
     * False once the activity is finishing or destroyed. Check it before touching views from
     * delayed work.
     */
    val isAlive: Boolean get() = !isFinishing && !isDestroyed

    abstract fun initView()

    abstract fun initListener()

    abstract fun onEmpty()

    open fun onAppForeground() {}

    open fun onAppBackground() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView, so the first layout uses this orientation. Null keeps the
        // current setting.
        screenOrientation?.let { requestedOrientation = it }
        setContentView(rootView)
        initView()
        initListener()
    }

    override fun onStart() {
        super.onStart()
        // Shares AppVisibility's count with the other base activity, so screens of both bases
        // count together.
        if (AppVisibility.onScreenStarted()) onAppForeground()
    }

    override fun onStop() {
        super.onStop()
        if (AppVisibility.onScreenStopped()) onAppBackground()
    }
}
