package com.ld.item_card.ui.card.upload

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bumptech.glide.Glide
import com.ld.item_card.R
import com.ld.item_card.ui.card.CardMineFragment
import com.ld.item_card.ui.card.CardOtherFragment
import com.ld.item_card.ui.card.CardOtherHistoryActivity
import com.ld.item_card.ui.card.info.DrivingCardInfoActivity
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.plus
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.picker.PickerTimeDialog
import com.lorsator.picker.util.XTime
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import org.json.JSONObject

@Router("drivingCardUpload")
class DrivingCardUploadActivity : BaseActivity() {
    /**
     * An empty value here means the user's own card. See the refresh choice after a successful
     * edit.
     */
    private val claimIDStr by intentStringExtra("claimIDStr")
    private var cache1: JSONObject = Json()
    private var cache2: JSONObject = Json()
    private var json11: JSONObject? = null
    private var json12: JSONObject? = null
    private var json21: JSONObject? = null
    private var json22: JSONObject? = null

    /**
     * The value is 1 or 2, matching radio1/radio2. It picks the cache, the image pair and the
     * certificate codes.
     */
    private var type = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driving_card_upload)
        initEvent()
        loadData()
    }

    override fun loadData() {
        apiUpload.drivingCardInfo(claimIDStr, null).ok {
            if (it.success) {
                when (it.gotInt("documentType")) {
                    1 -> {
                        // Checking the radio fires the group listener, which saves the current
                        // form text into the type-1 cache. The cache is assigned only after this,
                        // so that save cannot overwrite the server data.
                        findViewById<RadioButton>(R.id.radio1).isChecked = true
                        cache1 = it.data
                        findViewById<KtImageView>(R.id.imageUpload11).showImage(it.gotString("imgUrlName"))
                        findViewById<KtImageView>(R.id.imageUpload12).showImage(it.gotString("backImgUrlName"))
                    }
                    2 -> {
                        findViewById<RadioButton>(R.id.radio2).isChecked = true
                        cache2 = it.data
                        findViewById<KtImageView>(R.id.imageUpload21).showImage(it.gotString("imgUrlName"))
                        findViewById<KtImageView>(R.id.imageUpload22).showImage(it.gotString("backImgUrlName"))
                    }
                }
                // If documentType is neither 1 nor 2, type stays as it was and the form is filled
                // from that type's cache, which is still empty.
                loadTextData()
            }
        }
    }

    /**
     * Shows an http or file url, a path relative to the base url, a "#" color or a mipmap name.
     */
    private fun ImageView.showImage(url: String) {
        // "http" also matches "https". A path starting with "/" is resolved against KtUi.baseUrl.
        // For example, "/a.png" becomes baseUrl + "/a.png".
        if (url.startsWith("http") || url.startsWith("file:")) {
            loadWithGlide(url)
        } else if (url.startsWith("/")) {
            loadWithGlide(KtUi.baseUrl + url)
        } else if (url.startsWith("#")) {
            // An unparsable "#" value falls back to 0, which is a fully transparent color.
            var color = 0
            try {
                color = Color.parseColor(url)
            } catch (e: Exception) {
            }
            setImageDrawable(ColorDrawable(color))
        } else {
            try {
                setImageResource(context.resources.getIdentifier(url, "mipmap", context.packageName))
            } catch (e: Exception) {
            }
        }
    }

    /**
     * For a KtImageView, the source is stored first as pathString for "file:" urls or as urlString
     * for others. ok() decides whether an image is present from displayString.
     */
    private fun ImageView.loadWithGlide(url: String) {
        if (this is KtImageView) {
            if (url.startsWith("file:")) {
                pathString = url
            } else {
                urlString = url
            }
        }
        // The cast selects the Glide.with(View) overload.
        Glide.with(this as View)
            .setDefaultRequestOptions(GLIDE_OPTION)
            .load(url)
            .dontAnimate()
            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
            .error(com.lorsator.ktui.R.mipmap.kt_default_error)
            .into(this)
    }

    private fun loadTextData() {
        (if (type == 1) cache1 else cache2).let {
            findViewById<KtFormEditView>(R.id.formName).text = it.gotString("driverLicenseName")
            findViewById<KtFormEditView>(R.id.formLicenseCode).text = it.gotString("driverLicenseNumber")
            findViewById<KtFormSelectView>(R.id.formExpDate)
                .text = it.gotString("driverLicenseValidPeriodEnd")
            pickerExpDate.setTime(XTime(findViewById<KtFormSelectView>(R.id.formExpDate).string))
        }
    }

    /**
     * Values go into the cache of the current type, so call this before type changes.
     */
    private fun saveTextData() {
        (if (type == 1) cache1 else cache2).let {
            it.put("driverLicenseName", findViewById<KtFormEditView>(R.id.formName).text)
            it.put("driverLicenseNumber", findViewById<KtFormEditView>(R.id.formLicenseCode).text)
            it.put(
                "driverLicenseValidPeriodEnd",
                findViewById<KtFormSelectView>(R.id.formExpDate).text
            )
        }
    }

    override fun initEvent() {
        findViewById<KtTitleView>(R.id.titleView).setDelayRightListener { }
        // Switching types keeps each type's text in its own cache: save the old type, switch, then
        // refill the form from the new type's cache.
        findViewById<RadioGroup>(R.id.radio).setOnCheckedChangeListener { _, checkedId ->
            findViewById<GridLayout>(R.id.imageUpload1).visibility = View.GONE
            findViewById<GridLayout>(R.id.imageUpload2).visibility = View.GONE
            // This must run before type changes, so the text on screen is stored in the cache of
            // the type being left and not the one being entered.
            saveTextData()
            when (checkedId) {
                findViewById<RadioButton>(R.id.radio1).id -> {
                    type = 1
                    findViewById<GridLayout>(R.id.imageUpload1).visibility = View.VISIBLE
                }
                findViewById<RadioButton>(R.id.radio2).id -> {
                    type = 2
                    findViewById<GridLayout>(R.id.imageUpload2).visibility = View.VISIBLE
                }
            }
            loadTextData()
        }
        // One dialog is shared by all four images. Each click sets its sample image, text and path
        // callback again before showing it, so the upload goes to the image that was clicked last.
        val dialog = TakePhotoDialog(this@DrivingCardUploadActivity)
        findViewById<KtImageView>(R.id.imageUpload11).setOnClickListener {
            scalePhoto(
                findViewById<KtImageView>(R.id.imageUpload11).displayString
            ) {
                dialog
                    .image(R.mipmap.img_license_driving11_sample)
                    .text("请上传驾驶证主页\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback { certificate11(it) }
                    .show()
            }
        }
        findViewById<KtImageView>(R.id.imageUpload12).setOnClickListener {
            scalePhoto(
                findViewById<KtImageView>(R.id.imageUpload12).displayString
            ) {
                dialog
                    .image(R.mipmap.img_license_driving12_sample)
                    .text("请上传驾驶证副页\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback { certificate12(it) }
                    .show()
            }
        }
        findViewById<KtImageView>(R.id.imageUpload21).setOnClickListener {
            scalePhoto(
                findViewById<KtImageView>(R.id.imageUpload21).displayString
            ) {
                dialog
                    .image(R.mipmap.img_license_driving21_sample)
                    .text("请上传驾驶证主页\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback { certificate21(it) }
                    .show()
            }
        }
        findViewById<KtImageView>(R.id.imageUpload22).setOnClickListener {
            scalePhoto(
                findViewById<KtImageView>(R.id.imageUpload22).displayString
            ) {
                dialog
                    .image(R.mipmap.img_license_driving22_sample)
                    .text("请上传驾驶证副页\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback { certificate22(it) }
                    .show()
            }
        }

        findViewById<KtFormSelectView>(R.id.formExpDate).setOnClickListener {
            hideSoft(this)
            pickerExpDate.show()
        }
        findViewById<Button>(R.id.buttonOk).setDelayClickListener { ok() }
    }

    /**
     * The picker is lazy, so it is built on first use, which may happen in loadTextData before any
     * click.
     */
    private val pickerExpDate: PickerTimeDialog by lazy {
        PickerTimeDialog(this, object : PickerTimeDialog.PickerTimeCallback {
            override fun ok(time: XTime) {
                findViewById<KtFormSelectView>(R.id.formExpDate).text = time.formatStaticDate()
            }
        })
    }

    /**
     * Codes 3 and 4 are sent for the type-1 front and back pages, and 14 and 15 for type 2. Only
     * the front-page responses refill the form, which replaces any text the user typed.
     */
    fun certificate11(path: String) {
        apiUpload.certificate(3, path).okSuccess(base) {
            json11 = it.data
            // The image shows the local file, not a server url. The "file:" prefix makes a
            // KtImageView record it as pathString.
            findViewById<KtImageView>(R.id.imageUpload11).showImage("file://$path")
            findViewById<KtFormEditView>(R.id.formName).text = it.gotString("driverLicenseName")
            findViewById<KtFormEditView>(R.id.formLicenseCode).text = it.gotString("driverLicenseNumber")
            findViewById<KtFormSelectView>(R.id.formExpDate).text = it.gotString("driverLicenseValidPeriodEnd")
            // This keeps the picker's starting date in step with the recognized expiry text.
            pickerExpDate.setTime(XTime(findViewById<KtFormSelectView>(R.id.formExpDate).string))
        }
    }

    fun certificate12(path: String) {
        apiUpload.certificate(4, path).okSuccess(base) {
            json12 = it.data
            findViewById<KtImageView>(R.id.imageUpload12).showImage("file://$path")
        }
    }

    fun certificate21(path: String) {
        apiUpload.certificate(14, path).okSuccess(base) {
            json21 = it.data
            findViewById<KtImageView>(R.id.imageUpload21).showImage("file://$path")
            findViewById<KtFormEditView>(R.id.formName).text = it.gotString("driverLicenseName")
            findViewById<KtFormEditView>(R.id.formLicenseCode).text = it.gotString("driverLicenseNumber")
            findViewById<KtFormSelectView>(R.id.formExpDate).text = it.gotString("driverLicenseValidPeriodEnd")
            pickerExpDate.setTime(XTime(findViewById<KtFormSelectView>(R.id.formExpDate).string))
        }
    }

    fun certificate22(path: String) {
        apiUpload.certificate(15, path).okSuccess(base) {
            json22 = it.data
            findViewById<KtImageView>(R.id.imageUpload22).showImage("file://$path")
        }
    }

    /**
     * Checks run in order: both images of the selected type, then name, number and expiry date.
     * The first one that fails shows its toast and stops the submit.
     */
    private fun ok() {
        if (type == 1) {
            if (findViewById<KtImageView>(R.id.imageUpload11).displayString.isEmpty()) {
                toast("请上传驾驶证主页")
                return
            }
            if (findViewById<KtImageView>(R.id.imageUpload12).displayString.isEmpty()) {
                toast("请上传驾驶证副页")
                return
            }
        } else {
            if (findViewById<KtImageView>(R.id.imageUpload21).displayString.isEmpty()) {
                toast("请上传驾驶证主页")
                return
            }
            if (findViewById<KtImageView>(R.id.imageUpload22).displayString.isEmpty()) {
                toast("请上传驾驶证副页")
                return
            }
        }
        if (findViewById<KtFormEditView>(R.id.formName).isEmpty()) {
            toast("请输入驾驶证上的姓名")
            return
        }
        if (findViewById<KtFormEditView>(R.id.formLicenseCode).isEmpty()) {
            toast("请输入驾驶证上的驾驶证号")
            return
        }
        if (findViewById<KtFormSelectView>(R.id.formExpDate).isEmpty()) {
            toast("请选择驾驶证上的有效期至")
            return
        }
        // json11/json12/json21/json22 stay null until that page is uploaded on this screen. Until
        // then the merge has only the loaded cache for that side.
        val json = if (type == 1) {
            (cache1 + json11 + json12)
        } else {
            (cache2 + json21 + json22)
        }
        apiUpload.drivingCardEdit(type, claimIDStr)
            .param(json)
            .param("driverLicenseName", findViewById<KtFormEditView>(R.id.formName).text)
            .param("driverLicenseNumber", findViewById<KtFormEditView>(R.id.formLicenseCode).text)
            .param("driverLicenseValidPeriodEnd", findViewById<KtFormSelectView>(R.id.formExpDate).text)
            .okSuccess(base) {
                toast("上传成功")
                // An empty claimIDStr refreshes the user's own card list. Otherwise both of the
                // other-card pages are refreshed.
                if (claimIDStr.isEmpty()) {
                    updatePage(CardMineFragment::class)
                } else {
                    updatePage(CardOtherFragment::class)
                    updatePage(CardOtherHistoryActivity::class)
                }
                updatePage(DrivingCardInfoActivity::class)
                finish(500)
            }
    }
}
