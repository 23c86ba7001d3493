/*
 * Wraps a freight-platform location SDK and the app's LocationService. locationAuth passes the
 * fixed app credentials and environment to LocationOpenApi.auth and forwards either the error code
 * and message or the returned shipping-note list. startLocationServiceByPermission first asks to
 * ignore battery optimizations, then requests location permissions, then checks that notifications
 * are enabled, and only then calls startLocationService. That builds an Intent carrying an
 * optional MyShippingNoteInfo under EXTRA_SHIPPINGNOTEINFO and starts the service;
 * stopLocationService stops it.
 */
package com.tencent.qcloud.tuicore.manager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.util.PermissionUtil
import com.lorsator.mvp.util.SystemUtil
import com.lorsator.mvp.util.UIDialog

const val LOCATION_ENVIRONMENT = "release" //环境配置
const val LOCATION_APP_ID = "YOUR_APP_ID" //向货运物流信息互联网平台申请的appid
const val LOCATION_APP_SECURITY = "YOUR_APP_SECURITY" //申请到的安全码
const val LOCATION_ENTERPRISE_SENDER_CODE = "YOUR_ENTERPRISE_SENDER_CODE" // 企业发货人码

/**
 *  service跟activity 通信
 */
const val EXTRA_SHIPPINGNOTEINFO = "shippingNoteInfo"

const val CODE_110000 = "110000"
const val CODE_110001 = "110001"
const val CODE_888888 = "888888"
const val CODE_888882 = "888882"
const val CODE_888884 = "888884"
const val CODE_888889 = "888889"
const val CODE_999999 = "999999"
const val CODE_100026 = "100026"
const val CODE_100013 = "100013"

//==== start service
const val LOCATION_API_AUTH = "auth" //授权
const val LOCATION_API_START = "start" //启动
const val LOCATION_API_PAUSE = "pause" //暂停
const val LOCATION_API_STOP = "stop" //停止(销毁)
const val LOCATION_API_RESTART = "reStart" //开始并恢复
const val LOCATION_API_SEND = "send" //发送位置
const val LOCATION_API_FAILED = "failed" //失败


/**
 * 货运物流信息互联网平台授权
 */
fun Context.locationAuth(
    onFailed: (code: String, msg: String) -> Unit,
    onSuccess: (list: MutableList<ShippingNoteInfo>) -> Unit
) {
    // The receiver Context is handed to the SDK, so it can be any Context.
    LocationOpenApi.auth(
        this,
        LOCATION_APP_ID,
        LOCATION_APP_SECURITY,
        LOCATION_ENTERPRISE_SENDER_CODE,
        LOCATION_ENVIRONMENT,
        object : OnResultListener {
            override fun onFailure(errorCode: String, errorMsg: String) {
                LoeLogger.e("LocationOpenApi.auth-onfailed--$errorCode--$errorMsg")
                onFailed(errorCode, errorMsg)
            }

            // If the SDK reports success with a null list, neither callback is invoked, so the
            // caller gets no answer at all.
            override fun onSuccess(shippingNoteInfos: MutableList<ShippingNoteInfo>?) {
                LoeLogger.d("LocationOpenApi.auth-onSuccess")
                shippingNoteInfos?.let { onSuccess(it) }
            }
        })
}

fun Activity.startLocationServiceByPermission(
    shippingNoteInfo: MyShippingNoteInfo? = null,
    onResult: ((isOk: Boolean) -> Unit)? = null
) {
    //开启后台定位
    PermissionUtil.ignoreBatteryOptimizations(this)
    // The first lambda reports false when permission is not granted; the second runs once it is.
    PermissionUtil.requestForceTip(
        this,
        listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY,
        ),
        "位置/定位",
        "为方便获取您的具体位置，请允许我们访问位置信息权限。",
        { onResult?.invoke(false) },
        {
            // The service is started only when notifications are enabled; otherwise the user is
            // sent to settings and must trigger this again on return.
            if (SystemUtil.isNotificationEnabled(this)) {
                startLocationService(shippingNoteInfo)
                onResult?.invoke(true)
            } else {
                UIDialog(this)
                    .msg("缺少通知权限，是否前往设置？")
                    .show {
                        it.dismiss()
                        SystemUtil.toSetNotification(this)
                    }
                // False is reported at once, before the user acts on the dialog.
                onResult?.invoke(false)
            }
        }
    )
}

/**
 * 开始/恢复定位
 */
fun Context.startLocationService(shippingNoteInfo: MyShippingNoteInfo? = null) {
    val intent = Intent(applicationContext, LocationService::class.java)
    // A null shippingNoteInfo still adds the extra, with a null value.
    intent.putExtra(EXTRA_SHIPPINGNOTEINFO, shippingNoteInfo)
    // From API 26 a foreground start is required, and the service must then call startForeground
    // promptly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(intent)
    } else {
        startService(intent)
    }
}

/**
 * 停止定位
 */
fun Context.stopLocationService(){
    val intent = Intent(applicationContext, LocationService::class.java)
    // stopService stops the service however many times it was started.
    stopService(intent)
}
