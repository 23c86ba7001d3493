/*
 * Shows a qualification certificate the same way as the driving licence screen. loadData fetches
 * the record, and initData fills the front and back images, a two-row form and the claim buttons
 * with type 2. The back image is hidden unless documentType is 1, so other document types show a
 * single picture.
 */
package com.ld.item_card.ui.card.info

import android.view.View
import com.ld.item_card.R
import com.ld.item_card.ui.card.upload.ProfessionalCardUploadActivity
import com.ld.item_card.view.CardLicenseImageView
import com.ld.library.bean.FormBean
import com.ld.library.util.okSuccess
import com.ld.library.view.FormInfoListView
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.src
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

        // Unlike the driving licence screen, there is no expiry row here, only the holder name and
        // the certificate number.
        findViewById<FormInfoListView>(R.id.formInfoListView).setData(
            listOf(
                FormBean("姓名", data.gotString("employeName")),
                FormBean("证书编号", data.gotString("certificateNo")),
            )
        )

        initClaimButtons(2, ProfessionalCardUploadActivity::class)
    }

    override fun loadData() {
        // The request has the same shape as the driving licence one: claimIDStr plus seeSelf as 1
        // or 0, with the reply's data passed to initData.
        apiUpload.professionalCardInfo(claimIDStr, if (seeSelf) 1 else 0).okSuccess(base) {
            initData(it.data)
        }
    }
}
