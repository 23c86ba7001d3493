/*
 * Lets the user upload the portrait and emblem sides of an ID card, check the name, ID number and
 * expiry date, and submit them before moving on to face verification. On start, loadData fills the
 * images and form from the record returned by apiUpload.idCardInfo and keeps that record in cache.
 * Each photo taken through the shared TakePhotoDialog is sent with apiUpload.certificate, and the
 * returned fields fill the form. ok then validates the views and sends the merged JSON together
 * with the form's current values.
 */
package com.ld.technology.station.ui.item6_mine.verify

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ld.item_card.ui.card.CardMineFragment
import com.ld.item_card.ui.card.info.IdCardInfoActivity
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.plus
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.picker.PickerTimeDialog
import com.lorsator.picker.util.XTime
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import com.tencent.qcloud.tuicore.dao.SpCache
import org.json.JSONObject

@Router("idCardUpload")
class IdCardUploadActivity : BaseActivity() {

    /**
     * Server record from loadData, merged first in ok so the fields it carries are sent back on
     * submit.
     */
    private var cache = JSONObject()
    /**
     * Responses from certificate1 and certificate2, merged after cache in ok.
     */
    private var json1 = JSONObject()
    private var json2 = JSONObject()

    /**
     * Created on first use; when a time is picked, its callback writes the formatted date into
     * formExpDate.
     */
    private val pickerExpDate: PickerTimeDialog by lazy {
        PickerTimeDialog(this) {
            findViewById<KtFormSelectView>(R.id.formExpDate).text = it.formatStaticDate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_idcard_upload)
        loadData()
        initEvent()
    }

    override fun loadData() {
        apiUpload.idCardInfo().okSuccess {
            cache = it.data
            findViewById<ImageView>(R.id.imageUpload1).loadImageString(it.gotString("personalCardImgPositive"))
            findViewById<ImageView>(R.id.imageUpload2).loadImageString(it.gotString("personalCardImgBack"))
            findViewById<KtFormEditView>(R.id.formName).text = it.gotString("personalCardName")
            findViewById<KtFormEditView>(R.id.formIdCard).text = it.gotString("personalCard")
            findViewById<KtFormSelectView>(R.id.formExpDate).text = it.gotString("personalCardValidityEnd")
            // Parses the text just set, so the picker opens on the stored expiry date rather than
            // its default.
            pickerExpDate.setTime(XTime(findViewById<KtFormSelectView>(R.id.formExpDate).string))
        }
    }

    override fun initEvent() {
        findViewById<KtTitleView>(R.id.titleView).setDelayRightListener {}
        // One dialog serves both images; each click sets its sample image, text and path callback
        // again before show, so the callback matches the side being tapped.
        val dialog: TakePhotoDialog = TakePhotoDialog(this)
        findViewById<KtImageView>(R.id.imageUpload1).setOnClickListener {
            // The current displayString goes to scalePhoto, and the lambda opens the photo dialog
            // for the portrait side.
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload1).displayString) {
                dialog.image(R.mipmap.img_certification_sample1)
                    .text("请上传身份证人像面\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback { certificate1(it) }
                    .show()
            }
        }

        findViewById<KtImageView>(R.id.imageUpload2).setOnClickListener {
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload2).displayString) {
                dialog.image(R.mipmap.img_certification_sample2)
                    .text("请上传身份证国徽面\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback { certificate2(it) }
                    .show()
            }
        }
        findViewById<KtFormSelectView>(R.id.formExpDate).setOnClickListener {
            hideSoft(this)
            pickerExpDate.show()
        }
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    internal fun certificate1(path: String) {
        apiUpload.certificate(1, path).okSuccess(base) {
            findViewById<ImageView>(R.id.imageUpload1).loadImageString("file://$path")
            json1 = it.data
            // The name and ID number from the response overwrite whatever the user typed.
            findViewById<KtFormEditView>(R.id.formName).text = json1.gotString("personalCardName")
            findViewById<KtFormEditView>(R.id.formIdCard).text = json1.gotString("personalCard")
        }
    }

    internal fun certificate2(path: String) {
        // Side 2 is the emblem side; its response supplies only the expiry date.
        apiUpload.certificate(2, path).okSuccess(base) {
            findViewById<ImageView>(R.id.imageUpload2).loadImageString("file://$path")
            json2 = it.data
            findViewById<KtFormSelectView>(R.id.formExpDate).text = json2.gotString("personalCardValidityEnd")
            // Keeps the picker in step with the date the upload returned.
            pickerExpDate.setTime(XTime(findViewById<KtFormSelectView>(R.id.formExpDate).string))
        }
    }

    private fun ok() {
        // The checks run in on-screen order. The first one that fails shows its toast and stops,
        // so at most one message appears per tap.
        if (findViewById<KtImageView>(R.id.imageUpload1).displayString.isEmpty()) {
            toast("请上传身份证人像面")
            return
        }
        if (findViewById<KtImageView>(R.id.imageUpload2).displayString.isEmpty()) {
            toast("请上传身份证国徽面")
            return
        }
        if (findViewById<KtFormEditView>(R.id.formName).isEmpty()) {
            toast("请输入身份证上的姓名")
            return
        }
        if (findViewById<KtFormEditView>(R.id.formIdCard).isEmpty()) {
            toast("请输入身份证上的身份证号")
            return
        }
        if (findViewById<KtFormSelectView>(R.id.formExpDate).isEmpty()) {
            toast("请选择身份证上的有效期至")
            return
        }
        // The three form values are added after the merged JSON, so manual edits made after an
        // upload are what gets submitted.
        apiUpload.idCardEdit()
            .param(cache.plus(json1).plus(json2))
            .param("personalCardName", findViewById<KtFormEditView>(R.id.formName).text)
            .param("personalCard", findViewById<KtFormEditView>(R.id.formIdCard).text)
            .param("personalCardValidityEnd", findViewById<KtFormSelectView>(R.id.formExpDate).text)
            .okSuccess(base) {
                // Cached locally after success, refreshes the two card pages, then replaces this
                // screen with FaceVerifyActivity.
                SpCache.name = findViewById<KtFormEditView>(R.id.formName).getString()
                SpCache.idCard = findViewById<KtFormEditView>(R.id.formIdCard).getString()
                updatePage(CardMineFragment::class)
                updatePage(IdCardInfoActivity::class)
                openIntent(FaceVerifyActivity::class).startFinish()
            }
    }

    /**
     * Shows an image string: a http/file url, a path relative to the base url,
     * a "#" color, or otherwise the name of a mipmap resource.
     */
    private fun ImageView.loadImageString(url: String) {
        // Paths that start with "/" are joined to KtUi.baseUrl; for example "/img/a.jpg" becomes
        // KtUi.baseUrl + "/img/a.jpg".
        if (url.startsWith("http") || url.startsWith("file:")) {
            loadGlide(url)
        } else if (url.startsWith("/")) {
            loadGlide(KtUi.baseUrl + url)
        } else if (url.startsWith("#")) {
            // If parsing fails, color stays 0 and the view shows a transparent drawable.
            var color = 0
            try {
                color = Color.parseColor(url)
            } catch (e: Exception) {
            }
            setImageDrawable(ColorDrawable(color))
        } else {
            try {
                // The string is looked up by name as a mipmap in this app's package, and any
                // exception is swallowed.
                setImageResource(context.resources.getIdentifier(url, "mipmap", context.packageName))
            } catch (e: Exception) {
            }
        }
    }

    private fun ImageView.loadGlide(url: String) {
        // The URL is stored as pathString when it is a local file and as urlString otherwise,
        // before Glide loads it.
        if (this is KtImageView) {
            if (url.startsWith("file:")) {
                pathString = url
            } else {
                urlString = url
            }
        }
        // The placeholder and error images come from the ktui library; dontAnimate shows the
        // loaded image without a fade.
        Glide.with(this)
            .setDefaultRequestOptions(GLIDE_OPTION)
            .load(url)
            .dontAnimate()
            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
            .error(com.lorsator.ktui.R.mipmap.kt_default_error)
            .into(this)
    }

    private fun initData(data: JSONObject?) {

    }
}
