/*
 * Sends a payment by its "type" field and hands a result status string to ok. Type 5 goes to
 * WeChat Pay and 6 goes to Alipay; any other type does nothing.
 */
@file:JvmName("WXPayEntryActivityKt")

package com.ld.technology.station.wxapi

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.PayTask
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.ext_app.openIntent
import kotlin.concurrent.thread
import org.json.JSONObject

fun Context.pay(data: JSONObject, ok: (String) -> Unit) {
    when (data.gotInt("type")) {
        //微信支付
        5 -> {
            wxPay(data, ok)
        }
        //支付宝支付
        6 -> {
            aliPay(data.gotString("orderInfo"), ok)
        }
    }
}

fun Context.wxPay(data: JSONObject, ok: (String) -> Unit) {
    openIntent(WXPayEntryActivity::class)
        .putExtra("data", data.toString())
        .onResultOk {
            // Reads the extra that WXPayEntryActivity.payResult sets.
            ok(it.getString("resultStatus"))
        }
        .start()
}

fun Context.aliPay(orderInfo: String, ok: (String) -> Unit) {
    // A non-Activity context starts no payment and never calls ok. runOnUiThread needs an
    // Activity.
    if (this is Activity) {
        thread {
            val result = PayTask(this).payV2(orderInfo, true)
            val resultStatus = result["resultStatus"]
            runOnUiThread {
                ok(resultStatus.toString())
            }
        }
    }
}
