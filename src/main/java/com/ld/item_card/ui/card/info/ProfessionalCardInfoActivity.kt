package com.ld.item_card.ui.card.info

import android.app.Activity
import android.view.View
import android.widget.Button
import com.ld.item_card.R
import com.ld.item_card.ui.card.CardMineFragment
import com.ld.item_card.ui.card.upload.ProfessionalCardUploadActivity
import com.ld.item_card.view.CardLicenseImageView
import com.ld.library.bean.FormBean
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.okSuccess
import com.ld.library.view.FormInfoListView
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.src
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import org.json.JSONObject

/**
 * The qualification certificate of claimIDStr (empty: my own), with claim buttons when another
 * user uploaded it. The claim calls take type 2 (qualification certificate).
 */
@Router("professionalCardInfo")
class ProfessionalCardInfoActivity : BaseCardInfoActivity("从业资格证信息") {

    override fun initData(data: JSONObject) {
        super.initData(data)
        val licenseImageView = findViewById<CardLicenseImageView>(R.id.licenseImageView)
        licenseImageView.image1.src = data.gotString("imgUrl")
        licenseImageView.image2.src = data.gotString("backImgUrl")
        // Only type 1 has a back page.
        licenseImageView.image2.visibility = if (data.gotInt("documentType") == 1) View.VISIBLE else View.GONE

        findViewById<FormInfoListView>(R.id.formInfoListView).setData(
            listOf(
                FormBean("姓名", data.gotString("employeName")),
                FormBean("证书编号", data.gotString("certificateNo")),
            )
        )

        findViewById<Button>(R.id.buttonClaimRefuse).setDelayClickListener {
            DoubleDialog(root as Activity, "是否拒绝认领？")
                .okText("拒绝")
                .okColor(KtColor.red)
                .show {
                    apiUpload.claimRefuse(2).okSuccess(base) {
                        toast(it.msg)
                        updatePage(CardMineFragment::class)
                        finish(this@ProfessionalCardInfoActivity, 500L)
                    }
                }
        }
        findViewById<Button>(R.id.buttonClaimAdd).setDelayClickListener {
            DoubleDialog(root as Activity, "是否确认认领？")
                .show {
                    apiUpload.claimAdd(2).okSuccess(base) {
                        toast(it.msg)
                        updatePage(CardMineFragment::class)
                        finish(this@ProfessionalCardInfoActivity, 500L)
                    }
                }
        }
        findViewById<Button>(R.id.buttonToUpload).setDelayClickListener {
            openIntent(ProfessionalCardUploadActivity::class).putExtra("claimIDStr", claimIDStr).start()
        }
    }

    override fun loadData() {
        apiUpload.professionalCardInfo(claimIDStr, if (seeSelf) 1 else 0).okSuccess(base) {
            initData(it.data)
        }
    }
}
