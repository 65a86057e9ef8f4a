package shared.platform.common.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * A screen around a web view: shows createContentView(), then runs onBeforeLoad, initWebView and
 * onAfterLoad in that order.
 */
abstract class BaseWebActivity : AppCompatActivity() {

    abstract fun createContentView(): View

    abstract fun onBeforeLoad()

    abstract fun initWebView()

    abstract fun onAfterLoad()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content is set first so the hooks below can find its views.
        setContentView(createContentView())
        onBeforeLoad()
        // Runs on every creation, recreation included.
        initWebView()
        onAfterLoad()
    }
}
