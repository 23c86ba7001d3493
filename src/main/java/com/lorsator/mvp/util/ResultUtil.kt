/*
 * Runs a page for its result through CameraResultUtil and wraps the result code and Intent in a
 * ResultBean, whose getters fall back to defaults.
 */
package com.lorsator.mvp.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.lorsator.camera.CameraResultUtil
import java.io.Serializable

/**
 * Starts a page for its result (through the headless fragment of CameraResultUtil) and hands the result on as a
 * ResultBean.
 */
object ResultUtil {

    fun startResult(activity: Activity, intent: Intent, cb: (ResultBean) -> Unit) {
        // The activity must be a FragmentActivity, otherwise the cast throws.
        CameraResultUtil.startResult(activity as FragmentActivity, intent) { resultCode, data -> cb(ResultBean(resultCode, data)) }
    }

    class ResultBean(val resultCode: Int, val data: Intent?) {
        val uri: Uri? get() = data?.data

        fun isOk() = resultCode == Activity.RESULT_OK

        /**
         * Returns def both when no Intent came back and when the key is missing.
         */
        fun getString(key: String, def: String = ""): String = data?.getStringExtra(key) ?: def

        fun getDouble(key: String, def: Double = 0.0): Double = data?.getDoubleExtra(key, def) ?: def

        /**
         * Returns null when there is no data or the key is missing.
         */
        fun getSerializable(key: String): Serializable? = data?.getSerializableExtra(key)
    }
}

fun FragmentActivity.startResult(intent: Intent, cb: (ResultUtil.ResultBean) -> Unit) = ResultUtil.startResult(this, intent, cb)
