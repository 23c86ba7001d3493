/*
 * Shows the details of one oil-card transfer. The id from the launching intent is sent to
 * transfer2Info, the returned data is parsed into Info, and initData fills a title, an amount line
 * and a labelled list of fields. onCreate sets the layout before calling loadData, so the views
 * that initData looks up already exist when the success callback runs. Nothing is filled in until
 * that call succeeds.
 */
package com.ld.item_oil.ui.oil2

import android.os.Bundle
import android.widget.TextView

import com.ld.item_oil.R
import com.ld.library.bean.FormBean
import com.ld.library.util.okSuccess
import com.ld.library.view.MinInfoListView
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilStation

import java.math.RoundingMode
import java.text.DecimalFormat

@Router("oil2TransferInfo")
class Oil2TransferInfoActivity : BaseActivity() {
    /**
     * Read from the launching intent's "id" extra and passed unchanged to transfer2Info.
     */
    private val id by intentStringExtra("id")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_transfer_info)
        initView()
        loadData()
    }

    private fun initData(bean: Info) {
        findViewById<TextView>(R.id.textName).apply {
            text = bean.transferType
        }
        findViewById<TextView>(R.id.textMoney).apply {
            val m = try {
                bean.amount.toDouble()
            } catch (e: Exception) {
                0.0
            }.let {
                // small offset so rounding down is not thrown off by floating point error
                if (it < 0) it - 0.0000001 else it + 0.0000001
            }
            // RoundingMode.DOWN cuts toward zero. With the offset, 12.345 becomes 12.3450001 and
            // shows as 12.34, and -3.456 becomes -3.4560001 and shows as -3.45.
            val format = DecimalFormat("0.00").apply {
                roundingMode = RoundingMode.DOWN
            }
            text = "￥" + format.format(m)
        }
        // Each row gets a label, its value and a flag that is true when the raw string is empty.
        // The amount flag tests the raw string, so a non-empty amount that cannot be parsed still
        // counts as present and shows 0.00.
        findViewById<MinInfoListView>(R.id.infoListView)
            .setData(listOf(
                FormBean("油卡卡号", bean.cardNo, bean.cardNo.isEmpty()),
                FormBean("划拨状态", bean.statusTxt, bean.statusTxt.isEmpty()),
                FormBean("划拨金额", try {
                    bean.amount.toDouble()
                } catch (e: Exception) {
                    0.0
                }.let {
                    if (it < 0) it - 0.0000001 else it + 0.0000001
                }.let {
                    val format = DecimalFormat("0.00").apply {
                        roundingMode = RoundingMode.DOWN
                    }
                    format.format(it)
                }, bean.amount.isEmpty()),
                FormBean("批次号", bean.transferBatch, bean.transferBatch.isEmpty()),
                FormBean("生成时间", bean.insertTime, bean.insertTime.isEmpty()),
                FormBean("处理时间", bean.handleTime, bean.handleTime.isEmpty()),
                FormBean("流水号", bean.customFlowNo, bean.customFlowNo.isEmpty()),
                FormBean("备注", bean.remark, bean.remark.isEmpty()),
            ))
    }

    override fun initView() {

    }

    override fun loadData() {
        // initData runs only from the success callback, with the response's data converted to
        // Info.
        apiOilStation.transfer2Info(id).okSuccess(base) {
            initData(it.data.toBean<Info>())
        }
    }

    /**
     * Every string field starts empty, so a field that is never assigned reads as empty and gets
     * its isEmpty flag set in initData.
     */
    class Info {
        var status = 0
        var transferBatch: String = "" //划拨批次号
        var cardNo: String = ""   //油卡号
        var customFlowNo: String = "" //你们自己的流水号
        var transferType: String = "" //划拨类型
        var amount: String = ""         //划拨金额
        var statusTxt: String = ""          //划拨状态
        var handleTime: String = ""       //处理时间
        var remark: String = ""           //备注信息
        var plateNo: String = ""          //车牌号码
        var imo: String = ""              //设备号
        var insertTime: String = ""        //插入时间

    }
}
