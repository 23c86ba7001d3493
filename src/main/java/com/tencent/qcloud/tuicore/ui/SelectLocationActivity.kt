/*
 * Lets the user pick a place on an AMap map and returns it to the caller as an activity result. A
 * pin stays fixed at the screen centre, so the camera target is the chosen point. When the camera
 * stops, a reverse-geocode query turns that point into an address. The reply fills the address
 * fields and starts a nearby POI search, and its results fill the list under a synthetic first
 * row. Typing fetches input tips for the current search city, and picking a tip or a list row
 * moves the camera. The two flags isInputKeySearch and isItemClickAction make the next camera stop
 * skip its own reverse geocode, and they are cleared on every stop.
 */
package com.tencent.qcloud.tuicore.ui

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.Interpolator
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.ld.library.selectlocation.SearchResultAdapter
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.intentBooleanExtra
import com.lorsator.mvp.ext_app.setStatusAlpha
import com.lorsator.mvp.util.SystemToast
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.R
import kotlinx.android.synthetic.main.activity_selectlocation.*
import kotlin.math.sqrt

@Router("selectLocation")
class SelectLocationActivity : BaseActivity(), LocationSource, AMapLocationListener,
    GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    /**
     * Together with longitude and the five string fields below, this is returned by buttonSend;
     * each field is updated by a reverse-geocode result or by a list-row click.
     */
    private var latitude = 0.0//纬度
    private var longitude = 0.0//经度
    private val isConfirm by intentBooleanExtra("isConfirm")//为true时发送按钮显示为确认
    /**
     * Resolved lazily because mapView only exists after setContentView; init() is the first code
     * to use it, which is why onCreate calls init() after mapView.onCreate.
     */
    private val aMap by lazy { mapView.map }
    private var mListener: LocationSource.OnLocationChangedListener? = null
    private var mlocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    private var locationMarker: Marker? = null

    private var currentPage = 0// 当前页面，从0开始计数
    /**
     * Replaced on each doSearchQuery; onPoiSearched compares the reply's query with this one to
     * drop replies from older searches.
     */
    private var query: PoiSearch.Query? = null // Poi查询条件类
    private var poiSearch: PoiSearch? = null
    private var poiItems: ArrayList<PoiItem>? = null // poi数据

    private var searchType = ""
    private val searchKey = ""
    private var searchLatlonPoint: LatLonPoint? = null // 搜索中心点
    /**
     * Used as the city for input tips until the first reverse geocode replaces it with the
     * resolved city.
     */
    private var searchCity = "北京"
    private val searchResultAdapter: SearchResultAdapter = SearchResultAdapter(this)

    private var geocoderSearch: GeocodeSearch? = null


    /**
     * Set when a tip moves the camera; that path calls geoAddress itself, so the camera-stop
     * handler must not run a second reverse geocode.
     */
    private var isInputKeySearch = false
    private var isfirstinput = true
    private var autoTips: List<Tip>? = null

    /**
     * Set when a list row moves the camera, so the stop handler does not reverse-geocode and
     * rebuild the list, which would reset the row selection.
     */
    private var isItemClickAction = false

    /**
     * An empty desc disables the send button; it becomes non-empty only after a reverse geocode or
     * a row click.
     */
    private var desc: String = ""

    private var province: String = ""
    private var city: String = ""
    private var district: String = ""
    private var code: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusAlpha(this, false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_selectlocation)
        mapView.onCreate(savedInstanceState)
        init()
        initView()
        // Created after initView; any list update before this point would hit a null resultData,
        // and the safe calls in updateListview would skip it silently.
        resultData = ArrayList()
    }

    /**
     * Synthetic row built from the reverse-geocode address; updateListview puts it at index 0 so
     * the centre point itself is selectable.
     */
    private var firstItem: PoiItem? = null
    override fun initView() {
        if (isConfirm) {
            buttonSend.text = "确认"
        }
        listView.adapter = searchResultAdapter
        listView.onItemClickListener = onItemClickListener
        searchText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val newText = s.toString().trim { it <= ' ' }
                if (newText.isNotEmpty()) {
                    // Each non-blank edit starts a new async tip request for searchCity; replies
                    // go to inputtipsListener.
                    val inputquery =
                        InputtipsQuery(newText, searchCity)
                    val inputTips =
                        Inputtips(this@SelectLocationActivity, inputquery)
                    inputTips.setInputtipsListener(inputtipsListener)
                    inputTips.requestInputtipsAsyn()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {}
        })
        searchText.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                Log.i("MY", "setOnItemClickListener")
                // autoTips holds the last tip reply, and the dropdown rows are built from it in
                // the same order; the size check guards against a click on a stale adapter.
                autoTips?.let {
                    if (it.size > position) {
                        val tip = it.get(position)
                        searchPoi(tip)
                    }
                }
            }
        try {
            // geoAddress dereferences geocoderSearch with !!, so a failure here leaves later
            // reverse geocodes throwing.
            geocoderSearch = GeocodeSearch(this)
            geocoderSearch!!.setOnGeocodeSearchListener(this)
        }catch (e:AMapException){
            e.printStackTrace()
        }

        hideSoftKey(searchText)

        buttonBack.setOnClickListener {
            finish()
        }
        buttonSend.setOnClickListener {
            // Nothing is returned until an address has been resolved or a row chosen.
            if (desc.isNotEmpty()) {
                val intent = Intent()
                intent.putExtra("latitude", latitude)
                intent.putExtra("longitude", longitude)
                intent.putExtra("desc", desc)
                intent.putExtra("province", province)
                intent.putExtra("city", city)
                intent.putExtra("district", district)
                intent.putExtra("code", code)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
        buttonLocation.setOnClickListener {
            // mlocationClient is null after deactivate, and then only the camera jump below runs.
            mlocationClient?.startLocation()
            // 尚未获得定位时不移动地图
            var location = aMap.myLocation ?: return@setOnClickListener
            var lat = LatLng(location.latitude, location.longitude)
            var cameraUpdate =
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(
                        lat,
                        15F,
                        0F,
                        0F
                    )
                )
            aMap.animateCamera(cameraUpdate)

        }
    }

    private fun init() {
        setUpMap()

        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition) {}

            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                // Runs after every camera stop, including programmatic moves; each flag suppresses
                // exactly one stop, because both are cleared below.
                if (!isItemClickAction && !isInputKeySearch) {
                    geoAddress()
                    startJumpAnimation()
                }
                // Later POI searches and reverse geocodes centre on this updated point.
                searchLatlonPoint = LatLonPoint(
                    cameraPosition.target.latitude,
                    cameraPosition.target.longitude
                )
                isInputKeySearch = false
                isItemClickAction = false
            }
        })
        aMap.setOnMapLoadedListener(object : AMap.OnMapLoadedListener {
            override fun onMapLoaded() {
                // Adding the pin only after the map has loaded keeps its projection to screen
                // pixels valid.
                addMarkerInScreenCenter(null)
            }
        })
    }

    private fun setUpMap() {
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        // Registering this activity as the location source makes the map drive activate and
        // deactivate.
        aMap.setLocationSource(this)// 设置定位监听
        aMap.isMyLocationEnabled = true// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(1)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
        // Pausing stops and destroys the location client and drops the listener, so a paused
        // screen receives no fixes.
        deactivate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // MapView needs each lifecycle call forwarded; missing one leaks or freezes the native
        // map.
        mapView.onDestroy()
        if (null != mlocationClient) {
            mlocationClient!!.onDestroy()
        }
    }

    override fun onLocationChanged(amapLocation: AMapLocation) {
        if (mListener != null) {
            // An error code of 0 means success; other codes are only logged, and the camera stays
            // where it is.
            if (amapLocation.errorCode == 0) {
                mListener!!.onLocationChanged(amapLocation) // 显示系统小蓝点
                val locationLatLng =
                    LatLng(amapLocation.latitude, amapLocation.longitude)
                searchLatlonPoint = LatLonPoint(locationLatLng.latitude, locationLatLng.longitude)
                // This camera move leaves isInputKeySearch false, so its camera stop triggers a
                // reverse geocode of the fix.
                aMap.moveCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition(
                            locationLatLng, 15F, 0F, 0F
                        )
                    )
                )
                isInputKeySearch = false
                // Clearing the text can fire the TextWatcher, but blank text sends no tip request.
                searchText!!.setText("")
            } else {
                val errText =
                    "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo
                Log.e("AmapErr", errText)
            }
        }
    }

    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        mListener = listener
        // The client is created only once per activation; because options set a single fix, each
        // startLocation yields one onLocationChanged.
        if (mlocationClient == null) {
            try {
                mlocationClient = AMapLocationClient(this)
                mLocationOption = AMapLocationClientOption()
                mlocationClient!!.setLocationListener(this)
                // 单次定位，高精度定位模式
                mLocationOption!!.setOnceLocation(true)
                mLocationOption!!.locationMode =
                    AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                mlocationClient!!.setLocationOption(mLocationOption) // 设置定位参数
                mlocationClient!!.startLocation()
            }catch (e:Exception){
                e.printStackTrace()
            }

        }
    }

    override fun deactivate() {
        mListener = null
        if (mlocationClient != null) {
            mlocationClient!!.stopLocation()
            mlocationClient!!.onDestroy()
        }
        mlocationClient = null
    }

    /**
     * The default empty desc clears the search box, while a tip pick shows the tip name. The 200 m
     * radius and AMAP coordinate type go into the query, whose reply arrives in
     * onRegeocodeSearched. Nothing happens while searchLatlonPoint is null.
     */
    fun geoAddress(desc: String = "") {
        searchText.setText(desc)
        if (searchLatlonPoint != null) {
            val query = RegeocodeQuery(
                searchLatlonPoint, 200f,
                GeocodeSearch.AMAP
            )
            geocoderSearch!!.getFromLocationAsyn(query)
        }
    }


    protected fun doSearchQuery() {
        currentPage = 0
        // searchKey and searchType are both empty, so the only location constraint set here is the
        // 1000 m circular bound set below.
        query = PoiSearch.Query(searchKey, searchType, "")
        query!!.setCityLimit(true)
        query!!.pageSize = 20 // 设置每页最多返回多少条poiitem
        query!!.pageNum = currentPage //设置查询页码
        if (searchLatlonPoint != null) {
            try {
                poiSearch = PoiSearch(this, query)
                poiSearch!!.setOnPoiSearchListener(this)
                // 设置搜索区域为以searchLatlonPoint为圆心，其周围1000米范围
                poiSearch!!.bound =
                    PoiSearch.SearchBound(searchLatlonPoint, 1000, true)
                poiSearch!!.searchPOIAsyn() // 异步搜索
            } catch (e: AMapException) {
                e.printStackTrace()
            }
        }
    }

    override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {}
    override fun onRegeocodeSearched(result: RegeocodeResult, rCode: Int) {
        // On failure, the user sees the raw rCode, and the previous address fields stay unchanged.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result.regeocodeAddress != null && result.regeocodeAddress.formatAddress != null
            ) {
                val ricode: RegeocodeAddress = result.regeocodeAddress
                // The list label and desc are district plus township, not formatAddress; for
                // example, district A and township B give "AB".
                val street = ricode.district + ricode.township
                firstItem = PoiItem("regeo", searchLatlonPoint, street, street)
                // latitude and longitude take the point that was queried, not any coordinate from
                // the reply.
                searchLatlonPoint!!.let {
                    latitude = it.latitude
                    longitude = it.longitude
                }
                desc = street
                province = ricode.province
                city = ricode.city
                district = ricode.district
                code = ricode.adCode

                // Later input tips are limited to the city that was just resolved.
                searchCity = city
                hideSoft(this)
                // The POI search follows the reverse geocode, so firstItem is ready before
                // updateListview puts it first.
                doSearchQuery()
            }
        } else {
            SystemToast.toast(baseContext, "error code is $rCode")
        }
    }

    /**
     * Non-success rCodes are ignored silently.
     */
    override fun onPoiSearched(result: PoiResult, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result.query != null) {
                if (result.query == query) {
                    poiItems = result.pois
                    if (poiItems != null && poiItems!!.size > 0) {
                        updateListview(poiItems!!)
                    } else {
                        SystemToast.toast(baseContext, "无搜索结果")
                    }
                }
            } else {
                SystemToast.toast(baseContext, "无搜索结果")
            }
        }
    }

    private var resultData: MutableList<PoiItem?>? = null
    private fun updateListview(poiItems: List<PoiItem>) {
        try {
            resultData?.clear()
            // Index 0 is firstItem, so each new result set starts with the centre-point row
            // selected.
            searchResultAdapter.selectedPosition = 0
            resultData?.add(firstItem)
            resultData?.addAll(poiItems)
            searchResultAdapter.setData(resultData as List<PoiItem>)
            searchResultAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            Log.e("AndroidRuntime", "" + e)

        }
    }

    private fun addMarkerInScreenCenter(locationLatLng: LatLng?) {
        val latLng = aMap.getCameraPosition().target
        // The marker is placed by pixels at the camera target's screen position, so it stays at
        // the centre while the map pans and marks the point the camera reports.
        val screenPosition: Point = aMap.getProjection().toScreenLocation(latLng)
        locationMarker = aMap.addMarker(
            MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin))
        )
        //设置Marker在屏幕上,不跟随地图移动
        locationMarker?.setPositionByPixels(screenPosition.x, screenPosition.y)
        // A z-index of 1 keeps the pin drawn above the map's other overlays.
        locationMarker?.setZIndex(1f)
    }


    /** 
     * 屏幕中心marker 跳动 
     */
    fun startJumpAnimation() {
        if (locationMarker != null) {
            // Moving up the screen means a smaller y, so the 30 dp offset is subtracted before
            // converting back to a map coordinate that serves as the animation target.
            val latLng = locationMarker!!.position//根据marker的屏幕坐标计算，向上跳动效果y轴要缩短
            val point = aMap.projection.toScreenLocation(latLng)
            point.y -= dip2px(this, 30f)
            val target = aMap.projection.fromScreenLocation(point)
            // 使用TranslateAnimation,填写一个需要移动的目标点
            val animation: Animation = TranslateAnimation(target)
            // The curve goes t=0→0, t=0.5→0.5, t=1→0.5−sqrt(0.5·0.5)=0. The pin rises halfway
            // toward the target, about 15 dp, and then falls back to rest within the 200 ms.
            animation.setInterpolator(Interpolator { t ->
                // 模拟重加速度的interpolator
                if (t <= 0.5) {
                    (0.5f - 2 * (0.5 - t) * (0.5 - t)).toFloat()
                } else {
                    (0.5f - sqrt(((t - 0.5f) * (1.5f - t)).toDouble())).toFloat()
                }
            })
            //整个移动所需要的时间
            animation.setDuration(200)
            //设置动画
            locationMarker!!.setAnimation(animation)
            //开始动画
            locationMarker!!.startAnimation()
        } else {
            Log.e("ama", "screenMarker is null")
        }
    }


    /**
     * 帮助方法
     */
    companion object {

        /** 
         * dip转为PX 
         */
        private fun dip2px(context: Context, dipValue: Float): Int {
            // Adding 0.5 rounds to the nearest pixel; for example, at density 2.0, 30 dp gives
            // 60.5 and then 60 px, and at 1.5 it gives 45.5 and then 45 px.
            val scale: Float = context.getResources().getDisplayMetrics().density
            return (dipValue * scale + 0.5f).toInt()
        }

     
    }

    private fun searchPoi(result: Tip) {
        val lat = result.getPoint()
        val locationLatLng =
            LatLng(
                lat.latitude, lat.longitude
            )
        val cameraUpdate =
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    locationLatLng,
                    15F,
                    0F,
                    0F
                )
            )
        // The flag is set before animateCamera, so the resulting camera stop skips its own
        // geocode; geoAddress below runs it once for the tip's point.
        isInputKeySearch = true
        aMap.animateCamera(cameraUpdate)
        searchLatlonPoint = result.getPoint()
        val address = result.getName()
        geoAddress(address)
    }

    var onItemClickListener = AdapterView.OnItemClickListener {
            parent, clickedView, position, id ->
        if (position != searchResultAdapter.selectedPosition) {
            val poiItem = searchResultAdapter.getItem(position) as PoiItem
            val locationLatLng =
                LatLng(
                    poiItem.latLonPoint.latitude, poiItem.latLonPoint.longitude
                )
            latitude = locationLatLng.latitude
            longitude = locationLatLng.longitude
            // Rows without a city name, such as firstItem, change only desc, and province, city,
            // district and code keep their previous values.
            if(poiItem.cityName.isNullOrEmpty() == false){
                try {
                    desc = poiItem.snippet + poiItem.title
                    province = poiItem.provinceName
                    city = poiItem.cityName
                    district = poiItem.adName
                    code = poiItem.adCode
                } catch (e: Exception) {
                    Log.e("AndroidRuntime", "" + e)
                }
            }else{
                desc = poiItem.title
            }
            // The camera move below must not trigger a reverse geocode, which would rebuild the
            // list and move the selection back to row 0.
            isItemClickAction = true

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, 16F))
            searchResultAdapter.selectedPosition = position
            searchResultAdapter.notifyDataSetChanged()
        }
    }

    var inputtipsListener = Inputtips.InputtipsListener { tipList, rCode ->
        if (rCode == AMapException.CODE_AMAP_SUCCESS) { // 正确返回
            autoTips = tipList
            // The dropdown rows hold the tip names in the same order as autoTips, so a position
            // matches between the two.
            val listString = ArrayList<String>()
            for (i in tipList.indices) {
                listString.add(tipList[i].name)
            }
            val aAdapter =
                ArrayAdapter(
                    applicationContext,
                    R.layout.route_inputs,
                    listString
                )
            searchText!!.setAdapter(aAdapter)
            aAdapter.notifyDataSetChanged()
            // Only the first successful reply forces the dropdown open; later replies just swap
            // its adapter.
            if (isfirstinput) {
                isfirstinput = false
                searchText!!.showDropDown()
            }
        } else {
            SystemToast.toast(baseContext, "erroCode $rCode")
        }
    }


    override fun onPoiItemSearched(poiItem: PoiItem, rCode: Int) {}

    /**
     * The view must be non-null; the method ends by hiding the soft keyboard attached to that
     * view's window.
     */
    private fun hideSoftKey(edit: View?) {
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(edit, InputMethodManager.HIDE_NOT_ALWAYS)
        manager.hideSoftInputFromWindow(edit!!.windowToken, 0)
    }

}
