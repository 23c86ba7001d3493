/*
 * Shows one fleet's details. loadData requests motorcadeInfo for the intent's id, and the success
 * block passes the response data to initData. initData copies the title, creation date, leader
 * photo, leader name, phone and car counts into the views and attaches the phone button's click
 * handler.
 */
package com.ld.item_car.ui.car.motorcade

import android.os.Bundle
import android.widget.TextView
import com.ld.item_car.R
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.SystemUtil
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import org.json.JSONObject

/**
 * 车队信息
 */
@Router("motorcadeInfo")
class MotorcadeInfoActivity : BaseActivity() {

    private val id: String by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motorcade_info)
        loadData()
    }

    /**
     * Each view is filled from a single key of the JSON object; because the phone button's
     * listener is set here, the button responds only after a successful load.
     */
    private fun initData(data: JSONObject) {
        findViewById<TextView>(R.id.textMotorcadeName).text = data.gotString("title")
        findViewById<TextView>(R.id.textDate).text = "车队创建于：" + data.gotString("createDate")
        findViewById<KtImageView>(R.id.imageHead).headUrl = data.gotString("profilePhotoUrl")
        findViewById<TextView>(R.id.textName).text = "车队长：" + data.gotString("leaderName")
        findViewById<TextView>(R.id.textPhone).text = data.gotString("mobilePhone")

        findViewById<KtTextView>(R.id.textAllAmount).text = data.gotString("carCount")
        findViewById<KtTextView>(R.id.textMineAmount).text = data.gotString("myCarCount")
        findViewById<KtImageView>(R.id.buttonPhone).setDelayClickListener {
            // The number dialled is read back from textPhone and trimmed, so a blank phone value
            // makes the tap do nothing.
            if (findViewById<TextView>(R.id.textPhone).text.trim().isNotEmpty()) {
                SystemUtil.callPhone(getBase().getRoot(), findViewById<TextView>(R.id.textPhone).text.trim().toString())
            }
        }
    }

    override fun loadData() {
        apiCar.motorcadeInfo(id)
            .okSuccess(getBase()) {
                initData(it.data)
            }
    }

}
