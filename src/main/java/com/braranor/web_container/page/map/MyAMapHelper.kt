/*
 * Wraps an AMap MapView as a location picker: it forwards lifecycle calls to the view, marks the
 * user's location, and lists points of interest near whatever spot sits under a fixed centre pin.
 * When the camera stops moving, except after a list tap, the camera target is reverse-geocoded,
 * and that result starts a POI search around the same point whose results refill the list shared
 * with PoiAdapter. Tapping a list item accepts it only inside the circle drawn at the first
 * location fix; an accepted item closes the activity and posts its address on LiveDataBus. init
 * must run before any other call, and setRecyclerView before the first search result arrives,
 * because both set lateinit fields that the later steps read.
 */
package com.braranor.web_container.page.map

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.Interpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.offline.function.commlib.R
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.livedatabus.LiveDataBus
import com.talderex.lib_offline_res_match.livedatabus.LiveDataConst

/**
 * One instance serves one map screen; all of its state lives as long as that screen.
 */
class MyAMapHelper {

    private lateinit var mContext: Context
    /**
     * Created on first access, which happens inside the permission callback in init.
     */
    internal val myLocationStyle: MyLocationStyle by lazy { MyLocationStyle() }

    private lateinit var aMap: AMap
    private lateinit var thisMapView: MapView
    private lateinit var progressBar: View
    private lateinit var locationMarker: Marker

    private lateinit var poiSearch: PoiSearch
    private lateinit var query: PoiSearch.Query
    private var geocoderSearch: GeocodeSearch? = null
    /**
     * The single location marker, null until the first fix; addMarker swaps it on each later fix.
     */
    private var onlyMarker: Marker? = null
    /**
     * doSearchQuery resets this to 0 before each query, so each search asks for the first page.
     */
    private var currentPage = 0       // 当前页面，从0开始计数
    /**
     * Stays uninitialised until the first fix, so setRecyclerView checks isInitialized before
     * comparing distances with it.
     */
    private lateinit var oriLatLng: LatLng
    private var firstItem: PoiItem? = null
    private var poiItems: List<PoiItem>? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var etSearch: EditText

    /**
     * Filled from the edit box by the editor listener and cleared when any search response
     * arrives, so camera-triggered searches that follow run with an empty keyword.
     */
    private var searchKey = ""
    private var searchType = ""
    /**
     * Set each time the camera stops; while it is null, geoAddress sends no request and
     * doSearchQuery starts no search.
     */
    var searchLatlonPoint: LatLonPoint? = null
    private var zoomInited = false
    private var hasDrawCircle = false
    /**
     * Set by a list tap just before it moves the camera, so the camera stop that follows skips
     * geocoding and the pin jump; onCameraChangeFinish then clears it.
     */
    var isItemClickAction = false

    /**
     * Handed to PoiAdapter by reference, so updateListView clears and refills this same list
     * rather than replacing it.
     */
    private val mPoiItemDataList = mutableListOf<MyPoiItem>()
    private lateinit var mPoiAdapter: PoiAdapter

    fun init(
        context: Context,
        mapView: MapView,
        etSearch: EditText,
        progressBar: View,
        savedInstanceState: Bundle?
    ) {
        mContext = context

        // The view gets the saved state here; onResume, onPause, onSaveInstanceState and onDestroy
        // below forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState)// 此方法必须重写
        aMap = mapView.map
        this.etSearch = etSearch
        this.progressBar = progressBar
        // Any editor action runs a search with the typed text, but only the search action also
        // hides the keyboard.
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    KeyboardUtils.hideSoftInput(v!!)
                }
                // The text is copied before doSearchQuery clears the box, since the query is built
                // from searchKey.
                searchKey = etSearch.getText().toString()
                doSearchQuery()
                return true
            }
        })
        thisMapView = mapView

        aMap.uiSettings.isZoomControlsEnabled = false // 是否显示放大缩小
        aMap.uiSettings.isMyLocationButtonEnabled = false // 是否显示定位按钮
        // This runs on every location update. drawCircle and initZoom guard themselves with flags
        // so they act only on the first fix, and oriLatLng keeps that first fix, the circle's
        // centre. addMarker runs each time and replaces the single marker at the latest fix.
        aMap.addOnMyLocationChangeListener { location ->
            val latitude = location.latitude
            val longitude = location.longitude
            val latLng = LatLng(latitude, longitude)
            if (!hasDrawCircle) oriLatLng = latLng
            drawCircle(aMap, latLng)
            // 地图加载后第一次定位，移动地图到当前位置，并添加标志点
            initZoom(aMap, latLng)
            addMarker(aMap, latLng, latLng)
        }

        // The centre pin is created once, after the map has loaded, so startJumpAnimation needs
        // the map loaded before it can run.
        aMap.setOnMapLoadedListener {
            addMarkerInScreenCenter(aMap, null)
        }

        // The location layer and camera listener are set up only after both location permissions
        // are granted; on denial a toast is shown and no camera-driven search ever starts.
        preparePermission {

            aMap.setMyLocationStyle(myLocationStyle)
            aMap.uiSettings.isMyLocationButtonEnabled = true// 可触发定位并显示当前位置
            aMap.isMyLocationEnabled = true;// 可触发定位并显示当前位置
            myLocationStyle.showMyLocation(false);
            myLocationStyle.myLocationType(6);

            aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(cameraPosition: CameraPosition) {

                }

                // Runs when a pan or zoom settles, including moves made by initZoom and by list
                // taps.
                override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                    searchLatlonPoint = LatLonPoint(
                        cameraPosition.target.latitude,
                        cameraPosition.target.longitude
                    )

                    Log.d(
                        "searchLatlonPoint",
                        "${cameraPosition.target.latitude}-${cameraPosition.target.longitude}"
                    )
                    if (!isItemClickAction) {
                        geoAddress() // 响应逆地理编码
                        startJumpAnimation()// 定位针的跳动
                    }
                    isItemClickAction = false
                }
            })
        }
    }

    /**
     * Calls grantedFunc only on grant; it is never called on denial.
     */
    private fun preparePermission(grantedFunc: () -> Unit) {
        PermissionUtils.permission(
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ).callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                grantedFunc()
            }

            override fun onDenied() {
                ToastUtils.showLong("没有定位权限...")
            }
        }).request()
    }

    private fun drawCircle(map: AMap, point: LatLng) {
        if (hasDrawCircle) {
            return
        }
        hasDrawCircle = true

        map.addCircle(
            CircleOptions().center(point)
                .radius(MapConst.circleRadius)
                .fillColor(MapConst.circleFillColor)
                .strokeColor(MapConst.circleStrokeColor)
                .strokeWidth(MapConst.circleStrokeWidth)
        )
    }

    /**
     * moveCamera applies without animation: first centre on the point, then set
     * MapConst.defaultMapZoom.
     */
    private fun initZoom(aMap: AMap, point: LatLng) {
        if (zoomInited) {
            return
        }
        zoomInited = true
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(point))//changeLatLng(移动中心位置，经纬度坐标表示为LatLng。
        aMap.moveCamera(CameraUpdateFactory.zoomTo(MapConst.defaultMapZoom))
    }

    /**
     * Removing the old marker first keeps at most one location marker on the map.
     */
    private fun addMarker(map: AMap, markerLatLng: LatLng, oriLatLng: LatLng) {
        if (onlyMarker != null) {
            onlyMarker!!.remove();
        }
        onlyMarker = map.addMarker(
            MarkerOptions().position(
                LatLng(
                    markerLatLng.latitude,
                    markerLatLng.longitude
                )
            )
        )
    }

    /**
     * The searcher and its listener are built once, on the first call, and reused; each successful
     * reverse geocode leads straight into doSearchQuery.
     */
    fun geoAddress() {
        //重新设置中心点更新地址
        if (geocoderSearch == null) {
            geocoderSearch = GeocodeSearch(mContext)
            geocoderSearch!!.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(result: RegeocodeResult, errorCode: Int) {
                    // Any other code only shows the code in a toast, and no POI search follows.
                    if (errorCode == 1000) {
                        if (result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                            // Province, city, district and township are joined with no separator
                            // between them.
                            val addressName: String =
                                result.getRegeocodeAddress().getProvince() + result.getRegeocodeAddress()
                                    .getCity() + result.getRegeocodeAddress()
                                    .getDistrict() + result.getRegeocodeAddress().getTownship()
                            firstItem =
                                PoiItem("regeo", searchLatlonPoint, addressName, addressName)
                            doSearchQuery()
                        }
                    } else {
                        ToastUtils.showLong("error code is $errorCode")
                    }
                }

                override fun onGeocodeSearched(result: GeocodeResult?, errorCode: Int) {
                }
            })
        }
        // The searcher is still created when the point is null; only the request is skipped.
        if (searchLatlonPoint == null) {
            return

        }
        // 坐标转地址，并查找附近 POI
        /**
         * 逆地理编码查询条件：
         * 第一个参数表示查询点 [LatLonPoint]
         * 第二个参数表示查询范围，单位米
         * 第三个参数表示坐标系
         */
        val query: RegeocodeQuery = RegeocodeQuery(
            searchLatlonPoint,
            200f,
            GeocodeSearch.AMAP
        )

        geocoderSearch!!.getFromLocationAsyn(query)
    }

    /**
     * Clears the edit box and starts a 20-per-page search of page 0 within 1000 m of
     * searchLatlonPoint; with no point set it only clears the box and resets the query.
     */
    fun doSearchQuery() {
        etSearch.setText("")
        currentPage = 0
        query =
            PoiSearch.Query(searchKey, searchType, "") //PoiSearch.Query(keyWord, type, city)
        query.setCityLimit(true)
        query.setPageSize(20) // 设置每页最多返回多少条POI信息
        query.setPageNum(currentPage) // 设置查第一页
        if (searchLatlonPoint != null) {
            // A new PoiSearch is made per call, while the listener compares each response with the
            // current query field, so a response to a query that has since been replaced is
            // ignored.
            poiSearch = PoiSearch(mContext, query)
            poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiItemSearched(item: PoiItem?, rcode: Int) {
                }

                override fun onPoiSearched(result: PoiResult, rcode: Int) {
                    // The progress bar is hidden and the keyword cleared on every response, failed
                    // ones included.
                    progressBar.visibility = View.GONE
                    searchKey = ""
                    if (rcode == 1000) {
                        if (result.query != null) {
                            if (result.query == query) { // 是否是同一条
                                poiItems = result.pois // 取得第一页的poiitem数据，页数从数字0开始
                                if (poiItems != null && (poiItems as ArrayList<PoiItem>).size > 0) {
                                    updateListView(poiItems as ArrayList<PoiItem>)
                                } else {
                                    ToastUtils.showLong("无搜索结果")
                                }
                            }
                        } else {
                            ToastUtils.showLong("无搜索结果")
                        }
                    }
                }
            })
            poiSearch.setBound(
                PoiSearch.SearchBound(
                    searchLatlonPoint,
                    1000,
                    true
                )
            )
            //设置搜索区域为以searchLatlonPoint为圆心，其周围1000米范围
            poiSearch.searchPOIAsyn()

            // Shown only after the async search has started; the listener hides it again.
            progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Rebuilds the list from items with a non-empty snippet. An item with city "A", adName "B" and
     * snippet "C" gets the subtitle "A-B-C", and one with an empty snippet is dropped.
     */
    private fun updateListView(list: ArrayList<PoiItem>) {
        mPoiItemDataList.clear()
        list.forEach {
            if (!TextUtils.isEmpty(it.snippet)) {
                Log.d("updateListViewTag", "${it.cityName}-${it.adName}")
                mPoiItemDataList.add(
                    MyPoiItem(
                        it.title.toString(),
                        "${it.cityName}-${it.adName}-${it.snippet}",
                        LatLng(it.latLonPoint.latitude, it.latLonPoint.longitude)
                    )
                )
            }
        }

        mPoiAdapter.notifyDataSetChanged()

        // Scrolls to the top only when at least one item was kept.
        if (mPoiItemDataList.size>0) {
            recyclerView.smoothScrollToPosition(0)
        }
    }

    /**
     * Converts the camera target to screen pixels and pins the marker to those pixels, so it stays
     * at the screen centre while the map pans under it; zIndex 1 draws it above markers at the
     * default zIndex.
     */
    private fun addMarkerInScreenCenter(aMap: AMap, locationLatLng: LatLng?) {
        val latLng = aMap.getCameraPosition().target
        val screenPosition = aMap.getProjection().toScreenLocation(latLng);
        locationMarker = aMap.addMarker(
            MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin))
        );
        //设置Marker在屏幕上,不跟随地图移动
        locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        locationMarker.zIndex = 1F
    }

    /**
     * The host must call these four forwarders from its own matching lifecycle callbacks.
     */
    fun onDestroy() {
        thisMapView.onDestroy()// 此方法必须重写
    }

    fun onResume() {
        thisMapView.onResume()// 此方法必须重写
    }

    fun onPause() {
        thisMapView.onPause()// 此方法必须重写
    }

    fun onSaveInstanceState(outState: Bundle) {
        thisMapView.onSaveInstanceState(outState)// 此方法必须重写
    }


    /**
     * Builds the adapter over mPoiItemDataList with a tap handler that checks the chosen point
     * against the circle before accepting it.
     */
    fun setRecyclerView(activity: Activity, rvPoi: RecyclerView) {
        mPoiAdapter = PoiAdapter(
            R.layout.view_holder_result, mPoiItemDataList
        ) {
            // 还没定位到（没有圈）时，选点无从比较，不处理
            if (!this::oriLatLng.isInitialized) return@PoiAdapter
            // Set before moveCamera so the camera stop this move causes does not trigger a new
            // geocode and search.
            isItemClickAction = true
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it.curLatLng, 15f))

            // The distance is measured in metres from the first located position, the same centre
            // and radius as the drawn circle. With a 500 m radius, a point 620 m away is refused
            // and the camera returns to oriLatLng. A tap before the first location fix was ignored
            // above.
            if (AMapUtils.calculateLineDistance(it.curLatLng, oriLatLng) > MapConst.circleRadius) {
                ToastUtils.showLong("所选位置超出最大${MapConst.circleRadius}米范围，请选择范围内的点")
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(oriLatLng, 15f))
            } else {
                // Posts the text "address(subTitle)", e.g. "Park(A-B-C)", on the
                // LOCATION_MAP_SELECTED channel after finishing the activity.
                activity.finish()
                LiveDataBus.get().getAliveOwnerChannel(LiveDataConst.LOCATION_MAP_SELECTED)
                    .postValue("${it.address}(${it.subTitle})")
            }
        }
        recyclerView = rvPoi
        recyclerView.adapter = mPoiAdapter
    }

    /**
     * 屏幕中心marker 跳动
     */
    fun startJumpAnimation() {
        //根据屏幕距离计算需要移动的目标点
        val latLng = locationMarker.getPosition()
        // Finds the marker's screen point, lifts it 100 dp, and converts it back to map
        // coordinates as the animation target.
        val point = aMap.getProjection().toScreenLocation(latLng)
        point.y -= SizeUtils.dp2px(100f)
        val target: LatLng = aMap.getProjection()
            .fromScreenLocation(point)
        //使用TranslateAnimation,填写一个需要移动的目标点
        val animation: Animation = TranslateAnimation(target)
        // The interpolation gives 0 at input 0, 0.5 at input 0.5 and 0 again at input 1, so over
        // the 300 ms the pin rises to half the lift at mid-time and falls back to where it
        // started.
        animation.setInterpolator(object : Interpolator {
            override fun getInterpolation(input: Float): Float {
                // 模拟重加速度的interpolator
                return if (input <= 0.5) {
                    (0.5f - 2 * (0.5 - input) * (0.5 - input)).toFloat()
                } else {
                    (0.5f - Math.sqrt(
                        (input - 0.5f) * (1.5f - input).toDouble()
                    )).toFloat()
                }
            }
        })
        //整个移动所需要的时间
        animation.setDuration(300)
        //设置动画
        locationMarker.setAnimation(animation)
        //开始动画
        locationMarker.startAnimation()
    }

    /**
     * circleRadius is shared by the drawn circle and the tap distance check, so changing it
     * changes both; it is a var, so a change after the first fix moves the limit but not the
     * circle already drawn.
     */
    object MapConst {
        // circle
        var circleRadius: Double = 500.0
        const val circleStrokeWidth = 1.0f

        /**
         * Read when MapConst is first used, so ContextDep.context() must be usable by then; below
         * API 23 the older Resources.getColor call is used.
         */
        val circleFillColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ContextDep.context().getColor(R.color.map_fill)
        else
            ContextDep.context().resources.getColor(R.color.map_fill)

        val circleStrokeColor = Color.parseColor("#eeeeee")

        const val defaultMapZoom = 15f// 地图放大级别
    }
}
