/*
 * Shows a driver-binding request, identified by the "id" intent extra, and lets the user refuse or
 * agree to it. onCreate sets up the views and button handlers, then loadData fetches the request
 * with apiCar.driverBindInfo, and initData fills the title, content, company image, signs and
 * labels. Each button writes the shared type and remark fields before calling confirm, which sends
 * all three values to driverBindConfirm. A 411 response offers a jump to identity verification,
 * and any other response shows its message and closes the screen.
 */
package com.ld.technology.station.ui.item6_mine.driver

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.ok
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.ld.technology.station.ui.item6_mine.verify.IdentityVerifyActivity
import com.ld.technology.station.ui.pub.ReasonDialog
import com.ld.technology.station.view.SignsView
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_java.c
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import org.json.JSONObject

@Router("carDriverBind")
class CarDriverBindActivity : BaseActivity() {

    /**
     * The same id is used both to load the request and to confirm it.
     */
    private val id: String by intentStringExtra("id")

    // 0 = refuse (with remark), 1 = agree
    var type = -1
    /**
     * Only the refuse path assigns remark. The agree path sends whatever remark already holds,
     * which is empty unless a refusal has run before.
     */
    var remark = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_driver_bind)

        initView()
        initEvent()
        loadData()
    }

    override fun initEvent() {
        findViewById<Button>(R.id.buttonRefuse).setOnClickListener {
            // The dialog callback receives the entered reason as it. Both fields are set before
            // confirm because confirm reads them rather than taking arguments.
            ReasonDialog(this, "拒绝") {
                type = 0
                remark = it
                confirm()
            }.show()
        }
        findViewById<Button>(R.id.buttonAgree).setDelayClickListener {
            type = 1
            confirm()
        }
    }

    private fun initData(data: JSONObject) {
        val companyName = data.gotString("companyName")

        findViewById<TextView>(R.id.textSubTitle).text = data.gotString("title")
        // Every occurrence of the company name in content is replaced with
        // companyName.c("#ff8400"). The whole string is then parsed as legacy-mode HTML, so any
        // markup in it is rendered rather than shown as text.
        findViewById<TextView>(R.id.textContent).text = HtmlCompat.fromHtml(
            data.gotString("content").replace(
                companyName,
                companyName.c("#ff8400")
            ), HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        findViewById<TextView>(R.id.textName).text = companyName
        // A settlementType of 1 picks img_settled_type1. Every other value, such as 2 or 0, picks
        // img_settled_type2.
        if (data.gotInt("settlementType") == 1) {
            findViewById<KtImageView>(R.id.imageHead).setImageResource(R.mipmap.img_settled_type1)
        } else {
            findViewById<KtImageView>(R.id.imageHead).setImageResource(R.mipmap.img_settled_type2)
        }
        findViewById<SignsView>(R.id.signsView).setData(
            data.gotInt("settlementType"),
            data.gotString("companyType")
        )

        findViewById<KtTextView>(R.id.labelCompanyCode).labelText =
            data.gotString("creditCode")
        findViewById<KtTextView>(R.id.labelLegal).labelText =
            data.gotString("legalRepresentativeName")
        findViewById<KtTextView>(R.id.labelAddress).labelText =
            data.gotString("contactAddress")
    }

    override fun loadData() {
        // The views stay unfilled until the okSuccess callback runs initData with the response's
        // data object.
        apiCar.driverBindInfo(id).okSuccess(base) {
            initData(it.data)
        }
    }

    private fun confirm() {
        // The ok callback handles every response code itself, so the 411 case is told apart here.
        apiCar.driverBindConfirm(id, type, remark).ok(base) {
            // 411: the user has no verified driver identity yet
            if (it.code == 411) {
                // Confirming opens IdentityVerifyActivity with type 1 and leaves this screen open,
                // so the user can come back and answer again.
                DoubleDialog(root, "您还不是司机身份，是否前往认证？").ok {
                    openIntent(IdentityVerifyActivity::class)
                        .putExtra("type", 1)
                        .start()
                }.show()
            } else {
                // Any code other than 411 shows the server message and then calls finish(1000L).
                toast(it.msg)
                finish(1000L)
            }
        }
    }
}
