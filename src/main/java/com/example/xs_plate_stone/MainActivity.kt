/*
 * Each time the activity pauses, builds a MethodChannel on its Flutter engine and stores it in a
 * shared static field that other code uses to call Dart.
 */
package com.example.xs_plate_stone

import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodChannel

class MainActivity :FlutterActivity() {

    companion object{
        /**
         * Null until the first onPause; callers use ?. so calls made before then are dropped.
         */
        var channel: MethodChannel? = null
    }

    override fun onPause() {
        super.onPause()
        channel = MethodChannel(
            flutterEngine!!.dartExecutor.binaryMessenger,
            "xs.flutter.plugin/web_container"
        )
    }
}
