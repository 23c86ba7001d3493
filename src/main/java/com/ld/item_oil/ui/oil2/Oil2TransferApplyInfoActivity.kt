/*
 * Shows the details of one transfer application, fetched by the "id" intent extra. onCreate
 * inflates the layout, wires pull-to-refresh to loadData, then loads once. Each successful
 * response is mapped into an InfoBean and drawn by initData. initData fills a fixed summary list
 * and hands the step data to a tab view. Each tab selection rebuilds a card of operation records
 * from the selected item's infos array.
 */
package com.ld.item_oil.ui.oil2

import android.os.Bundle
import android.widget.TextView
import com.ld.item_oil.R
import com.ld.item_oil.view.TransferApplyTabView
import com.ld.library.bean.FormBean
import com.ld.library.util.okRefreshSuccess
import com.ld.library.view.MinInfoListView
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.create
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toBean
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilStation
import java.math.RoundingMode
import java.text.DecimalFormat
import org.json.JSONObject

@Router("oil2TransferApplyInfo")
class Oil2TransferApplyInfoActivity : BaseActivity() {

    /**
     * Read lazily from the launching intent and passed to the API on every load, including each
     * refresh.
     */
    private val id by intentStringExtra("id")

    /**
     * Target of toBean for the response data; the empty-string defaults are what initData's
     * isEmpty flags test against when a field stays unset.
     */
    class InfoBean {
        var auditResult = 0
        var orgTitle = ""
        var oilCardNo = ""
        var transferType = ""
        var amount = ""
        var auditStatus = ""
        var auditStatusTxt = ""
        var auditResultTxt = ""
        var auditUserID = ""
        var auditTime = ""
        var auditRemark = ""
        var remark = ""
        var insertTime = ""
        var insertUserID = ""
        // Step data handed as-is to the tab view's setData.
        var mStep = Json()
    }

    override fun initView() {
        findViewById<KtRefreshLayout>(R.id.refreshLayout)
            .setOnRefresh {
                loadData()
            }
    }

    /** Two decimals, truncated; the small offset compensates for floating-point error. */
    private fun formatMoney(amount: String?): String {
        // A null or unparsable amount becomes 0.0, so the UI shows "0.00" instead of crashing.
        val value = if (amount != null) {
            try {
                amount.toDouble()
            } catch (e: Exception) {
                0.0
            }
        } else {
            0.0
        }
        // The nudge moves away from zero, matching RoundingMode.DOWN, which truncates toward zero.
        // For example, 0.29 is stored as 0.28999…, becomes 0.2900001 and prints "0.29". -1.005
        // becomes -1.0050001 and prints "-1.00".
        val d = if (value < 0) value - 1e-7 else value + 1e-7
        return DecimalFormat("0.00").apply { roundingMode = RoundingMode.DOWN }.format(d)
    }

    private fun initData(bean: InfoBean) {
        findViewById<TextView>(R.id.textStatus).text = bean.auditResultTxt
        findViewById<TextView>(R.id.textMoney).text = "￥${formatMoney(bean.amount)}"
        findViewById<MinInfoListView>(R.id.infoListView)
            .setData(
                listOf(
                    FormBean("油卡卡号", bean.oilCardNo, bean.oilCardNo.isEmpty()),
                    FormBean(
                        "申请划拨金额",
                        "${formatMoney(bean.amount)}元",
                        bean.amount.isEmpty()
                    ),
                    FormBean("代付企业", bean.orgTitle, bean.orgTitle.isEmpty()),
                    FormBean("备注", bean.auditRemark, bean.auditRemark.isEmpty()),
                    FormBean("申请时间", bean.insertTime, bean.insertTime.isEmpty())
                )
            )
        // Registered before the tab view receives mStep below, so the handler is already in place
        // when the step data arrives.
        findViewById<TransferApplyTabView>(R.id.tabView).setOnSelect {
            // initUI rebuilds layoutContent on each selection, so the previous records card is
            // replaced rather than stacked.
            findViewById<KtLinearLayout>(R.id.layoutContent).initUI {
                ui_LinearLayout {
                    width = -1
                    marginTop = 12
                    bgRes = R.drawable.shape_white_corner5
                    ui_Text {
                        textSize = 17
                        text = "操作记录"
                        marginLeft = 20
                        marginBottom = 7
                        marginTop = 15
                        bold = true
                    }
                    val infos = it.infos
                    // With no infos array, only the "操作记录" title is shown.
                    if (infos != null) {
                        for (i in 0 until infos.length()) {
                            // Throws if an element is not a JSONObject.
                            val info = infos.get(i) as JSONObject
                            ui_CustomView {
                                width = -1
                                marginH = 5
                                marginBottom = 8
                                loadView {
                                    // Each record gets its own list. Only the remark row carries
                                    // an emptiness flag; the other three use the two-argument
                                    // FormBean.
                                    MinInfoListView(root).apply {
                                        setData(
                                            listOf(
                                                FormBean("操作人", info.gotString("handleUser")),
                                                FormBean("操作时间", info.gotString("handleTime")),
                                                FormBean("操作状态", info.gotString("handleStatus")),
                                                FormBean(
                                                    "备注",
                                                    info.gotString("handleRemark"),
                                                    info.gotString("handleRemark").isEmpty()
                                                )
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        findViewById<TransferApplyTabView>(R.id.tabView).setData(bean.mStep)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because every findViewById depends on it.
        setContentView(R.layout.activity_oil_transfer_apply_info)
        initView()
        loadData()
    }

    override fun loadData() {
        // Runs once from onCreate and again on each pull-to-refresh. The refresh layout is passed
        // along with the request.
        apiOilStation.transfer2ApplyInfo(id)
            .okRefreshSuccess(base, findViewById<KtRefreshLayout>(R.id.refreshLayout)) {
                // A fresh InfoBean is created per response, so no values carry over from an
                // earlier load.
                initData(it.data.toBean(InfoBean::class.java.create() as InfoBean))
            }
    }
}
