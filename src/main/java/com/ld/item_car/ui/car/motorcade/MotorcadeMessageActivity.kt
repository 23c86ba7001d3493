/*
 * Shows one motorcade message, opened by id or through the "motorcadeMessage" route. Content and
 * action bar stay hidden until motorcadeMessage returns, then initData fills them. A "type" of 1
 * shows a fleet with its car count, and any other type shows an owner. The refuse and accept
 * buttons send motorcadeAgree with 0 or 1. On success it refreshes MotorcadeActivity and
 * MotorcadeJoinActivity, then finishes.
 */
package com.ld.item_car.ui.car.motorcade

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import com.ld.item_car.R
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import kotlinx.android.synthetic.main.activity_motorcade_message.*

import org.json.JSONObject

@Router("motorcadeMessage")
class MotorcadeMessageActivity : BaseActivity() {

    private val id by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motorcade_message)
        // Both areas start hidden so no half-filled page shows. viewBottom may stay hidden after
        // loading when "canAction" is false.
        viewContent.visibility = View.GONE
        viewBottom.visibility = View.GONE
        loadData()
    }

    @SuppressLint("SetTextI18n")
    private fun initData(data: JSONObject) {
        viewContent.visibility = View.VISIBLE
        carHeadView.setData(data)
        // Example: a type of 1 with carCount 3 sets the button to "加盟车队" and the count text to
        // "车辆数3". A type of 2 shows the owner line and hides the count.
        if (data.gotInt("type") == 1) {
            buttonOk.text = "加盟车队"
            textName.text = data.gotString("fleetTitle")
            textCarCount.visibility = View.VISIBLE
            textCarCount.text = "车辆数" + data.gotInt("carCount")
        } else {
            buttonOk.text = "同意"
            textName.text = "车主：" + data.gotString("ownerName")
            textCarCount.visibility = View.GONE
        }
        imageHead.headUrl = data.gotString("profilePhotoUrl")
        textPhone.text = data.gotString("mobilePhone")
        textContent.text = data.gotString("msg")
        // A false "canAction" hides both buttons, so the user cannot answer a message that allows
        // no action.
        viewBottom.visibility = if (!data.gotBoolean("canAction")) View.GONE else View.VISIBLE
        buttonRefuse.setDelayClickListener { ok(0) }
        buttonOk.setDelayClickListener { ok(1) }
    }

    override fun loadData() {
        apiCar.motorcadeMessage(id).okSuccess(getBase()) {
            initData(it.data)
        }
    }

    private fun ok(type: Int) {
        // The same id is sent back with the user's choice, so both buttons answer this one
        // message.
        apiCar.motorcadeAgree(id, type).okSuccess(getBase()) {
            toast(it.msg)
            // Both other screens are asked to reload so their lists reflect the decision just
            // sent.
            MotorcadeActivity::class.updatePage()
            MotorcadeJoinActivity::class.updatePage()
            finish(1000)
        }
    }

}
