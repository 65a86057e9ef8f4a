// Stand-in for AMap's map SDK: what a new circle looks like.
package com.amap.api.maps.model;

public class CircleOptions {
    LatLng center;
    double radius;
    /**
     * Colours and stroke width are kept but drawn by nothing here, unlike the SDK, which paints
     * the circle with them.
     */
    int fillColor;
    int strokeColor;
    float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
}
