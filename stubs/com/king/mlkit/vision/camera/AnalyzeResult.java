// Stand-in for the MLKit camera-scan library (ML Kit runs native code for a device): one frame's result.
package com.king.mlkit.vision.camera;

import android.graphics.Bitmap;

public class AnalyzeResult<T> {
    private final Bitmap bitmap;
    private final T result;

    public AnalyzeResult(Bitmap bitmap, T result) {
        this.bitmap = bitmap;
        this.result = result;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public T getResult() {
        return result;
    }
}
