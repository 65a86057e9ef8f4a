// Stand-in for AMap's map SDK: how the user's location is shown.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private boolean showMyLocation = true;
    private int myLocationType = 1;

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }
}
