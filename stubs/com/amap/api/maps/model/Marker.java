// Stand-in for AMap's map SDK: a marker on the map. Pixel positions go through the map's projection.
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;
import java.util.List;

public class Marker {
    public interface PixelProjection {
        LatLng fromPixels(int x, int y);
    }

    private final List<Marker> owner;
    private final PixelProjection projection;
    private LatLng position;
    private float zIndex;
    private Animation animation;

    public Marker(MarkerOptions options, List<Marker> owner, PixelProjection projection) {
        this.position = options.position;
        this.owner = owner;
        this.projection = projection;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setPositionByPixels(int x, int y) {
        position = projection.fromPixels(x, y);
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** A marker's animation ends where it started: only its effect on the screen is skipped. */
    public boolean startAnimation() {
        return animation != null;
    }

    public void remove() {
        owner.remove(this);
    }
}
