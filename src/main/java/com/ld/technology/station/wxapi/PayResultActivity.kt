/*
 * Shows the result of a payment. On creation it closes the payment page, posts PAY_COMPLETE on the
 * message bus, builds the layout, and then asks the server for the post-payment answer using the
 * "type" and "data" intent extras. Both request callbacks hide the loading indicator, show the
 * content block and pass one JSON object to initData. That object's "success" flag switches the
 * image, title colour and text, message line and button between a success look and a failure look.
 * Both buttons only finish the page.
 */
package com.ld.technology.station.wxapi

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.ld.technology.station.R
import com.lorsator.http.NetBean
import com.lorsator.http.callback.HttpCallBack
import com.lorsator.http.callback.HttpStringCallBack
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtButton
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.ui_TitleView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Button
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_ScrollView
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentIntExtra
import com.lorsator.mvp.ext_app.intentJsonExtra
import com.lorsator.mvp.util.closePage
import com.lorsator.mvp.util.postBusMsg
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiMain
import org.json.JSONObject

@Router("payResult")
class PayResultActivity : BaseActivity() {

    /**
     * Both extras are read from the launching intent through delegates, and both are passed
     * unchanged to payAfter in loadData.
     */
    private val type by intentIntExtra("type")
    private val data by intentJsonExtra("data")

    /**
     * These lazy lookups go by the string ids assigned in initView, so they only work after
     * setContentView has run. That is why onCreate calls initView before loadData.
     */
    private val viewContent by lazy { findView("viewContent") as View }
    private val imageStatus by lazy { findView("imageStatus") as KtImageView }
    private val textStatus by lazy { findView("textStatus") as KtTextView }
    private val textMessage by lazy { findView("textMessage") as KtTextView }
    private val buttonOk by lazy { findView("buttonOk") as KtButton }
    private val buttonError by lazy { findView("buttonError") as KtButton }

    /**
     * These hex literals are too large for Int, so Kotlin types them as Long. toInt() keeps the
     * low 32 bits, which gives an opaque ARGB colour int.
     */
    val colorOk = 0xff36af76.toInt()
    val colorError = 0xffff8a40.toInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The payment page is closed and PAY_COMPLETE is posted before the server is asked, so
        // both happen whatever the server later reports.
        closePage(PayActivity::class)
        postBusMsg("PAY_COMPLETE")
        initView()
        loadData()
    }

    override fun loadData() {
        // Each callback below calls cancelLoading, so any answer that reaches a callback ends the
        // loading state.
        showLoading()
        apiMain.payAfter(type, data)
            .error(object : HttpStringCallBack() {
                override fun logic(data: String) {
                    cancelLoading()
                    viewContent.visibility = View.VISIBLE
                    // A request error builds a fresh object holding only success false, so
                    // initData always takes the failure branch in this case.
                    initData(Json("success", false))
                }
            })
            .ok(object : HttpCallBack() {
                override fun result(bean: NetBean) {
                    cancelLoading()
                    viewContent.visibility = View.VISIBLE
                    // The server payload gets the answer's own success flag added in place, so the
                    // same object both carries the data and picks the branch.
                    bean.data.put("success", bean.success)
                    initData(bean.data)
                }
            })
    }

    private fun initData(json: JSONObject) {
        // Every other change to the views in this method depends on this one flag.
        val success = json.gotBoolean("success")
        val message = json.gotString("")
        val type = json.gotString("")
        val money = json.gotString("money")
        if (success) {
            imageStatus.setImageResource(R.mipmap.icon_oil_pay_ok)
            textStatus.setTextColor(colorOk)
            textStatus.text = "支付成功"
            textMessage.visibility = View.GONE
            // For example, type "A" with money "50.00" gives "A￥50.00". The line above hides this
            // view on success, so the text is set but not shown.
            textMessage.text = "${type}￥$money"
            buttonOk.visibility = View.VISIBLE
            buttonError.visibility = View.GONE
        } else {
            imageStatus.setImageResource(R.mipmap.icon_pay_error)
            textStatus.setTextColor(colorError)
            textStatus.text = "支付失败"
            // The message view is hidden when the message is empty, so a failure without a message
            // leaves no blank line under the title.
            textMessage.visibility = if (message.isNotEmpty()) View.VISIBLE else View.GONE
            textMessage.text = message
            // Exactly one of the two buttons is visible after either branch runs.
            buttonOk.visibility = View.GONE
            buttonError.visibility = View.VISIBLE
        }
    }

    override fun initView() {
        setContentView(ui_LinearLayout {
            // A value of -1 corresponds to Android's MATCH_PARENT, so the root fills the screen
            // height and the scroll view below fills the rest.
            height = -1
            bg = KtColor.white
            ui_TitleView("titleView") {
                color = KtColor.white
                bg = KtColor.main
                statusFull = true
                statusLight = true
                titleText = "支付结果"
            }
            ui_ScrollView {
                width = -1
                height = -1
                // The id strings given here are the keys that the lazy findView fields look up.
                ui_LinearLayout("viewContent") {
                    width = -1
                    paddingH = 15
                    gravity = Gravity.CENTER_HORIZONTAL
                    ui_Image("imageStatus") {
                        width = 104
                        height = 104
                        marginTop = 60
                        // initData overwrites the image, the title text and colour, and the
                        // message once the request answers.
                        srcRes = R.mipmap.icon_pay_ok
                    }
                    ui_Text("textStatus") {
                        marginTop = 45
                        textSize = 22
                        bold = true
                        textColor = colorOk
                        text = "支付成功"
                    }
                    ui_Text("textMessage") {
                        marginTop = 10
                        textSize = 15
                        textColor = KtColor.grayDeep
                        text = "微信支付￥50.00"
                    }
                    ui_Button("buttonOk") {
                        width = 180
                        height = 44
                        textSize = 15
                        marginTop = 48
                        marginBottom = 50
                        textColor = colorOk
                        text = "确认"
                        bg = ui_Shape {
                            color = KtColor.white
                            strokeColor = colorOk
                            corner = 5
                        }
                        // Both buttons only close this page and pass no result back.
                        onClick {
                            finish()
                        }
                    }
                    ui_Button("buttonError") {
                        width = 180
                        height = 44
                        textSize = 15
                        marginTop = 48
                        marginBottom = 50
                        textColor = colorError
                        text = "返回"
                        bg = ui_Shape {
                            color = KtColor.white
                            strokeColor = colorError
                            corner = 5
                        }
                        onClick {
                            finish()
                        }
                    }
                }
            }

        }?.createView(this))
    }

}
