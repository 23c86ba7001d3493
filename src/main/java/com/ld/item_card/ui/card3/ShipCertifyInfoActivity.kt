/*
 * Shows the details of one crew certificate of competency: a license image plus a form with name,
 * certificate number, issue date, expiry date and issuing body. loadData fetches the record for
 * claimIDStr and hands the JSON to initData, which binds the image, fills the form and wires three
 * buttons. Refusing or confirming a claim asks for confirmation, sends the request, refreshes
 * Card3MineFragment and closes this screen. The upload button opens ShipCertifyUploadActivity for
 * the same claim.
 */
package com.ld.item_card.ui.card3

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button

import com.bumptech.glide.Glide
import com.ld.item_card.R
import com.ld.item_card.ui.card.info.BaseCardInfoActivity
import com.ld.item_card.view.CardLicenseImageView
import com.ld.library.bean.FormBean
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.colorDate
import com.ld.library.util.okSuccess
import com.ld.library.view.FormInfoListView
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiShip
import com.tencent.qcloud.tuicore.api.apiUpload

import org.json.JSONObject

@Router("shipCertifyInfo")
class ShipCertifyInfoActivity : BaseCardInfoActivity("船员适任证信息") {

    override fun initData(data: JSONObject) {
        super.initData(data)

        val licenseImageView = findViewById<CardLicenseImageView>(R.id.licenseImageView)
        val image1 = licenseImageView.image1
        // The image source is chosen by the prefix of imgUrlName: a full http or file URL, a
        // server-relative path, a colour code, or otherwise a mipmap resource name.
        val imgUrlName = data.gotString("imgUrlName")
        if (imgUrlName.startsWith("http") || imgUrlName.startsWith("file:")) {
            if (imgUrlName.startsWith("file:")) {
                (image1 as? KtImageView)?.setPathString(imgUrlName)
            } else {
                (image1 as? KtImageView)?.setUrlString(imgUrlName)
            }
            // Glide shows a placeholder while loading and an error image if the load fails.
            Glide.with(image1)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(imgUrlName)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(image1)
        } else if (imgUrlName.startsWith("/")) {
            // A relative path such as "/a.png" becomes KtUi.baseUrl followed by "/a.png", so the
            // file or URL choice below depends on how baseUrl begins.
            val url = KtUi.baseUrl + imgUrlName
            if (image1 is KtImageView) {
                if (url.startsWith("file:")) {
                    image1.setPathString(url)
                } else {
                    image1.setUrlString(url)
                }
            }
            Glide.with(image1)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(url)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(image1)
        } else if (imgUrlName.startsWith("#")) {
            // If parsing fails, im stays 0 and the drawable is fully transparent, while "#FF0000"
            // gives opaque red.
            var im = 0
            try {
                im = Color.parseColor(imgUrlName)
            } catch (e: Exception) {
            }
            image1.setImageDrawable(ColorDrawable(im))
        } else {
            try {
                // The name is looked up as a mipmap in this app's package, and any exception is
                // swallowed, so a failed lookup never stops the screen from loading.
                val load =
                    image1.context.resources.getIdentifier(
                        imgUrlName,
                        "mipmap",
                        image1.context.packageName
                    )
                image1.setImageResource(load)
            } catch (e: Exception) {
            }
        }
        val image2 = licenseImageView.image2
        // Only the first image slot is used for this certificate.
        image2.visibility = View.GONE

        // Rows appear in this order, and the expiry date is passed through colorDate before it is
        // shown.
        val dataList = listOf(
            FormBean("姓名", data.gotString("shipCrewName")),
            FormBean("证书编号", data.gotString("certNo")),
            FormBean("签发日期", data.gotString("signIssueDate")),
            FormBean("截止日期", data.gotString("effectiveDate").colorDate),
            FormBean("签发机构", data.gotString("signIssueInstitution")),
        )
        findViewById<FormInfoListView>(R.id.formInfoListView)
            .setData(dataList)

        findViewById<Button>(R.id.buttonClaimRefuse)
            .setDelayClickListener {
                // The dialog needs an Activity, so root is cast to one.
                DoubleDialog(root as Activity, "是否拒绝认领？")
                    .okText("拒绝")
                    .okColor(KtColor.red)
                    .show {
                        // The claim type 3 is sent. On success the server message is shown, the
                        // list is refreshed, and the screen closes after 500 ms.
                        apiUpload.claimRefuse(3)
                            .okSuccess(base) {
                                toast(it.msg)
                                updatePage(Card3MineFragment::class)
                                finish(this@ShipCertifyInfoActivity, 500L)
                            }
                    }
            }

        findViewById<Button>(R.id.buttonClaimAdd)
            .setDelayClickListener {
                DoubleDialog(root as Activity, "是否确认认领？")
                    .show {
                        // The same claim type 3 is sent as for refusal, with the same refresh and
                        // delayed close on success.
                        apiUpload.claimAdd(3)
                            .okSuccess(base) {
                                toast(it.msg)
                                updatePage(Card3MineFragment::class)
                                finish(this@ShipCertifyInfoActivity, 500L)
                            }
                    }
            }

        findViewById<Button>(R.id.buttonToUpload)
            .setDelayClickListener {
                // The claim ID is passed on so the upload screen works on the same claim.
                openIntent(ShipCertifyUploadActivity::class)
                    .putExtra("claimIDStr", claimIDStr)
                    .start()
            }

    }

    override fun loadData() {
        // seeSelf is sent as 1 or 0. Each successful response re-runs initData, which rebinds the
        // views and resets every listener.
        apiShip.shipCertifyInfo(claimIDStr, if (seeSelf) 1 else 0)
            .okSuccess(base) {
                initData(it.data)
            }
    }


}
