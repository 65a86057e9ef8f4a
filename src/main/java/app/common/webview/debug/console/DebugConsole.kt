/*
 * Only the Builder creates an instance. Construction adds a text badge to the window's decor view
 * at the bottom end corner. After that, every change of module id or module rewrites its text, and
 * dismiss detaches it from whatever parent holds it.
 */
package app.common.webview.debug.console

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.ixmeto.offlinemodule.ModuleInfo

/**
 * A debug badge over the screen: the module id and the version of the module it runs.
 */
class DebugConsole private constructor(private val activity: Activity, val type: Type) {

    enum class Type { MINI_PROGRAM }

    private var moduleId = ""

    var module: ModuleInfo? = null
        set(value) {
            field = value
            // Refreshes the badge on every assignment, including null, which drops the version.
            show()
        }

    private val badge = TextView(activity).apply {
        setBackgroundColor(Color.argb(0xAA, 0, 0, 0))
        setTextColor(Color.WHITE)
        textSize = 11f
        setPadding(12, 6, 12, 6)
    }

    init {
        (activity.window.decorView as ViewGroup).addView(
            badge, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END)
        )
        show()
    }

    fun setModuleId(id: String) {
        moduleId = id
        show()
    }

    private fun show() {
        // With type MINI_PROGRAM, id a1 and no module, this builds "MINI_PROGRAM a1 " and trims it
        // to "MINI_PROGRAM a1". Trim removes only the ends, not inner spaces.
        badge.text = "$type $moduleId ${module?.mppManifest?.version ?: ""}".trim()
    }

    /**
     * Does nothing once the badge has no parent, so a second call has no effect.
     */
    fun dismiss() {
        (badge.parent as? ViewGroup)?.removeView(badge)
    }

    class Builder(private val activity: Activity) {
        private var type = Type.MINI_PROGRAM

        fun setType(type: Type) = apply { this.type = type }

        fun build() = DebugConsole(activity, type)
    }
}
