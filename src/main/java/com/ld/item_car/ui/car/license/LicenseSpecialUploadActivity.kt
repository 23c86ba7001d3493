/*
 * Lets the user supply two certificate photos for a car and submit them. Each image view opens a
 * preview and then a photo dialog. A chosen path is uploaded at once, the returned JSON is kept in
 * json1 or json2, and the view shows the local file. loadData fetches an existing record when none
 * was passed in, switches the mode to "edit" and fills the views through initData. ok checks that
 * both views show an image, then sends data together with both upload results under the current
 * actionType.
 */
package com.ld.item_car.ui.car.license

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ld.item_car.R
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.plus
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentJsonOrNullExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import com.tencent.qcloud.tuicore.api.apiUpload
import org.json.JSONObject

@Router("licenseSpecialUpload")
class LicenseSpecialUploadActivity : BaseActivity() {
    /**
     * Car id, used both to fetch the existing record and to submit.
     */
    private val id: String by intentStringExtra("id")
    /**
     * Starts as "add" unless the caller passes a mode, becomes "edit" after a record is fetched,
     * and is sent unchanged with the upload call.
     */
    private var actionType: String by intentStringExtra("actionType", "add")
    /**
     * Existing record: its image urls prefill the views, and it forms the base of the submitted
     * parameters.
     */
    private var data: JSONObject? by intentJsonOrNullExtra("data")

    /**
     * Upload results stay null until the matching upload succeeds in this screen.
     */
    private var json1: JSONObject? = null
    private var json2: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license_special_upload)

        initEvent()
        initData()
        loadData()
    }

    override fun initData() {
        // With no record there is nothing to prefill; this also runs again from loadData's
        // callback after a fetch.
        if (data == null) return
        findViewById<KtImageView>(R.id.imageUpload1).apply {
            imgGlide(data!!.gotString("useSignImgUrl"))
        }
        findViewById<KtImageView>(R.id.imageUpload2).apply {
            imgGlide(data!!.gotString("registrationImgUrl"))
        }
    }

    override fun loadData() {
        // Fetches only when no record was passed and the mode is still "add", so a caller-supplied
        // record is never replaced.
        if (data == null && actionType == "add") {
            apiCar.getCarSpecialLicenseData(id, 1).okSuccess(base, true) {
                data = it.data
                actionType = "edit"
                initData()
            }
        }
    }

    override fun initEvent() {
        // Both views share one dialog, and each click sets its sample image, text and path
        // callback before showing it. The last click therefore decides which upload a chosen photo
        // goes to.
        val dialog = TakePhotoDialog(this)
        findViewById<KtImageView>(R.id.imageUpload1).setOnClickListener {
            // scalePhoto gets the view's current display string, and the photo dialog opens from
            // its callback.
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload1).displayString) {
                dialog.image(R.mipmap.img_license_special_sample1,)
                    .text("请上传特种设备使用标志（加气证）\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback { certificate1(it) }
                    .show()
            }
        }
        findViewById<KtImageView>(R.id.imageUpload2).setOnClickListener {
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload2).displayString) {
                dialog.image(R.mipmap.img_license_special_sample2,)
                    .text("请上传特种设备使用登记证（钢瓶证）\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback { certificate2(it) }
                    .show()
            }
        }
        findViewById<Button>(R.id.buttonOk).setDelayClickListener { ok() }
    }

    fun certificate1(path: String){
        // The local file is shown only after the upload succeeds, so a failed upload leaves the
        // previous image and json1 as they were.
        apiUpload.certificate(25, path).okSuccess(base, false) {
            json1 = it.data
            findViewById<KtImageView>(R.id.imageUpload1).apply {
                imgGlide("file://" + path)
            }
        }
    }

    fun certificate2(path: String){
        apiUpload.certificate(26, path).okSuccess(base, false) {
            json2 = it.data
            findViewById<KtImageView>(R.id.imageUpload2).apply {
                imgGlide("file://" + path)
            }
        }
    }

    private fun ok(){
        // Checks the displayed image, not json1, so an image prefilled from data passes without a
        // new upload.
        if (findViewById<KtImageView>(R.id.imageUpload1).displayString.isEmpty()){
            "请上传特种设备使用标志（加气证）".toast()
            return
        }
        if (findViewById<KtImageView>(R.id.imageUpload2).displayString.isEmpty()){
            "请上传特种设备使用登记证（钢瓶证）".toast()
            return
        }

        // In edit mode without new photos, json1 and json2 are still null when they are combined
        // with data.
        apiCar.carSpecialLicenseUpload(id, actionType).param(data + json1 + json2).okSuccess(base, false) {
            "上传成功".toast()
            // Asks the info page to refresh, then closes this screen with finish(1000).
            updatePage(LicenseSpecialInfoActivity::class)
            finish(1000)
        }
    }

    /** Shows a url or file path, a path relative to the base url, a #color or a mipmap name. */
    private fun ImageView.imgGlide(url: String) {
        fun load(path: String) {
            if (this is KtImageView) {
                // File sources are stored in pathString and all others in urlString.
                if (path.startsWith("file:")) pathString = path else urlString = path
            }
            Glide.with(this)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(path)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(this)
        }

        // For example, "/img/a.jpg" loads as KtUi.baseUrl + "/img/a.jpg", while "http…" and
        // "file:…" strings load unchanged.
        if (url.startsWith("http") || url.startsWith("file:")) {
            load(url)
        } else if (url.startsWith("/")) {
            load(KtUi.baseUrl + url)
        } else if (url.startsWith("#")) {
            val color = try {
                Color.parseColor(url)
            } catch (e: Exception) {
                // An unparsable colour falls back to 0, which is fully transparent.
                0
            }
            setImageDrawable(ColorDrawable(color))
        } else {
            try {
                // Any other string is looked up by name as a mipmap in this app's package.
                setImageResource(context.resources.getIdentifier(url, "mipmap", context.packageName))
            } catch (e: Exception) {
            }
        }
    }

}
