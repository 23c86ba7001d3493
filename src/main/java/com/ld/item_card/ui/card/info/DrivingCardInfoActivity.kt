/*
 * Shows a driving licence record. loadData fetches it and passes the JSON to initData. initData
 * fills the two licence images, a three-row form and the claim buttons. It calls the base class
 * first, so the fields set here are applied on top of whatever the base fills.
 */
package com.ld.item_card.ui.card.info

import com.ld.item_card.R
import com.ld.item_card.ui.card.upload.DrivingCardUploadActivity
import com.ld.item_card.view.CardLicenseImageView
import com.ld.library.bean.FormBean
import com.ld.library.util.colorDate
import com.ld.library.util.okSuccess
import com.ld.library.view.FormInfoListView
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.src
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import org.json.JSONObject

/**
 * The driving licence of claimIDStr (empty: my own), with claim buttons when another user uploaded
 * it. The claim calls take type 1 (driving licence).
 */
@Router("drivingCardInfo")
class DrivingCardInfoActivity : BaseCardInfoActivity("驾驶证信息") {

    override fun initData(data: JSONObject) {
        super.initData(data)
        val licenseImageView = findViewById<CardLicenseImageView>(R.id.licenseImageView)
        licenseImageView.image1.src = data.gotString("imgUrlName")
        licenseImageView.image2.src = data.gotString("backImgUrlName")

        findViewById<FormInfoListView>(R.id.formInfoListView).setData(
            listOf(
                FormBean("姓名", data.gotString("driverLicenseName")),
                FormBean("驾驶证号", data.gotString("driverLicenseNumber")),
                FormBean("有效期至", data.gotString("driverLicenseValidPeriodEnd").colorDate),
            )
        )

        // Hands claim type 1 and the driving-licence upload screen class to the shared
        // claim-button setup.
        initClaimButtons(1, DrivingCardUploadActivity::class)
    }

    override fun loadData() {
        // seeSelf is sent as the flag 1 or 0 next to claimIDStr, and the reply's data object goes
        // straight into initData.
        apiUpload.drivingCardInfo(claimIDStr, if (seeSelf) 1 else 0).okSuccess(base) {
            initData(it.data)
        }
    }
}
