/*
 * Shows an identity card's front and back images and its text fields, and offers a button to the
 * upload screen. loadData requests the card info through apiUpload.idCardInfo and, on success,
 * hands the response's data object to initData, which runs the superclass setup first and then
 * fills the views. Each image string is handled by its prefix, with the same rules for the front
 * and the back image. Strings starting with http or file: are loaded as they are, a leading slash
 * is appended to KtUi.baseUrl, a leading # is parsed as a color, and anything else is looked up as
 * a mipmap resource name.
 */
package com.ld.item_card.ui.card.info

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import com.bumptech.glide.Glide
import com.ld.item_card.R
import com.ld.item_card.view.CardLicenseImageView
import com.ld.library.bean.FormBean
import com.ld.library.util.colorDate
import com.ld.library.util.okSuccess
import com.ld.library.view.FormInfoListView
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import org.json.JSONObject

@Router("idCardInfo")
class IdCardInfoActivity : BaseCardInfoActivity("身份证信息") {


    /**
     * Fills both images of the CardLicenseImageView, then the form rows, then the upload button,
     * all from keys read off the same JSON object.
     */
    override fun initData(data: JSONObject) {
        super.initData(data)
        val img1 = findViewById<CardLicenseImageView>(R.id.licenseImageView).image1
        val imgu1 = data.gotString("personalCardImgPositive")
        // Both https and http addresses match the http prefix. A KtImageView first records the
        // string through setPathString or setUrlString, and then Glide loads it into the same view
        // with a placeholder and an error image.
        if (imgu1.startsWith("http") || imgu1.startsWith("file:")) {
            if (img1 is KtImageView) {
                if (imgu1.startsWith("file:")) {
                    img1.setPathString(imgu1)
                } else {
                    img1.setUrlString(imgu1)
                }
            }
            Glide.with(img1).setDefaultRequestOptions(GLIDE_OPTION).load(imgu1).dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load).error(com.lorsator.ktui.R.mipmap.kt_default_error).into(img1)
        } else if (imgu1.startsWith("/")) {
            // The path is joined to KtUi.baseUrl with no separator handling, so a base of B and a
            // path of /a.jpg give B/a.jpg.
            val imgUrl = KtUi.baseUrl + imgu1
            if (img1 is KtImageView) {
                // This is true only when KtUi.baseUrl itself begins with file:.
                if (imgUrl.startsWith("file:")) {
                    img1.setPathString(imgUrl)
                } else {
                    img1.setUrlString(imgUrl)
                }
            }
            Glide.with(img1).setDefaultRequestOptions(GLIDE_OPTION).load(imgUrl).dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load).error(com.lorsator.ktui.R.mipmap.kt_default_error).into(img1)
        } else if (imgu1.startsWith("#")) {
            // An unparsable color string falls back to 0, which gives a fully transparent
            // ColorDrawable.
            val c = try {
                Color.parseColor(imgu1)
            } catch (e: Exception) {
                0
            }
            img1.setImageDrawable(ColorDrawable(c))
        } else {
            try {
                // getIdentifier returns 0 when no mipmap has this name. Any exception from the
                // lookup or from setImageResource is swallowed.
                val rid = img1.context.resources.getIdentifier(
                    imgu1,
                    "mipmap",
                    img1.context.packageName
                )
                img1.setImageResource(rid)
            } catch (e: Exception) {
            }
        }

        // The back image uses the same prefix rules as the front image above.
        val img2 = findViewById<CardLicenseImageView>(R.id.licenseImageView).image2
        val imgu2 = data.gotString("personalCardImgBack")
        if (imgu2.startsWith("http") || imgu2.startsWith("file:")) {
            if (img2 is KtImageView) {
                if (imgu2.startsWith("file:")) {
                    img2.setPathString(imgu2)
                } else {
                    img2.setUrlString(imgu2)
                }
            }
            Glide.with(img2).setDefaultRequestOptions(GLIDE_OPTION).load(imgu2).dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load).error(com.lorsator.ktui.R.mipmap.kt_default_error).into(img2)
        } else if (imgu2.startsWith("/")) {
            val imgUrl = KtUi.baseUrl + imgu2
            if (img2 is KtImageView) {
                if (imgUrl.startsWith("file:")) {
                    img2.setPathString(imgUrl)
                } else {
                    img2.setUrlString(imgUrl)
                }
            }
            Glide.with(img2).setDefaultRequestOptions(GLIDE_OPTION).load(imgUrl).dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load).error(com.lorsator.ktui.R.mipmap.kt_default_error).into(img2)
        } else if (imgu2.startsWith("#")) {
            val c = try {
                Color.parseColor(imgu2)
            } catch (e: Exception) {
                0
            }
            img2.setImageDrawable(ColorDrawable(c))
        } else {
            try {
                val rid = img2.context.resources.getIdentifier(
                    imgu2,
                    "mipmap",
                    img2.context.packageName
                )
                img2.setImageResource(rid)
            } catch (e: Exception) {
            }
        }

        // Each FormBean pairs a fixed label with a value from the data. Only the validity end date
        // is passed through the colorDate extension.
        findViewById<FormInfoListView>(R.id.formInfoListView).setData(
            listOf(
                FormBean("姓名", data.gotString("personalCardName")),
                FormBean("身份证号", data.gotString("personalCard")),
                FormBean("性别", data.gotString("personalCardGender")),
                FormBean("出生日期", data.gotString("personalCardDateBirth")),
                FormBean("签发机关", data.gotString("personalCardIssuingAuthority")),
                FormBean("有效期至", data.gotString("personalCardValidityEnd").colorDate),
            )
        )

        // The button opens the route named idCardUpload.
        findViewById<Button>(R.id.buttonToUpload).setDelayClickListener {
            openIntent("idCardUpload").start()
        }
    }


    /**
     * Each successful response calls initData again, so every load refills both images and the
     * form rows.
     */
    override fun loadData() {
        apiUpload.idCardInfo().okSuccess(getBase()) {
            initData(it.data)
        }
    }
}
