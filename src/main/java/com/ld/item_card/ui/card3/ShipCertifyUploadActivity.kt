package com.ld.item_card.ui.card3

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.ld.item_card.R
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.plus
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiShip
import com.tencent.qcloud.tuicore.api.apiUpload

import org.json.JSONObject

@Router("shipCertifyUpload")
class ShipCertifyUploadActivity : BaseActivity() {

    private val claimIDStr by intentStringExtra("claimIDStr")

    private var cache = Json()
    private var json: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ship_certify_upload)
        initEvent()
        loadData()
    }

    override fun initEvent() {
        // One dialog instance is reused for every tap.
        val dialog = TakePhotoDialog(this)
        findViewById<KtImageView>(R.id.imageUpload).setOnClickListener {
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload).displayString) {
                dialog.image(R.mipmap.img_ship_certify1_sample)
                    .text("请上传船员适任证书\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback {
                        certificate(it)
                    }.show()
            }
        }
        findViewById<Button>(R.id.buttonOk).setDelayClickListener { ok() }
    }

    override fun loadData() {
        apiShip.shipCertifyInfo(claimIDStr, null).ok {
            if (it.success) {
                cache = it.data
                findViewById<KtImageView>(R.id.imageUpload).loadImage(it.gotString("imgUrlName"))
                findViewById<KtFormEditView>(R.id.formLicenseCode).text = it.gotString("certNo")
            }
        }
    }

    fun certificate(path: String) {
        apiUpload.certificate(24, path).okSuccess(base) {
            json = it.data
            findViewById<KtImageView>(R.id.imageUpload).loadImage("file://$path")
        }
    }

    private fun ok() {
        // Each check shows a toast and stops the submit.
        if (findViewById<KtImageView>(R.id.imageUpload).displayString.isEmpty()) return toast("请上传内河船舶船员适任证书照片")
        if (findViewById<KtFormEditView>(R.id.formLicenseCode).isEmpty()) return toast(findViewById<KtFormEditView>(R.id.formLicenseCode).hint)
        // json stays null until a photo is uploaded on this screen, so cache from loadData() is
        // merged with the latest upload response; certNo is then taken from the form.
        apiShip.shipCertifyEdit(claimIDStr).param(cache + json)
            .param("certNo", findViewById<KtFormEditView>(R.id.formLicenseCode).getString()).okSuccess(base) {
                toast(it.msg)
                updatePage(ShipCertifyInfoActivity::class)
                finish(500L)
            }
    }

    /** Shows a url, file path, relative server path, "#color" or mipmap name in the view. */
    private fun ImageView.loadImage(url: String) {
        when {
            url.startsWith("http") || url.startsWith("file:") -> loadWithGlide(url)
            // A relative path gets the base url prepended, e.g. "/a.jpg" becomes KtUi.baseUrl +
            // "/a.jpg".
            url.startsWith("/") -> loadWithGlide(KtUi.baseUrl + url)
            url.startsWith("#") -> {
                val color = try {
                    Color.parseColor(url)
                } catch (e: Exception) {
                    // An unparsable "#..." string falls back to 0, which draws a fully transparent
                    // color.
                    0
                }
                setImageDrawable(ColorDrawable(color))
            }
            else -> try {
                // getIdentifier returns 0 for an unknown mipmap name; any exception from setting
                // it is ignored and the current image is left unchanged.
                setImageResource(context.resources.getIdentifier(url, "mipmap", context.packageName))
            } catch (e: Exception) {
            }
        }
    }

    private fun ImageView.loadWithGlide(url: String) {
        if (this is KtImageView) {
            // Local files and remote urls are stored in separate KtImageView properties before
            // Glide loads the image.
            if (url.startsWith("file:")) pathString = url else urlString = url
        }
        Glide.with(this).setDefaultRequestOptions(GLIDE_OPTION).load(url).dontAnimate()
            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
            .error(com.lorsator.ktui.R.mipmap.kt_default_error)
            .into(this)
    }
}
