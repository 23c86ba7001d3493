/*
 * Starts a WeChat Pay request from the JSON payload in the launching intent, then turns the SDK's
 * reply into a result status for the caller. onCreate reads the app id, creates and registers the
 * API, and hands the current intent to the SDK. It then sends the PayReq built by wxPay.
 * onNewIntent passes later intents to the same api so that onResp can run. onResp maps the pay
 * error code to a status string, sets it as the activity result and finishes.
 */
package com.ld.technology.station.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentJsonExtra
import com.lorsator.mvp.ext_app.setStatusAlpha
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    /**
     * Parsed through the intentJsonExtra delegate from the "data" extra; it must hold appId and
     * every signed field that wxPay reads.
     */
    private val data: JSONObject by intentJsonExtra("data")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusAlpha()
        val appId = data.gotString("appId")
        api = WXAPIFactory.createWXAPI(this, appId)
        api.registerApp(appId)
        api.handleIntent(intent, this)
        wxPay()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // api is already set by onCreate at this point, so the new intent reaches onResp through
        // the same handler.
        api.handleIntent(intent, this)
    }

    override fun onResp(baseResp: BaseResp) {
        baseResp as PayResp
        if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // For example, errCode -2 gives "6001". Any code other than 0, -1 or -2 sets no
            // result, but the activity still finishes.
            when (baseResp.errCode) {
                0 -> {
                    payResult("9000")
                }
                -1 -> {
                    payResult("1100")
                }
                -2 -> {
                    payResult("6001")
                }
            }
            finish()
        }
    }

    override fun onReq(baseReq: BaseReq) = Unit

    private fun wxPay() {
        val req = PayReq()
        req.appId = data.gotString("appId")
        req.partnerId = data.gotString("partnerId")
        req.prepayId = data.gotString("prepayId")
        req.nonceStr = data.gotString("nonceStr")
        req.timeStamp = data.gotString("timeStamp")
        req.packageValue = data.gotString("packageValue")
        req.sign = data.gotString("sign")
        api.sendReq(req)
    }

    private fun payResult(resultStatus: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra("resultStatus", resultStatus))
    }

}
