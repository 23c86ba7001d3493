/*
 * Shows a single point from the launching intent's extras on an AMap map, with a marker and the
 * user's own location dot. onCreate inflates the layout, hands the saved state to the MapView,
 * then styles the map in initView and wires the two buttons in initEvent. Each lifecycle callback
 * is passed on to the MapView, which needs these calls to run and release its map.
 */
package com.ld.library.selectlocation

import android.graphics.Color
import android.os.Bundle
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.px
import com.lorsator.router.Router
import com.ld.library.R

@Router("mapPosition")
class MapPositionActivity : BaseActivity() {

    /**
     * Resolved on first use, which is in initView, after setContentView and MapView.onCreate have
     * already run.
     */
    private val map: AMap by lazy { findViewById<MapView>(R.id.mapView).map }
    /**
     * A missing extra falls back to 0.0, so a launch without coordinates puts the camera and
     * marker at 0,0.
     */
    private val latitude by lazy { intent.getDoubleExtra("latitude",0.0) }
    private val longitude by lazy { intent.getDoubleExtra("longitude",0.0) }
    /**
     * A missing desc becomes an empty marker title.
     */
    private val desc by lazy { intent.getStringExtra("desc")?:"" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_position)
        // The MapView must get onCreate with the saved state before its map is used, so this runs
        // ahead of initView.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        initView()
        initEvent()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun initView() {
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.interval(2000)
        myLocationStyle.myLocationType(5)
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        map.myLocationStyle = myLocationStyle
        map.isMyLocationEnabled = true
        map.uiSettings.isRotateGesturesEnabled = false
        map.uiSettings.isZoomControlsEnabled = false
        map.uiSettings.setLogoBottomMargin(-px(100))

        val markerOption = MarkerOptions()
            .position(LatLng(latitude, longitude))
            .title(desc)
        // Zoom 15 with tilt 0 and bearing 0 gives a flat, north-up view centered on the passed
        // point, and moveCamera jumps there without animation.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(latitude, longitude), 15f, 0f, 0f)))
        map.addMarker(markerOption)
    }

    override fun initEvent() {
        findViewById<KtImageView>(R.id.buttonLocation).setOnClickListener {
            // No location fix yet
            val location = map.myLocation ?: return@setOnClickListener
            val latLng = LatLng(location.latitude, location.longitude)
            map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(latLng, 15f, 0f, 0f)))
        }
        findViewById<KtTitleView>(R.id.titleView).setDelayRightListener {
            // The guide target is the passed point from the intent, not the user's current
            // location.
            MapGuideUtil.gotoGuide(this,latitude,longitude)
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
    }
}
