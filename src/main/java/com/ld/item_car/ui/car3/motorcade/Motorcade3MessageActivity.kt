/*
 * Shows one fleet message, using the "id" intent extra, and lets the user answer it. The content
 * and bottom bar stay hidden until motorcadeMessage succeeds. initData then shows the content and
 * picks the labels from "type". It shows the bottom bar only when "canAction" is true. Both
 * buttons call ok, which sends motorcadeAgree with 0 or 1. On success it shows the reply message,
 * calls updatePage for the fleet page and the join page, and closes this screen.
 */
package com.ld.item_car.ui.car3.motorcade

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
import com.tencent.qcloud.tuicore.api.apiShip
import kotlinx.android.synthetic.main.activity_motorcade3_message.*
import org.json.JSONObject

/**
 * 船队消息详情
 */
@Router("motorcade3Message")
class Motorcade3MessageActivity : BaseActivity() {

    private val id by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motorcade3_message)

        // Hiding both parts first keeps empty placeholders from showing before the data arrives.
        viewContent.visibility = View.GONE
        viewBottom.visibility = View.GONE

        loadData()
    }

    private fun initData(data: JSONObject) {
        viewContent.visibility = View.VISIBLE

        carHeadView.setData(data)

        val messageType = data.gotInt("type")
        // With type 1, the page shows the fleet title and ship count, for example carCount 5 gives
        // "船舶数5". Any other type shows the owner's name, hides the count and labels the button
        // "同意".
        if (messageType == 1) {
            buttonOk.text = "加盟船队"

            textName.text = data.gotString("fleetTitle")

            textCarCount.visibility = View.VISIBLE
            textCarCount.text = "船舶数" + data.gotInt("carCount")
        } else {
            buttonOk.text = "同意"

            textName.text = "船主：" + data.gotString("ownerName")

            textCarCount.visibility = View.GONE
        }

        imageHead.headUrl = data.gotString("profilePhotoUrl")
        textPhone.text = data.gotString("mobilePhone")
        textContent.text = data.gotString("msg")

        // When canAction is false, the refuse and accept buttons cannot be reached at all.
        viewBottom.visibility =
            if (data.gotBoolean("canAction")) View.VISIBLE else View.GONE

        // Refuse sends 0 and accept sends 1 as the type argument of motorcadeAgree.
        buttonRefuse.setDelayClickListener {
            ok(0)
        }
        buttonOk.setDelayClickListener {
            ok(1)
        }
    }

    override fun loadData() {
        apiShip.motorcadeMessage(id).okSuccess(base) {
            initData(it.data)
        }
    }

    private fun ok(type: Int) {
        // Uses the same message id as loadData.
        apiShip.motorcadeAgree(id, type).okSuccess(base) {
            toast(it.msg)
            // Calls updatePage for the fleet page and the join page, then finishes this screen
            // with finish(1000).
            updatePage(Motorcade3Activity::class)
            updatePage(Motorcade3JoinActivity::class)
            finish(1000)
        }
    }
}
