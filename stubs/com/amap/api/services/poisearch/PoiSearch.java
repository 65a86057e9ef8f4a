// Stand-in for AMap's search SDK (its servers can't be had): point search answered from the local
// points (LocalPoints): the keyword in the title (an empty keyword takes all), the city when the
// query is limited to one, within the bound's radius of its centre, nearest first, one page of
// pageSize from pageNum (0-based); delivered on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPoints;
import com.amap.api.services.core.PoiItem;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONObject;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        /**
         * The type is kept but never filtered on, unlike the SDK, which limits results to that
         * category.
         */
        final String type;
        final String city;
        boolean cityLimit;
        int pageSize = 20;
        int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type;
            this.city = city == null ? "" : city;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        /**
         * isDistanceSort is ignored: with a bound, results are always nearest first.
         */
        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        List<double[]> distances = new ArrayList<>();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject point : LocalPoints.load(context)) {
            // A plain substring test on the title, where the SDK searches on its servers; an empty
            // keyword matches every title.
            if (!point.optString("title").contains(query.keyword)) {
                continue;
            }
            if (query.cityLimit && !query.city.isEmpty() && !query.city.equals(point.optString("city"))) {
                continue;
            }
            double d = bound == null ? 0 : LocalPoints.distance(bound.center.getLatitude(), bound.center.getLongitude(),
                    point.optDouble("lat"), point.optDouble("lng"));
            if (bound != null && d > bound.radius) {
                continue;
            }
            distances.add(new double[]{d, found.size()});
            found.add(point);
        }
        distances.sort(Comparator.comparingDouble(entry -> entry[0]));
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = query.pageNum * query.pageSize;
        for (int i = from; i < distances.size() && i < from + query.pageSize; i++) {
            JSONObject point = found.get((int) distances.get(i)[1]);
            PoiItem item = new PoiItem(point.optString("id"), new LatLonPoint(point.optDouble("lat"), point.optDouble("lng")),
                    point.optString("title"), point.optString("snippet"));
            item.setCityName(point.optString("city"));
            item.setAdName(point.optString("district"));
            page.add(item);
        }
        PoiResult result = new PoiResult(query, page);
        OnPoiSearchListener current = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current != null) {
                // Always code 1000, even for an empty page; no search here reports an error code.
                current.onPoiSearched(result, 1000);
            }
        });
    }
}
