// Stand-in for the MLKit camera-scan library: camera settings.
package com.king.mlkit.vision.camera.config;

public class CameraConfig {
}
