/*
 * Lets the user add a ship: take a photo of the first page of its register, upload it, fill in
 * name, number and owner, then submit. A tap on imageUpload goes through scalePhoto, which is
 * given a lambda that opens the photo dialog. The dialog's path callback calls certificate, which
 * uploads the file, shows it and keeps the response data in json. ok checks the form and sends
 * json together with the three fields to apiShip. json therefore holds what the last successful
 * upload returned, or null if no upload has succeeded.
 */
package com.ld.item_car.ui.car3

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.ld.item_car.R
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiShip
import com.tencent.qcloud.tuicore.api.apiUpload
import com.tencent.qcloud.tuicore.ld.selectMainTab
import kotlinx.android.synthetic.main.activity_car3_add.*

import org.json.JSONObject

@Router("addShip")
class Car3AddActivity : BaseActivity() {
    private var json: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car3_add)
        initEvent()
        loadData()
    }

    override fun initEvent() {
        // Built once per screen, so every tap reuses the same dialog and its path callback.
        val takePhotoDialog = TakePhotoDialog(this@Car3AddActivity)
            .image(R.mipmap.img_ship_book1_sample)
            .text("请上传船舶簿第一页\n请保证信息清晰，避免模糊、反光")
            .setOnPathCallback {
                certificate(it)
            }
        imageUpload.setOnClickListener {
            scalePhoto(imageUpload.displayString) {
                takePhotoDialog.show()
            }
        }
        buttonOk.setDelayClickListener {
            ok()
        }
    }

    private fun certificate(path: String) {
        // The image is updated and json is set only when the upload succeeds.
        apiUpload.certificate(20, path).okSuccess(base) {
            // Show the uploaded photo, resolving the source like a ktui image path
            val imageView: ImageView = imageUpload
            val url = "file://$path"
            if (url.startsWith("http") || url.startsWith("file:")) {
                if (imageView is KtImageView) {
                    if (url.startsWith("file:")) {
                        imageView.pathString = url
                    } else {
                        imageView.urlString = url
                    }
                }
                Glide.with(imageView)
                    .setDefaultRequestOptions(GLIDE_OPTION)
                    .load(url)
                    .dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(imageView)
            } else if (url.startsWith("/")) {
                val fullUrl = KtUi.baseUrl + url
                if (imageView is KtImageView) {
                    if (fullUrl.startsWith("file:")) {
                        imageView.pathString = fullUrl
                    } else {
                        imageView.urlString = fullUrl
                    }
                }
                Glide.with(imageView)
                    .setDefaultRequestOptions(GLIDE_OPTION)
                    .load(fullUrl)
                    .dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(imageView)
            } else if (url.startsWith("#")) {
                var color = 0
                try {
                    // If parsing fails, color stays 0, so a fully transparent drawable is shown.
                    color = Color.parseColor(url)
                } catch (e: Exception) {
                }
                imageView.setImageDrawable(ColorDrawable(color))
            } else {
                try {
                    // Any other value is looked up as a mipmap resource name in the app's own
                    // package.
                    imageView.setImageResource(
                        imageView.context.resources.getIdentifier(url, "mipmap", imageView.context.packageName)
                    )
                } catch (e: Exception) {
                }
            }
            json = it.data
        }
    }

    private fun ok() {
        // Fields are checked in the order name, number, owner; the first empty one shows its hint
        // as the toast and stops the submission.
        if (formShipName.isEmpty()) {
            toast(formShipName.hint.toString()); return
        }
        if (formShipNo.isEmpty()) {
            toast(formShipNo.hint.toString()); return
        }
        if (formShipOwner.isEmpty()) {
            toast(formShipOwner.hint.toString()); return
        }
        // The three form fields are added after the upload data from json, all in one request.
        apiShip.addShip()
            .param(json)
            .param("shipName", formShipName.getString())
            .param("imo", formShipNo.getString())
            .param("owner", formShipOwner.getString())
            .okSuccess(base) {
                toast(it.msg)
                // Switches the main screen to the Car3Fragment tab, then opens Car3InfoActivity
                // with the id returned by addShip.
                selectMainTab(Car3Fragment::class)
                openIntent(Car3InfoActivity::class)
                    .putExtra("id", it.gotString("id"))
                    .startFinish(1000)
            }
    }
}
