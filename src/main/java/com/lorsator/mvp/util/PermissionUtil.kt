package com.lorsator.mvp.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.lorsator.camera.PermissionUtil as Permissions

/**
 * Runtime permissions of the pages, asked through the camera package's PermissionUtil (tip dialog first where the
 * brand wants one; a refusal leads to the app's settings).
 */
object PermissionUtil {
    val LOCATION: List<String> = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    fun requestLocation(activity: Activity, ok: () -> Unit) =
        requestForceTip(activity, LOCATION, "位置", "为方便获取您的具体位置，请允许我们访问位置信息权限。", {}, ok)

    fun requestFilePermission(activity: Activity, ok: () -> Unit) =
        requestForceTip(activity, Permissions.STORAGE, "存储", "", {}, ok)

    fun requestStorage(activity: FragmentActivity, ok: () -> Unit) = requestFilePermission(activity, ok)

    fun isPermissionOk(context: Context, permission: List<String>): Boolean = Permissions.isPermissionOk(context, permission)

    /** Asks for permission (after the tip); onOk once all are granted, onError when the user gives up. */
    fun requestForceTip(activity: Activity, permission: List<String>, name: String, tip: String, onError: () -> Unit, onOk: () -> Unit) {
        Permissions.requestTip(activity, tip, permission, object : Permissions.OnPermissionCallback {
            override fun onOk() = onOk()
            override fun onError() = onError()
        })
    }

    /** Asks the system to let the app run in the background without battery optimisation. */
    @SuppressLint("BatteryLife")
    fun ignoreBatteryOptimizations(activity: Activity) {
        val power = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (power.isIgnoringBatteryOptimizations(activity.packageName)) return
        try {
            activity.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.packageName)))
        } catch (e: Exception) {
            Log.e("AndroidRuntime", "ignoreBatteryOptimizations: $e")
        }
    }
}
