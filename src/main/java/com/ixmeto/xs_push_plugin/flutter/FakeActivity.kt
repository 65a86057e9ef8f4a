package com.ixmeto.xs_push_plugin.flutter

import io.flutter.embedding.android.FlutterActivity

/**
 * 通知点击的落地页：app没有在运行时，它承载Flutter页面，把app拉起来
 */
open class FakeActivity : FlutterActivity()
