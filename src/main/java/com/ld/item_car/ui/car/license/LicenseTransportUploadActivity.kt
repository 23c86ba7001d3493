/*
 * Screen for uploading a road transport licence photo, for either a new record or an edit of an
 * existing one. It reads `id`, `actionType` and an optional record from the intent, and fills the
 * image and form fields from that record. A tapped image is passed to `scalePhoto`, whose callback
 * opens a photo dialog. The chosen file goes to `certificate`, whose response is kept in `json`
 * and overwrites the plate and road number fields. `ok` then posts the original record merged with
 * that response, refreshes the info page and closes the screen.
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
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentJsonOrNullExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import com.tencent.qcloud.tuicore.api.apiUpload
import org.json.JSONObject

@Router("licenseTransportUpload")
class LicenseTransportUploadActivity : BaseActivity() {

    private val id by intentStringExtra("id")
    /**
     * Falls back to "add" when the intent carries no action type.
     */
    private val actionType by intentStringExtra(key = "actionType", def = "add")
    /**
     * Record passed in for editing; when it is null, `initData` leaves every field blank.
     */
    private var data by intentJsonOrNullExtra("data")
    /**
     * Result of the last successful certificate upload; it stays null until a photo is processed.
     */
    private var json: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license_transport_upload)
        initEvent()
        initData()
    }

    override fun initData() {
        data?.let {
            findViewById<ImageView>(R.id.imageUpload).load(it.gotString("imgUrl"))
            findViewById<KtFormEditView>(R.id.formPlateNo).text = it.gotString("transportPlateNo")
            findViewById<KtFormEditView>(R.id.formLicenseCode).text = it.gotString("transportRoadNum")
        }
    }

    override fun initEvent() {
        findViewById<KtTitleView>(R.id.titleView).setDelayRightListener {

        }

        // A single dialog is built here and reused on every tap; each picked path goes straight to
        // `certificate`.
        val dialog = TakePhotoDialog(this)
            .image(R.mipmap.img_license_transport_sample)
            .text("请上传道路运输证照片\n请保证信息清晰，避免模糊、反光")
            .setOnPathCallback {
                certificate(it)
            }

        findViewById<KtImageView>(R.id.imageUpload).setOnClickListener {
            // Passes the currently shown image source; the callback reopens the photo dialog.
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload).displayString) {
                dialog.show()
            }
        }

        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    private fun certificate(path: String) {
        apiUpload.certificate(10, path)
            .okSuccess(baseView = getBase()) {
                json = it.data
                findViewById<ImageView>(R.id.imageUpload).load("file://${path}")
                findViewById<KtFormEditView>(R.id.formPlateNo).text = it.gotString("transportPlateNo")
                findViewById<KtFormEditView>(R.id.formLicenseCode).text = it.gotString("transportRoadNum")
            }
    }

    private fun ok() {
        // Blocks submission while the image view reports an empty displayed source.
        if (findViewById<KtImageView>(R.id.imageUpload).displayString.isEmpty()) {
            toast("请上传道路运输证照片")
            return
        }
        // Sends the edited record and the latest recognition result together as request
        // parameters.
        apiCar.carTransportLicenseUpload(id, actionType)
            .param(data + json)
            .okSuccess(baseView = getBase()) {
                toast("上传成功")
                updatePage(LicenseTransportInfoActivity::class)
                // Closes one second after the success toast.
                finish(delayMs = 1000)
            }
    }

    /** Shows a url, file path, server-relative path, "#color" or mipmap name in the image view. */
    private fun ImageView.load(url: String) {
        // Checks run in order: "http" or "file:" URLs load as given, and "/img/a.png" becomes
        // KtUi.baseUrl + "/img/a.png". An unparsable "#" colour falls back to 0, which is
        // transparent. Any other value is looked up as a mipmap name, and exceptions from that
        // lookup are ignored.
        when {
            url.startsWith("http") || url.startsWith("file:") -> loadGlide(url)
            url.startsWith("/") -> loadGlide(KtUi.baseUrl + url)
            url.startsWith("#") -> {
                val color = try {
                    Color.parseColor(url)
                } catch (e: Exception) {
                    0
                }
                setImageDrawable(ColorDrawable(color))
            }
            else -> try {
                setImageResource(context.resources.getIdentifier(url, "mipmap", context.packageName))
            } catch (e: Exception) {
            }
        }
    }

    private fun ImageView.loadGlide(url: String) {
        // KtImageView keeps file URLs in `pathString` and all other URLs in `urlString`.
        if (this is KtImageView) {
            if (url.startsWith("file:")) {
                pathString = url
            } else {
                urlString = url
            }
        }
        Glide.with(this)
            .setDefaultRequestOptions(GLIDE_OPTION)
            .load(url)
            .dontAnimate()
            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
            .error(com.lorsator.ktui.R.mipmap.kt_default_error)
            .into(this)
    }
}
