/*
 * Gets the device location through the AMap location client and keeps the latest fix both in
 * memory and as a string in shared preferences. The entry points differ in whether they request
 * permission and whether they answer from the cached fix first. Those that locate lead to
 * toLocation, which sets the privacy flags, starts a client and waits for a fix with a non-empty
 * address. Each such fix is stored through setLocation before the caller's callback runs. The now
 * property returns the in-memory fix, or else rebuilds one from the stored string.
 */
package com.ld.library.selectlocation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.ld.library.BaseApp
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotDouble
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotLong
import com.lorsator.json_ext.gotString
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.util.PermissionUtil
import com.lorsator.mvp.util.sp.spString
import kotlin.jvm.JvmStatic

const val DESC = "desc"
const val LATITUDE = "latitude"
const val LONGITUDE = "longitude"

/**
 * 定位工具
 */
object LocationUtil {

    /**
     * Every client that toLocation creates shares these settings: high-accuracy mode, an 8000 ms
     * network timeout, cached results allowed and a 1000 ms interval. As a result, the listener
     * can fire about once a second until the client is stopped.
     */
    private val option: AMapLocationClientOption = AMapLocationClientOption().apply {
        this.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        this.isMockEnable = true
        this.httpTimeOut = 8000
        this.isLocationCacheEnable = true
        this.interval = 1000
    }

    /**
     * Latest fix held in memory. It is null until a fix arrives, and again after clearCache.
     */
    private var location: AMapLocation? = null

    /**
     * Marks the AMap privacy notice as shown and agreed. toLocation calls this before creating
     * each client.
     */
    @JvmStatic
    fun privacyAgree(app: Context) {
        //定位隐私权
        AMapLocationClient.updatePrivacyShow(app, true, true)
        AMapLocationClient.updatePrivacyAgree(app, true)
    }

    /**
     * Persisted text form of the last fix, written only when setLocation receives a non-null
     * value.
     */
    private var spLocation by spString()

    /**
     * A null value clears only the in-memory fix. The stored string is kept, so now can still
     * rebuild the previous fix from it.
     */
    internal fun setLocation(value: AMapLocation?) {
        location = value
        if (value != null) {
            spLocation = value.toStr()
        }
    }

    /**
     * Returns without doing anything when activity is null or the app is not in the foreground.
     * Otherwise it asks for location permission through PermissionUtil and locates in that
     * callback.
     */
    fun location(activity: Activity?, onResult: ((AMapLocation) -> Unit)? = null) {
        if (activity == null || !BaseApp.isForeground) return
        PermissionUtil.requestLocation(activity) {
            toLocation(activity, onResult)
        }
    }

    /**
     * Unlike location, this never prompts and has no foreground check: it locates only if
     * permission is already granted.
     */
    fun locationIfPermission(activity: Activity?, onResult: ((AMapLocation) -> Unit)? = null) {
        if (activity == null) return
        if (isLocationOk(activity)) {
            toLocation(activity, onResult)
        }
    }


    /**
     * Time limit in milliseconds for a client that has not yet produced a usable fix.
     */
    private const val MAX_TIME = 30000
    internal fun toLocation(activity: Activity, onResult: ((AMapLocation) -> Unit)? = null) {
        activity.applicationContext.let { privacyAgree(it) }
        try {
            val startTime = System.currentTimeMillis()
            val client = AMapLocationClient(activity.applicationContext)
            client.setLocationOption(option)
            // Fires repeatedly at the option's interval. A fix counts only if its address is
            // non-empty; the client is then stopped and destroyed, the fix is stored and onResult
            // is called. Exceptions thrown here, including those from onResult, are logged and
            // swallowed.
            client.setLocationListener {
                try {
                    if (it.address.isNotEmpty()) {
                        LoeLogger.d("单次定位", "${it.latitude} - ${it.longitude}\n${it.address}")
                        client.stopLocation()
                        client.onDestroy()
                        setLocation(it)
                        onResult?.invoke(it)
                    }
                } catch (e: Exception) {
                    Log.e("AndroidRuntime", "" + e)
                }
                // The timeout is checked only inside the listener, so a client is stopped after
                // 30000 ms only once a further update arrives. For example, with startTime 0, an
                // update at 30001 ms stops it.
                if (System.currentTimeMillis() - startTime > MAX_TIME) {
                    client.stopLocation()
                    client.onDestroy()
                }
            }
            client.startLocation()
        } catch (e: Exception) {
            Log.e("AndroidRuntime", "" + e)
        }
    }

    fun isLocationOk(context: Context): Boolean {
        return PermissionUtil.isPermissionOk(context, PermissionUtil.LOCATION)
    }

    /**
     * May call onResult twice: at once with the cached fix, and again when the fresh fix arrives.
     */
    fun locationAndCache(activity: Activity?, onResult: (AMapLocation) -> Unit) {
        location?.let(onResult)
        location(activity, onResult)
    }

    /** 有缓存就回调缓存，没有就请求 */
    fun locationOrCache(activity: Activity?, onResult: (AMapLocation) -> Unit) {
        // With a cached fix, this answers from it at once and refreshes in the background without
        // a callback. Without one, onResult waits for the fresh fix.
        location?.let { onResult(it);location(activity) } ?: location(activity, onResult)
    }

    /**
     * 清除位置信息
     */
    fun clearCache() {
        setLocation(null)
    }


    /**
     * Checks only the in-memory fix, not the stored string.
     */
    fun isEmpty() = location == null


    /** 获取上一次的位置 */
    val now get() = location ?: toAMapLocation(spLocation)

    /**
     * Reads each field from the JSON text by its key. The coordinates come from the keys lat and
     * lon, and buildingId comes from poiid.
     */
    private fun toAMapLocation(text: String): AMapLocation {
        val json = Json(text)
        return AMapLocation("").apply {
            latitude = json.gotDouble("lat")
            longitude = json.gotDouble("lon")

            altitude = json.gotDouble("altitude")
            // Speed, bearing and accuracy are read as doubles and narrowed to the Float fields.
            speed = json.gotDouble("speed").toFloat()
            bearing = json.gotDouble("bearing").toFloat()

            cityCode = json.gotString("citycode")

            adCode = json.gotString("adcode")

            country = json.gotString("country")

            province = json.gotString("province")

            city = json.gotString("city")

            district = json.gotString("district")

            road = json.gotString("road")

            street = json.gotString("street")

            setNumber(json.gotString("number"))

            poiName = json.gotString("poiname")

            errorCode = json.gotInt("errorCode")

            errorInfo = json.gotString("errorInfo")

            locationType = json.gotInt("locationType")

            locationDetail = json.gotString("locationDetail")

            aoiName = json.gotString("aoiname")

            address = json.gotString("address")

            buildingId = json.gotString("poiid")

            floor = json.gotString("floor")

            description = json.gotString("description")

            time = json.gotLong("time")

            provider = json.gotString("provider")

            accuracy = json.gotDouble("accuracy").toFloat()

            isOffset = json.gotBoolean("isOffset")

            isFixLastLocation = json.gotBoolean("isFixLastLocation")

            coordType = json.gotString("coordType")
        }
    }

}
