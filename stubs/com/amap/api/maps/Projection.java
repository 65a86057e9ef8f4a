// Stand-in for AMap's map SDK: screen pixels to points and back, for the map view's size and camera
// (web-mercator scale at the camera's latitude).
package com.amap.api.maps;

import android.graphics.Point;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private static final double METRES_PER_DEGREE = 111320;
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double metresPerPixel() {
        return 156543.03392 * Math.cos(Math.toRadians(camera.target.latitude)) / Math.pow(2, camera.zoom);
    }

    private double degreesLngPerMetre() {
        return 1 / (METRES_PER_DEGREE * Math.cos(Math.toRadians(camera.target.latitude)));
    }

    /**
     * A flat approximation about the camera target that ignores bearing and tilt, while the SDK
     * projects through its real map view, so far points differ.
     */
    public Point toScreenLocation(LatLng point) {
        double dx = (point.longitude - camera.target.longitude) / degreesLngPerMetre() / metresPerPixel();
        double dy = (camera.target.latitude - point.latitude) * METRES_PER_DEGREE / metresPerPixel();
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double dx = (point.x - width / 2.0) * metresPerPixel();
        double dy = (point.y - height / 2.0) * metresPerPixel();
        return new LatLng(camera.target.latitude - dy / METRES_PER_DEGREE,
                camera.target.longitude + dx * degreesLngPerMetre());
    }
}
