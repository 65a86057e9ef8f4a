// Stand-in for AMap's map SDK (the map draws with native code for a device): the map's state
// (camera, markers, circles, listeners) without drawing. The user's location comes from Android's
// LocationManager once my-location is enabled and the location permission is granted.
package com.amap.api.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<OnMyLocationChangeListener> myLocationListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private OnCameraChangeListener cameraChangeListener;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private final LocationListener locationListener = this::onLocation;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListeners.add(listener);
    }

    /** The map loads right after it is created, before any camera or location event reaches it. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        // Fires on the next main-loop turn whatever the view's state, whereas AMap's real map
        // calls it only after its map has loaded.
        handler.post(listener::onMapLoaded);
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) mapView.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
        myLocationEnabled = enabled;
        if (!enabled) {
            manager.removeUpdates(locationListener);
            return;
        }
        // Only the fine permission and the GPS provider are used, so coarse access alone gives no
        // location; AMap's real map locates through its own location source.
        if (mapView.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener, Looper.getMainLooper());
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            handler.post(() -> onLocation(last));
        }
    }

    private void onLocation(Location location) {
        for (OnMyLocationChangeListener listener : new ArrayList<>(myLocationListeners)) {
            listener.onMyLocationChange(location);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, (x, y) -> getProjection().fromScreenLocation(new Point(x, y)));
        markers.add(marker);
        return marker;
    }

    /** Moves the camera; the change listener hears the move and then its end, as after a gesture. */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target != null ? update.target : cameraPosition.target,
                update.zoom != null ? update.zoom : cameraPosition.zoom);
        CameraPosition moved = cameraPosition;
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            listener.onCameraChange(moved);
            handler.post(() -> listener.onCameraChangeFinish(moved));
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, mapView.getWidth(), mapView.getHeight());
    }

    void destroy() {
        setMyLocationEnabled(false);
    }
}
