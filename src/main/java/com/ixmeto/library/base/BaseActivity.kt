/*
 * Template for the SDK's screens: subclasses supply the view and the setup steps, and onCreate
 * applies full-screen mode first.
 */
package com.ixmeto.library.base

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * The SDK's screens: shows getContentView(), then runs initView, initData and initListener.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getContentView(): View

    abstract fun getBaseActivity(): BaseActivity

    abstract fun initData()

    abstract fun initListener()

    abstract fun initView()

    abstract fun isFullScreen(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFullScreen()) {
            // The flag is set before any content is attached.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        setContentView(getContentView())
        // initView runs after setContentView, so the views from getContentView() are already in
        // place when it looks them up.
        initView()
        initData()
        initListener()
    }
}
