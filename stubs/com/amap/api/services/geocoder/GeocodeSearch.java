// Stand-in for AMap's search SDK (its servers can't be had): reverse geocoding answered from the
// local points (LocalPoints): the address of the nearest point within the query's radius, on the
// main thread, with code 1000; code 1800 when no point is that near.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.LocalPoints;
import org.json.JSONObject;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int errorCode);

        void onGeocodeSearched(GeocodeResult result, int errorCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        // Loading and matching run on the caller's thread, and only the answer is posted. AMap
        // runs the whole query off that thread.
        for (JSONObject point : LocalPoints.load(context)) {
            double d = LocalPoints.distance(query.point.getLatitude(), query.point.getLongitude(),
                    point.optDouble("lat"), point.optDouble("lng"));
            if (d <= query.radius && d < best) {
                best = d;
                nearest = point;
            }
        }
        RegeocodeResult result = nearest == null ? new RegeocodeResult(null) : new RegeocodeResult(new RegeocodeAddress(
                nearest.optString("province"), nearest.optString("city"), nearest.optString("district"), nearest.optString("township")));
        int code = nearest == null ? 1800 : 1000;
        OnGeocodeSearchListener current = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current != null) {
                current.onRegeocodeSearched(result, code);
            }
        });
    }
}
