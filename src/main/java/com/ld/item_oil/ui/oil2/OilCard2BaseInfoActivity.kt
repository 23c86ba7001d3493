/*
 * Shows a read-only summary of one second-type oil card, fetched by the id passed in the launching
 * intent. onCreate sets the layout, then calls initView and loadData. loadData asks apiOilStation
 * for the card's base info. Its success callback hands the returned JSON to initData, which copies
 * each field into a fixed form row and fills the plate view. Nothing is cached, so each launch
 * makes a fresh request.
 */
package com.ld.item_oil.ui.oil2

import android.os.Bundle
import com.ld.item_oil.R
import com.ld.library.util.okSuccess
import com.ld.library.view.PlateView
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilStation
import org.json.JSONObject

@Router("oilCard2BaseInfo")
class OilCard2BaseInfoActivity : BaseActivity() {
    /**
     * Card id read from the "id" intent extra; OilCard2InfoActivity supplies it when its form5 row
     * is clicked.
     */
    private val id by intentStringExtra("id")

    /**
     * The layout must be set before initView and loadData, because both lead to findViewById calls
     * on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_card2_base_info)
        initView()
        loadData()
    }

    /**
     * Maps response keys one-to-one onto rows form1 to form11, and plate number plus colour code
     * onto the plate view; form6 is not used here.
     */
    private fun initData(data: JSONObject) {
        findViewById<KtFormSelectView>(R.id.form1).text = data.gotString("cardNo")
        findViewById<KtFormSelectView>(R.id.form2).text = data.gotString("bind")
        findViewById<KtFormSelectView>(R.id.form3).text = data.gotString("cardholder")
        findViewById<KtFormSelectView>(R.id.form4).text = data.gotString("cardTypeTxt")
        // The refuel limit is read as an int and shown with the unit suffix appended.
        findViewById<KtFormSelectView>(R.id.form5).text = data.gotInt("limiTrefuelCount").toString() + "次"
        findViewById<PlateView>(R.id.plateView)
            .setPlate(data.gotString("plateNo"), data.gotInt("plateColor"))
        findViewById<KtFormSelectView>(R.id.form7).text =
            data.gotString("limitProviceName")
        findViewById<KtFormSelectView>(R.id.form8).text =
            data.gotString("cardPlace")
        findViewById<KtFormSelectView>(R.id.form9).text = data.gotString("insertUser")
        findViewById<KtFormSelectView>(R.id.form10).text = data.gotString("insertTime")
        findViewById<KtFormSelectView>(R.id.form11).text = data.gotString("remark")
    }

    /**
     * The result is applied only in the okSuccess callback; base is passed through to it.
     */
    override fun loadData() {
        apiOilStation.oilCard2BaseInfo(id).okSuccess(base) {
            initData(it.data)
        }
    }

    override fun initView() {

    }
}
