/*
 * A map view that frames two points and draws a driving route between them, and can
 * reverse-geocode the device's current location into an address. The first search call creates the
 * map, applies the location style and registers a navigation listener on the AMapNavi instance.
 * calculateDriveRoute reports back through that listener, whose only non-empty callback hands the
 * path to a lazily built route overlay. Visibility changes resume or pause the map. Detaching
 * removes the listener, clears the init flag and destroys the map, so a later search sets
 * everything up again.
 */
package com.ld.library.selectlocation

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.navi.view.RouteOverLay
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.lorsator.mvp.ext_app.px
import com.lorsator.mvp.ext_java.delay

class RouteMapView : MapView {
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML()
    }

    /**
     * Guards the setup in search, so onCreate and listener registration happen once per attachment
     * even across repeated searches.
     */
    private var isInit = false

    /**
     * Built on first access, which happens inside the route-success callback, so it wraps the map
     * only after search has created it.
     */
    private val routeOverLay by lazy {
        RouteOverLay(map, null, context)
    }

    /**
     * The listener is registered on this instance and captures this view, so it is taken off again
     * in onDetachedFromWindow.
     */
    private val aMapNavi: AMapNavi by lazy {
        AMapNavi.getInstance(context)
    }

    /**
     * Of these callbacks only the route-success overload taking AMapCalcRouteResult does any work;
     * the others are empty because the interface requires them.
     */
    private val naviListener = object : AMapNaviListener {
        override fun onCalculateRouteSuccess(result: AMapCalcRouteResult?) {
            // Draw the calculated route on the map
            aMapNavi.naviPath?.let {
                routeOverLay.setAMapNaviPath(it)
                routeOverLay.addToMap()
            }
        }

        override fun onArriveDestination() {

        }

        override fun onArrivedWayPoint(p0: Int) {

        }

        override fun onCalculateRouteFailure(p0: Int) {
        }

        override fun onCalculateRouteFailure(p0: AMapCalcRouteResult?) {
        }

        override fun onCalculateRouteSuccess(p0: IntArray?) {
        }

        override fun onEndEmulatorNavi() {
        }

        override fun OnUpdateTrafficFacility(p0: AMapNaviTrafficFacilityInfo?) {
        }

        override fun OnUpdateTrafficFacility(p0: Array<out AMapNaviTrafficFacilityInfo>?) {
        }

        override fun hideCross() {
        }

        override fun hideLaneInfo() {
        }

        override fun hideModeCross() {
        }

        override fun notifyParallelRoad(p0: Int) {
        }

        override fun onGetNavigationText(p0: Int, p1: String?) {
        }

        override fun onGetNavigationText(p0: String?) {
        }

        override fun onGpsOpenStatus(p0: Boolean) {
        }

        override fun onGpsSignalWeak(p0: Boolean) {
        }

        override fun onInitNaviFailure() {
        }

        override fun onInitNaviSuccess() {
        }

        override fun onLocationChange(p0: AMapNaviLocation?) {
        }

        override fun onNaviInfoUpdate(p0: NaviInfo?) {
        }

        override fun onNaviRouteNotify(p0: AMapNaviRouteNotifyData?) {
        }

        override fun onPlayRing(p0: Int) {
        }

        override fun onReCalculateRouteForTrafficJam() {
        }

        override fun onReCalculateRouteForYaw() {
        }

        override fun onServiceAreaUpdate(p0: Array<out AMapServiceAreaInfo>?) {
        }

        override fun onStartNavi(p0: Int) {
        }

        override fun onTrafficStatusUpdate() {
        }

        override fun showCross(p0: AMapNaviCross?) {
        }

        override fun showLaneInfo(p0: AMapLaneInfo?) {
        }

        override fun showLaneInfo(
            p0: Array<out AMapLaneInfo>?,
            p1: ByteArray?,
            p2: ByteArray?
        ) {
        }

        override fun showModeCross(p0: AMapModelCross?) {
        }

        override fun updateAimlessModeCongestionInfo(p0: AimLessModeCongestionInfo?) {
        }

        override fun updateAimlessModeStatistics(p0: AimLessModeStat?) {
        }

        override fun updateCameraInfo(p0: Array<out AMapNaviCameraInfo>?) {
        }

        override fun updateIntervalCameraInfo(
            p0: AMapNaviCameraInfo?,
            p1: AMapNaviCameraInfo?,
            p2: Int
        ) {
        }
    }

    fun search(start: NaviLatLng, end: NaviLatLng) {
        // All setup and route work runs in the block passed to delay rather than directly in this
        // call.
        delay {
            // The map is set up lazily on the first search
            if (!isInit) {
                // An empty Bundle is passed, so no saved map state is restored.
                onCreate(Bundle())
                initView()
                aMapNavi.addAMapNaviListener(naviListener)
                isInit = true
            }
            // Example: start (30.0, 120.0) and end (30.1, 120.2) give a box spanning latitudes
            // 30.0 to 30.1 and longitudes 120.0 to 120.2. The camera fits that box inside the
            // padding, which is 95 on one side and 35 on the other three.
            val cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(
                LatLngBounds.builder()
                    .include(LatLng(start.latitude, start.longitude))
                    .include(LatLng(end.latitude, end.longitude)).build(),
                35,
                35,
                95,
                35
            )
            map.moveCamera(cameraUpdate)
            // Single-element start and end lists, null for waypoints and 10 as the strategy
            // argument; the result arrives later through naviListener.
            aMapNavi.calculateDriveRoute(mutableListOf(start), mutableListOf(end), null, 10)
        }
    }

    private fun initView() {
        // Location updates are requested every 2000 ms, and the transparent stroke and fill hide
        // the accuracy circle around the location dot.
        val locationStyle: MyLocationStyle? = MyLocationStyle()
        locationStyle?.interval(2000)
        locationStyle?.myLocationType(5)
        locationStyle?.strokeColor(Color.TRANSPARENT)
        locationStyle?.radiusFillColor(Color.TRANSPARENT)
        map.setMyLocationStyle(locationStyle)

        // getAddress reads map.myLocation, which relies on this location layer being switched on.
        map.isMyLocationEnabled = true
        map.uiSettings.isRotateGesturesEnabled = false
        map.uiSettings.isZoomControlsEnabled = false
        // Pushes the map logo below the visible area
        map.uiSettings.setLogoBottomMargin(-px(100))
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Visible resumes the map; any other value, INVISIBLE or GONE, pauses it.
        if (visibility == VISIBLE) {
            onResume()
        } else {
            onPause()
        }
    }

    /**
     * The navigation listener is removed and the map destroyed before the superclass detach runs.
     */
    override fun onDetachedFromWindow() {
        // Clearing isInit means a reattached view runs onCreate and listener registration again on
        // its next search. onDestroy runs even if search never initialised the map.
        if (isInit) {
            aMapNavi.removeAMapNaviListener(naviListener)
            isInit = false
        }
        onDestroy()
        super.onDetachedFromWindow()
    }

    /**
     * Holds the last formatted address found by getAddress and stays empty until a lookup
     * succeeds.
     */
    var address = ""

    fun ignoreSlide(scrollView: ScrollView) {
        // Keeps the enclosing ScrollView from stealing touches while the map is being dragged
        map.setOnMapTouchListener {
            // ACTION_UP lets the ScrollView intercept again; DOWN, MOVE and CANCEL all keep
            // interception blocked.
            if (it.action == MotionEvent.ACTION_UP) {
                scrollView.requestDisallowInterceptTouchEvent(false)
            } else {
                scrollView.requestDisallowInterceptTouchEvent(true)
            }
        }
    }

    @Throws(AMapException::class)
    fun getAddress(ok: (address: String) -> Unit) {
        // A new GeocodeSearch and listener are created on every call.
        val geocodeSearch = GeocodeSearch(context)
        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, i: Int) {
                // If the result or any nested part is null, the callback returns early, address
                // keeps its old value and ok is not called.
                address = regeocodeResult?.getRegeocodeAddress()?.getFormatAddress() ?: return
                ok.invoke(address)
            }

            override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {

            }
        })
        // With no known location yet, no query is sent and ok never runs.
        val myLocation = map.myLocation ?: return
        // Reverse-geocodes within a 200 m radius using AMap coordinates; the answer comes back
        // through onRegeocodeSearched.
        geocodeSearch.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(myLocation.latitude, myLocation.longitude), 200f, GeocodeSearch.AMAP))
    }

    /**
     * Called by every constructor; its body is empty.
     */
    private fun initXML() {

    }

}
