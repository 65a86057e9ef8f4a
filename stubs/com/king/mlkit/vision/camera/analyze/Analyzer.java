// Stand-in for the MLKit camera-scan library: analysis outcomes.
package com.king.mlkit.vision.camera.analyze;

public interface Analyzer<T> {
    interface OnAnalyzeListener<T> {
        void onSuccess(T result);

        void onFailure();
    }
}
