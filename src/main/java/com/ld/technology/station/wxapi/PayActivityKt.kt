/*
 * Starts PayActivity from a context, passing a payment type and a JSON payload as intent extras.
 */
@file:JvmName("PayActivityKt")

package com.ld.technology.station.wxapi

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent
import org.json.JSONObject

fun Context?.pay(type: Int,data: JSONObject){
    // The JSON object travels as its string form under the "data" key.
    openIntent(this, PayActivity::class)
        .putExtra("type",type)
        .putExtra("data",data.toString())
        .start()
}
