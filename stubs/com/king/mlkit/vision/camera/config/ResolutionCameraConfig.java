// Stand-in for the MLKit camera-scan library: camera settings chosen for the screen's resolution.
package com.king.mlkit.vision.camera.config;

import android.content.Context;

public class ResolutionCameraConfig extends CameraConfig {
    public ResolutionCameraConfig(Context context) {
    }
}
