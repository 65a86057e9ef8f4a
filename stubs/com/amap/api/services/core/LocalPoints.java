// Stand-in for AMap's search servers (not reachable): the points that searches and reverse
// geocoding answer from. A run provides them as a JSON array in the file named by the system
// property "amap.points", else in the app's asset "amap/points.json":
// [{"id","title","snippet","province","city","district","township","lat","lng"}].
package com.amap.api.services.core;

import android.content.Context;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LocalPoints {
    private LocalPoints() {
    }

    public static List<JSONObject> load(Context context) {
        List<JSONObject> points = new ArrayList<>();
        String file = System.getProperty("amap.points");
        try (InputStream in = file != null ? new FileInputStream(file) : context.getAssets().open("amap/points.json")) {
            JSONArray array = new JSONArray(new String(readAll(in), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                points.add(array.getJSONObject(i));
            }
        } catch (Exception e) {
            return points;
        }
        return points;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    /** The great-circle distance between two points, in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
