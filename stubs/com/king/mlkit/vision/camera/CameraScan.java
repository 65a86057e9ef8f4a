// Stand-in for the MLKit camera-scan library (the camera is a device): the scanner behind the
// preview. onFrame is the camera device handing a frame: while analysis is on, a frame with a code
// ends in the activity's result callback.
package com.king.mlkit.vision.camera;

import android.graphics.Bitmap;
import com.google.mlkit.vision.barcode.Barcode;
import com.king.mlkit.vision.barcode.BarcodeDecoder;
import com.king.mlkit.vision.camera.config.CameraConfig;
import java.util.List;

public class CameraScan {
    public interface OnScanResultCallback {
        void onScanResultCallback(AnalyzeResult<List<Barcode>> result);
    }

    private final OnScanResultCallback callback;
    /**
     * Only stored in this stub; the library beeps, vibrates and lights the torch by them.
     */
    private boolean playBeep;
    private boolean vibrate;
    private boolean analyzeImage = true;
    private boolean torch;
    private CameraConfig cameraConfig;

    public CameraScan(OnScanResultCallback callback) {
        this.callback = callback;
    }

    public CameraScan setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CameraScan setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CameraScan setCameraConfig(CameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
        return this;
    }

    public CameraScan setAnalyzeImage(boolean analyze) {
        analyzeImage = analyze;
        return this;
    }

    public void enableTorch(boolean torch) {
        this.torch = torch;
    }

    public boolean isTorchEnabled() {
        return torch;
    }

    public void onFrame(Bitmap frame) {
        if (!analyzeImage) {
            return;
        }
        List<Barcode> barcodes = BarcodeDecoder.decode(frame, Barcode.FORMAT_ALL_FORMATS);
        if (!barcodes.isEmpty()) {
            callback.onScanResultCallback(new AnalyzeResult<>(frame, barcodes));
        }
    }
}
