/*
 * Runs a foreground Android service that reports one shipment's progress through LocationOpenApi,
 * while an AMap client stores the latest device position in delegated storage. onStartCommand
 * turns a MyShippingNoteInfo extra into the one-element ShippingNoteInfo array that each
 * LocationOpenApi call receives, then calls auth(). A successful auth dispatches on mApiType to
 * start, send or stop. A 5 s timer also dispatches on mApiType, counting spInterval down and
 * calling send() when it reaches zero. SDK callbacks change mApiType from "start" to "send",
 * refresh spInterval from the returned interval, route some failure codes back to auth, start or
 * reStart, and return early once onDestroy has cleared isAlive.
 */
package com.tencent.qcloud.tuicore.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.hdgq.locationlib.listener.OnSendResultListener
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.toJsonString
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.ext_java.AsyncTimer
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.ext_java.timer
import com.lorsator.mvp.util.LoeRouter
import com.tencent.qcloud.tuicore.R

class LocationService : Service() {
  /**
   * Built from the latest intent extra. It stays null until the first extra arrives, and while it
   * is null every SDK method below does nothing because each one runs inside ?.apply.
   */
  private var mShippingNoteInfo: ShippingNoteInfo? = null
  /**
   * One-slot array passed to every LocationOpenApi call. onStartCommand keeps slot 0 pointing at
   * the same object as mShippingNoteInfo.
   */
  private val mShippingNoteInfoList = arrayOfNulls<ShippingNoteInfo>(1)
  /**
   * Milliseconds left before the next send, defaulting to 120000. Start or send success resets it
   * to the returned interval plus 1000, and the timer subtracts the elapsed time from it.
   */
  private var spInterval: Long by com.lorsator.mvp.util.sp.spLong(120 * 1000L)
  /**
   * Wall-clock base for the tick's dt. While it is still 0, the first "send" tick gets a dt equal
   * to the whole epoch time, which drives spInterval far below zero so send() runs on that tick.
   */
  private var mSpSendTime: Long = 0
  /**
   * Allows a single SDK re-init and retry when auth fails with 888888. Nothing sets it back to
   * true, so a later 888888 is reported through uploadError.
   */
  private var mNeedInit = true
  /**
   * Selects the operation: "start", "send", "stop", or empty. The empty value matches no branch,
   * so ticks only refresh the foreground state and the player until an intent sets a type.
   */
  private var mApiType = ""
  private var mDriverPhone = ""
  private var mOrderNum = ""
  private var mLocationClient: AMapLocationClient? = null
  private var mLocationOption: AMapLocationClientOption? = null
  private var mTimer: AsyncTimer? = null
  /**
   * Latest successful fix, stored as strings. Only the location listener writes these fields.
   */
  private var spLatitude by com.lorsator.mvp.util.sp.spString()
  private var spLongitude by com.lorsator.mvp.util.sp.spString()
  private var spAddress by com.lorsator.mvp.util.sp.spString()
  private var spBearing by com.lorsator.mvp.util.sp.spString()
  private var spSpeed by com.lorsator.mvp.util.sp.spString()
  private var spAltitude by com.lorsator.mvp.util.sp.spString()

  // Muted, looping playback of the bundled track
  private val mPlayer: MediaPlayer by lazy {
    MediaPlayer.create(this@LocationService, R.raw.music)
      .apply {
        isLooping = true
        setVolume(0f, 0f)
      }
  }
  /**
   * Assigned only on API 26 and above, so on older versions the cancel call in onDestroy is
   * skipped.
   */
  private var notificationManager: NotificationManager? = null

  /**
   * Order matters here: isAlive is set before any callback can arrive, and the channel exists
   * before the first startForeground call. The first tick fires 5 s after the service is created.
   */
  override fun onCreate() {
    super.onCreate()
    isAlive = true
    LocationOpenApi.init(application)
    createNotificationChannel()
    startLocation()
    if (!mPlayer.isPlaying) mPlayer.start()
    // Every 5 s: keep the service in the foreground and run the pending API call
    mTimer = timer(5000, 5000, onTime = {
      startForeground(notificationId, notification)
      if (!mPlayer.isPlaying) mPlayer.start()
      when (mApiType) {
        "start" -> start()
        "send" -> {
          val dt = System.currentTimeMillis() - mSpSendTime
          LoeLogger.d(
            LOCATION_TAG,
            "【onTime】 dt:" + dt + " interval:" + spInterval
          )
          // spInterval is delegated storage, so the countdown survives a service restart. Each
          // tick subtracts the time since the previous tick.
          // With 120000 and ticks 5 s apart, it reads 115000, then 110000, then 105000.
          spInterval -= dt
          // Resetting the base on every tick means the next dt covers one tick, not the time since
          // the last send.
          mSpSendTime = System.currentTimeMillis()
          // send() does not reset spInterval itself. If send fails or succeeds with an empty list,
          // the value stays at or below zero and send() runs again on every tick.
          if (spInterval <= 0) {
            send()
          }
        }
        "stop" -> stop()
      }
    })
  }

  /**
   * Only API 26 and above need a channel, and startForeground needs it to show the notification.
   */
  private fun createNotificationChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationManager = (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
      val name = getString(R.string.app_name)
      val channel = NotificationChannel(
        CHANNEL_ID, name,
        NotificationManager.IMPORTANCE_HIGH
      )
      channel.description = name
      channel.enableLights(false)
      channel.lightColor = Color.RED
      channel.enableVibration(false)
      channel.setSound(null, null)
      // The channel is registered with the importance it holds at this point, so it ends up
      // DEFAULT, not the HIGH passed to the constructor.
      channel.importance = NotificationManager.IMPORTANCE_DEFAULT
      notificationManager?.createNotificationChannel(channel)
    }
  }

  /**
   * Promotes the service to the foreground on every start command before reading the extra.
   */
  override fun onStartCommand(
    intent: Intent?, flags: Int, startId: Int
  ): Int {
    super.onStartCommand(intent, flags, startId)
    startForeground(notificationId, notification)
    isAlive = true
    // An extra is applied only when its apiType differs from the current one. A repeated type is
    // ignored even when its other fields differ.
    if (intent != null) {
      intent.getParcelableExtra<MyShippingNoteInfo>("shippingNoteInfo")
        ?.let { extra ->
          if (mApiType != extra.apiType) {
            mApiType = extra.apiType
            mDriverPhone = extra.driverMobile
            mOrderNum = extra.shippingNoteNumber
            mShippingNoteInfo = ShippingNoteInfo().apply {
              vehicleNumber = extra.vehicleNumber
              driverName = extra.driverName
              shippingNoteNumber = extra.shippingNoteNumber
              // The serial number is always "0000" for notes built here.
              serialNumber = "0000"
              startLongitude = extra.startLongitude
              startLatitude = extra.startLatitude
              startCountrySubdivisionCode = extra.startCountrySubdivisionCode
              startLocationText = extra.startLocationText
              endLongitude = extra.endLongitude
              endLatitude = extra.endLatitude
              endCountrySubdivisionCode = extra.endCountrySubdivisionCode
              endLocationText = extra.endLocationText
            }
            // Keeps the array passed to the SDK in sync with the new note.
            mShippingNoteInfoList[0] = mShippingNoteInfo
            auth()
          }
        }
    }
    // If the process is killed, the system redelivers the last intent, so the shipment extra is
    // processed again after a restart.
    return START_REDELIVER_INTENT
  }

  /**
   * Calls locationAuth with two callbacks. Failure code 888888 on the first attempt clears
   * mNeedInit, re-initializes the SDK and retries auth after 5 s. Any other failure, or a second
   * 888888, is reported with the JSON credentials block. Success dispatches on mApiType just as a
   * timer tick does.
   */
  fun auth() {
    locationAuth(
      onFailed = { code, msg ->
        if (code == "888888" && mNeedInit) {
          mNeedInit = false
          LocationOpenApi.init(application)
          delay(
            5000,
            run = {
              auth()
            })
        } else uploadError(
          mOrderNum, "auth", mDriverPhone,
          Json().put("appId", "YOUR_APP_ID")
            .put(
              "appSecurity",
              "YOUR_APP_SECURITY"
            ).put("enterpriseSenderCode", "YOUR_ENTERPRISE_SENDER_CODE").put("env", "release").toJsonString(),
          code, msg
        )
      },
      onSuccess = {
        when (mApiType) {
          "start" -> start()
          "send" -> send()
          "stop" -> stop()
        }
      })
  }

  /**
   * Runs only when both subdivision codes are non-blank. Otherwise it reports the two location
   * texts joined by "|" under code "000000000".
   */
  fun start() {
    mShippingNoteInfo?.apply {
      LoeLogger.d(LOCATION_TAG, "start.params=== " + mShippingNoteInfoList.toJsonString())
      if (startCountrySubdivisionCode.isNotBlank() && endCountrySubdivisionCode.isNotBlank()) {
        try {
          LocationOpenApi.start(
            application, vehicleNumber, driverName, "", mShippingNoteInfoList,
            object : OnResultListener {
              override fun onFailure(code: String, msg: String) {
                if (!isAlive) return
                LoeLogger.e(LOCATION_TAG, "start-onFailure--$code--$msg")
                // Codes 888888 and 888889 re-authenticate, 110000, 110001 and 999999 are ignored,
                // and any other code is reported along with the serialized request.
                when (code) {
                  "888888" -> {
                    auth()
                  }
                  "888889" -> {
                    auth()
                  }
                  "110000" -> {
                  }
                  "110001" -> {
                  }
                  "999999" -> {
                  }
                  else -> uploadError(
                    mOrderNum, "start", mDriverPhone,
                    SdkErrorBean(vehicleNumber, driverName, mShippingNoteInfoList).toJsonString(), code, msg
                  )
                }
              }

              override fun onSuccess(shippingNoteInfos: List<ShippingNoteInfo>?) {
                if (!isAlive) return
                // A successful start moves the state to "send". A "stop" that arrived during the
                // call is kept and handled next.
                if (mApiType == "start") {
                  mApiType = "send"
                }
                LoeLogger.d(LOCATION_TAG, "LocationOpenApi.start-onSuccess")
                when (mApiType) {
                  "stop" -> stop()
                  "send" -> {
                    if (shippingNoteInfos.isNullOrEmpty()) send()
                    else {
                      mSpSendTime = System.currentTimeMillis()
                      // Schedules the next send. For example, an interval of 60000 gives 61000,
                      // which the 5 s ticks reach on the thirteenth tick (65000 ms).
                      spInterval = shippingNoteInfos[0].interval + 1000L
                    }
                  }
                }
              }
            })
        } catch (e: java.lang.Exception) {
          // Only exceptions thrown synchronously by the SDK land here. They are logged, and
          // mApiType is left unchanged.
          LoeLogger.e(LOCATION_TAG, "start-exception:" + e)
        }
      } else uploadError(
        mOrderNum,
        "start",
        mDriverPhone,
        startLocationText + "|" + endLocationText,
        "000000000",
        "地址解析出错"
      )
    }
  }

  /**
   * Forces mApiType to "send", so the following ticks keep counting down. Unlike the other SDK
   * methods, it sends without checking the subdivision codes.
   */
  fun send() {
    mShippingNoteInfo?.apply {
      LoeLogger.d(LOCATION_TAG, "send.params=== " + mShippingNoteInfoList.toJsonString())
      mApiType = "send"
      try {
        LocationOpenApi.send(applicationContext, vehicleNumber, driverName, "",
          mShippingNoteInfoList, object : OnSendResultListener {
            override fun onFailure(
              code: String, msg: String, shippingNoteInfos: List<ShippingNoteInfo>?
            ) {
              if (!isAlive) return
              LoeLogger.e(LOCATION_TAG, "LocationOpenApi.send-onFailure-$code----$msg")
              when (code) {
                "888888" -> {
                  auth()
                }
                "888889" -> {
                  auth()
                }
                "888884" -> {
                  reStart()
                }
                "888882" -> {
                  start()
                }
                "110000" -> {
                }
                "110001" -> {
                }
                "999999" -> {
                }
                "100013", "100026" -> {
                  // These two codes only move the tick base. spInterval is unchanged, so a
                  // non-positive value still triggers send on the next tick.
                  mSpSendTime = System.currentTimeMillis()
                }
                else -> uploadError(
                  mOrderNum,
                  "send",
                  mDriverPhone,
                  SdkErrorBean(vehicleNumber, driverName, mShippingNoteInfoList).toJsonString(),
                  code,
                  msg
                )
              }
            }

            override fun onSuccess(shippingNoteInfos: List<ShippingNoteInfo>) {
              if (!isAlive) return
              uploadLocation()
              // An empty result keeps the current spInterval; a non-empty one reschedules from its
              // first element's interval plus 1000.
              if (shippingNoteInfos.isEmpty()) {
                LoeLogger.d(LOCATION_TAG, "send-onSuccess")
                mSpSendTime = System.currentTimeMillis()
              } else {
                LoeLogger.d(
                  LOCATION_TAG, "send-onSuccess=" + shippingNoteInfos.toJsonString()
                )
                mSpSendTime = System.currentTimeMillis()
                spInterval = shippingNoteInfos[0].interval + 1000L
                LoeLogger.d(
                  LOCATION_TAG,
                  "send-onSuccess-sendtime=(" + mSpSendTime + ")--mSendInterval=(" + spInterval + ")"
                )
              }
            }
          })
      } catch (e: java.lang.Exception) {
        LoeLogger.e(LOCATION_TAG, "send-exception:" + e)
      }
    }
  }

  /**
   * Same subdivision-code guard as start. Its callbacks only log, so neither outcome changes
   * mApiType or triggers another call.
   */
  private fun pause() {
    mShippingNoteInfo?.apply {
      LoeLogger.d(LOCATION_TAG, "pause.params=== " + mShippingNoteInfoList.toJsonString())
      if (startCountrySubdivisionCode.isNotBlank() && endCountrySubdivisionCode.isNotBlank()) {
        try {
          LocationOpenApi.pause(applicationContext,
            vehicleNumber,
            driverName,
            "[03]换手机|换车|换人",
            mShippingNoteInfoList,
            object : OnResultListener {
              override fun onFailure(code: String, msg: String) {
                if (!isAlive) return
                LoeLogger.e(LOCATION_TAG, "pause-onFailure--$code--$msg")
              }

              override fun onSuccess(shippingNoteInfos: List<ShippingNoteInfo>?) {
                if (!isAlive) return
                LoeLogger.d(LOCATION_TAG, "pause-onSuccess")
              }
            })
        } catch (e: java.lang.Exception) {
          LoeLogger.e(LOCATION_TAG, "pause-exception:" + e)
        }
      } else uploadError(
        mOrderNum,
        "pause",
        mDriverPhone,
        startLocationText + "|" + endLocationText,
        "000000000",
        "地址解析出错"
      )
    }
  }

  /**
   * On failure, 888882 and 888884 both fall back to start(), and auth codes re-authenticate.
   * Success sends next, or stops if a stop is pending.
   */
  fun reStart() {
    mShippingNoteInfo?.apply {
      LoeLogger.d(LOCATION_TAG, "reStart.params=== " + mShippingNoteInfoList.toJsonString())
      if (startCountrySubdivisionCode.isNotBlank() && endCountrySubdivisionCode.isNotBlank()) {
        try {
          LocationOpenApi.restart(applicationContext,
            vehicleNumber,
            driverName,
            "[02]换手机|换车|换人",
            mShippingNoteInfoList,
            object : OnResultListener {
              override fun onFailure(code: String, msg: String) {
                if (!isAlive) return
                LoeLogger.e(LOCATION_TAG, "restart-onFailure-$code--$msg")
                when (code) {
                  "888888" -> {
                    auth()
                  }
                  "888889" -> {
                    auth()
                  }
                  "888882" -> {
                    start()
                  }
                  "888884" -> {
                    start()
                  }
                  else -> uploadError(
                    mOrderNum, "reStart", mDriverPhone,
                    SdkErrorBean(vehicleNumber, driverName, mShippingNoteInfoList).toJsonString(), code, msg
                  )
                }
              }

              override fun onSuccess(shippingNoteInfos: List<ShippingNoteInfo>?) {
                if (!isAlive) return
                LoeLogger.d(LOCATION_TAG, "restart-onSuccess")
                if (mApiType == "stop") stop() else send()
              }
            })
        } catch (e: java.lang.Exception) {
          // Unlike the other methods, an exception here goes to printStackTrace, not the logger.
          e.printStackTrace()
        }
      } else uploadError(
        mOrderNum,
        "reStart",
        mDriverPhone,
        startLocationText + "|" + endLocationText,
        "000000000",
        "地址解析出错"
      )
    }
  }

  /**
   * Success calls stopSelf, which leads to onDestroy and so ends the timer and location updates.
   */
  fun stop() {
    mShippingNoteInfo?.apply {
      LoeLogger.d(LOCATION_TAG, "stop.params=== " + mShippingNoteInfoList.toJsonString())
      if (startCountrySubdivisionCode.isNotBlank() && endCountrySubdivisionCode.isNotBlank()) {
        try {
          LocationOpenApi.stop(applicationContext, vehicleNumber, driverName, "",
            mShippingNoteInfoList, object : OnResultListener {
              override fun onFailure(code: String, msg: String) {
                if (!isAlive) return
                LoeLogger.e(LOCATION_TAG, "LocationOpenApi.stop-onFailure--$code--$msg")
                when (code) {
                  "888888" -> {
                    auth()
                  }
                  "888889" -> {
                    auth()
                  }
                  "888882" -> {
                    start()
                  }
                  "888884" -> {
                    // Code 888884 restarts, and reStart's success then sees mApiType "stop" and
                    // calls stop() again.
                    reStart()
                  }
                  "110000" -> {
                  }
                  "110001" -> {
                  }
                  "999999" -> {
                  }
                  else -> uploadError(
                    mOrderNum, "stop", mDriverPhone,
                    SdkErrorBean(vehicleNumber, driverName, mShippingNoteInfoList).toJsonString(), code, msg
                  )
                }
              }

              override fun onSuccess(shippingNoteInfos: List<ShippingNoteInfo>?) {
                if (!isAlive) return
                LoeLogger.d(LOCATION_TAG, "LocationOpenApi.stop-onSuccess")
                stopSelf()
              }
            })
        } catch (e: java.lang.Exception) {
          LoeLogger.e(LOCATION_TAG, "stop-exception:" + e)
        }
      } else uploadError(
        mOrderNum,
        "stop",
        mDriverPhone,
        startLocationText + "|" + endLocationText,
        "000000000",
        "地址解析出错"
      )
    }
  }

  /**
   * Serialized as the request content that uploadError receives for SDK failures. remark defaults
   * to LOCATION_REMARK.
   */
  class SdkErrorBean(
    var vehicleNumber: String, var driverName: String, var shippingNoteInfos: Array<ShippingNoteInfo?>,
    var remark: String? = LOCATION_REMARK
  )

  /**
   * Built lazily on the first startForeground call and then reused. Tapping it opens the activity
   * that LoeRouter resolves for "main". setPriority(2) is NotificationCompat's maximum priority.
   */
  private val notification by lazy {
    val intent = Intent(applicationContext, LoeRouter.getActivity("main"))
    val pi = PendingIntent.getActivity(
      applicationContext, 111, intent, 0
    )
    NotificationCompat.Builder(this, CHANNEL_ID).setOngoing(true)
      .setOnlyAlertOnce(true)
      .setAutoCancel(false)
      .setContentTitle(getString(R.string.app_name))
      .setContentText("正在运行")
      .setSmallIcon(R.mipmap.logo).setContentIntent(pi).setPriority(2)
      .build()
  }

  /**
   * The listener writes to storage only when errorCode is 0. If construction throws, the client
   * stays null and destroyLocation's calls do nothing.
   */
  private fun startLocation() {
    try {
      mLocationClient = AMapLocationClient(applicationContext)
      mLocationOption = getLocationOption()
      mLocationClient?.setLocationOption(mLocationOption)
      mLocationClient?.setLocationListener(object : AMapLocationListener {
        override fun onLocationChanged(amapLocation: AMapLocation) {
          if (!isAlive) return
          if (amapLocation.errorCode == 0) {
            spLatitude = amapLocation.latitude.toString()
            spLongitude = amapLocation.longitude.toString()
            spAddress = amapLocation.address.toString()
            spBearing = amapLocation.bearing.toString()
            spSpeed = amapLocation.speed.toString()
            spAltitude = amapLocation.altitude.toString()
            LoeLogger.d(
              LOCATION_TAG, "定位：" + amapLocation.latitude.toString() + ", " +
                      amapLocation.longitude.toString() + ", " + amapLocation.address + ", " +
                      amapLocation.speed + ", " + amapLocation.altitude
            )
          }
        }
      })
      mLocationClient?.startLocation()
    } catch (e: Exception) {
      LoeLogger.d(LOCATION_TAG, "startLocation-failed:" + e)
    }
  }

  /**
   * Requests continuous high-accuracy fixes with an address every 5 s and a 15 s HTTP timeout.
   */
  private fun getLocationOption(): AMapLocationClientOption {
    return AMapLocationClientOption().apply {
      locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
      isGpsFirst = false
      httpTimeOut = 1000L * 15
      interval = 1000L * 5
      isNeedAddress = true
      isOnceLocation = false
      isOnceLocationLatest = false
      // setLocationProtocol is a static call on the class, so it affects the library globally, not
      // just this option object.
      AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
      isSensorEnable = false
      isWifiScan = true
      isLocationCacheEnable = true
    }
  }

  /**
   * Stops updates before destroying the client, then drops both references.
   */
  private fun destroyLocation() {
    mLocationClient?.stopLocation()
    mLocationClient?.onDestroy()
    mLocationClient = null
    mLocationOption = null
  }

  /**
   * Returning null means the service can only be started, not bound.
   */
  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  private fun destroyMediaPlayer() {
    mPlayer.stop()
    mPlayer.release()
  }

  /**
   * isAlive is cleared first so late SDK or location callbacks return early during teardown. The
   * timer is stopped last, after the notification, location client and player have been released.
   */
  override fun onDestroy() {
    isAlive = false
    LoeLogger.d(LOCATION_TAG, "onDestroy()")
    notificationManager?.cancel(notificationId)
    stopForeground(true)
    destroyLocation()
    destroyMediaPlayer()
    mTimer?.stop()
    super.onDestroy()
  }

  private fun uploadLocation() {
  }

  /**
   * Only looks up the app's version name. Any exception from the package lookup is swallowed.
   */
  private fun uploadError(
    orderNum: String, method: String, driverPhone: String, requestContent: String, resultCode: String, resultMsg: String
  ) {
    try {
      val version: String = packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: Exception) {
    }
  }

  /**
   * isAlive can be read from outside but only set inside this class; onCreate and onStartCommand
   * set it and onDestroy clears it.
   */
  companion object {
    private const val CHANNEL_ID = "com.ld.technology.station.channel.location"
    /**
     * Used both for startForeground and for cancelling the notification in onDestroy.
     */
    private const val notificationId: Int = 0x1111
    private const val LOCATION_TAG = "locationService"
    var isAlive = false
      private set
    const val LOCATION_REMARK = ""
  }
}
