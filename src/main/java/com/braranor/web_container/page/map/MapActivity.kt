/*
 * Runs the map point-picking screen. onCreate first reads an optional radius from the route's jump
 * parameter into the shared MyAMapHelper.MapConst.circleRadius. It then creates the helper, gives
 * it the map view, search field, progress bar and saved state, and attaches the POI list. Each
 * lifecycle callback reaches the helper only after the superclass call.
 */
package com.braranor.web_container.page.map

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.offline.function.commlib.R
import com.braranor.web_container.router.RouterConst

/**
 * 地图选点
 */
class MapActivity : AppCompatActivity() {

    private lateinit var myMapHelper: MyAMapHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)

        // This runs before the helper is created, so any radius from the route is already set by
        // then.
        readIntent()

        myMapHelper = MyAMapHelper()
        myMapHelper.init(
            applicationContext,
            findViewById<MapView>(R.id.mapView),
            findViewById(R.id.etSearch),
            findViewById(R.id.progressBar),
            savedInstanceState
        )

        initView()
    }

    private fun readIntent() {
        // A missing bundle, missing parameter or unparsable JSON returns early. The shared radius
        // then keeps whatever value it already held.
        val bundle = intent.extras?: return
        val jumpParams = bundle.getString(RouterConst.NATIVE_JUMP_PARAM)?: return
        val checkInfo = SelectMapPointBean.parse(jumpParams)?: return

        // A non-numeric radius such as "abc" falls back to 500.0, while "300" becomes 300.0.
        MyAMapHelper.MapConst.circleRadius = try { checkInfo.radius.toDouble() } catch (e: Exception) { 500.0 }
    }

    private fun initView() {
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.rvPoi).layoutManager = mLayoutManager

        myMapHelper.setRecyclerView(this, findViewById(R.id.rvPoi))
    }

    override fun onDestroy() {
        super.onDestroy()
        myMapHelper.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        myMapHelper.onResume()
    }

    override fun onPause() {
        super.onPause()
        myMapHelper.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        myMapHelper.onSaveInstanceState(outState)
    }
}
