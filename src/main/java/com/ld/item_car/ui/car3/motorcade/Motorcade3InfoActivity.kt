/*
 * Shows the details of one fleet, using the "id" intent extra. onCreate sets the layout, fills the
 * fixed labels in initView, then calls loadData. loadData sends motorcadeInfo and, on success,
 * passes the response's data object to initData. initData writes the name, date, leader, phone and
 * ship counts into the views, and wires the call button to the phone number it has just shown.
 */
package com.ld.item_car.ui.car3.motorcade

import android.os.Bundle
import android.widget.TextView
import com.ld.item_car.R
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.SystemUtil
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiShip
import kotlinx.android.synthetic.main.activity_motorcade_info.*
import org.json.JSONObject

/**
 * 船队信息
 */
@Router("motorcade3Info")
class Motorcade3InfoActivity : BaseActivity() {

    /**
     * Fleet id from the launching intent's "id" extra; it is the only argument sent to
     * motorcadeInfo.
     */
    private val id by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motorcade_info)
        // The layout must be set before any synthetic view reference such as titleView is touched.
        titleView.textTitleView.text = "船队详情"
        // Only fixed labels are set here, so the page shows its headings while the request is
        // still running.
        initView()
        loadData()
    }

    override fun initView() {
        viewTitle.text = "船队统计"
        textTitle1.text = "船队总船舶"
        textTitle2.text = "我的加盟船舶"
    }

    /**
     * Runs only from loadData's success callback, with the response's data object.
     */
    private fun initData(data: JSONObject) {
        textMotorcadeName.text = data.gotString("title")
        textDate.text = "船队创建于：${data.gotString("createDate")}"

        imageHead.headUrl = data.gotString("profilePhotoUrl")
        textName.text = "船队长：${data.gotString("leaderName")}"

        textPhone.text = data.gotString("mobilePhone")
        textAllAmount.text = data.gotString("carCount")
        textMineAmount.text = data.gotString("myCarCount")

        // The button reads back the number already shown in textPhone rather than the JSON, so it
        // dials exactly what the user sees.
        buttonPhone.setDelayClickListener {
            val phone = (textPhone as? TextView)?.text?.trim()?.toString() ?: ""
            // An empty or whitespace-only number is ignored, so callPhone is never called with "".
            if (phone.isNotEmpty()) {
                SystemUtil.callPhone(base.root, textPhone.text.trim().toString())
            }
        }
    }

    override fun loadData() {
        // The callback receives the whole response; only its data field is used to fill the page.
        apiShip.motorcadeInfo(id).okSuccess(base) {
            initData(it.data)
        }
    }
}
