// Stand-in for the MLKit camera-scan library: its log.
package com.king.mlkit.vision.camera.util;

import android.util.Log;

public class LogUtils {
    public static void d(String msg) {
        Log.d("MLKit", msg);
    }
}
