/*
 * Lets the user photograph page one and page four of a ship book, fill in the ship name, IMO,
 * official number and owner, and submit everything. onCreate wires the click handlers, fills the
 * form from the "data" extra, then, in add mode with no data, fetches existing data for the id.
 * Each chosen photo is uploaded at once, with its response kept in json1 or json4. ok() validates
 * the form and sends data, both upload results and the field values with the current actionType.
 */
package com.ld.item_car.ui.car3.license

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ld.item_car.R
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
import com.tencent.qcloud.tuicore.api.apiShip
import com.tencent.qcloud.tuicore.api.apiUpload
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import kotlinx.android.synthetic.main.activity_ship_book_upload.*
import org.json.JSONObject

/**
 * 船舶簿上传
 */
@Router("shipBookUpload")
class ShipBookUploadActivity : BaseActivity() {
    private val id: String by intentStringExtra("id")
    /**
     * Starts as the extra or "add"; loadData switches it to "edit" once server data arrives, so a
     * later submit goes out as an edit.
     */
    private var actionType: String by intentStringExtra("actionType", "add")

    /**
     * Null unless passed in or fetched; its keys are sent along on submit, together with the
     * upload results.
     */
    private var data: JSONObject? by intentJsonOrNullExtra("data")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ship_book_upload)
        initEvent()
        initData()
        loadData()
    }

    /**
     * Called from onCreate and again after a fetch; it does nothing while data is null, and image
     * values pass through the private setImageResource extension, so relative paths get the base
     * URL.
     */
    override fun initData() {
        data?.let {
            imageUpload1.setImageResource(it.gotString("imgUrl"))
            imageUpload4.setImageResource(it.gotString("backImgUrl"))
            formShipName.text = it.gotString("shipName")
            formShipNo.text = it.gotString("imo")
            formOfficialNo.text = it.gotString("oficialNo")
            formShipOwner.text = it.gotString("owner")
        }
    }

    override fun loadData() {
        // Fetching only happens when nothing was passed and the mode is "add", so an explicit
        // "edit" launch without data never loads anything.
        if (data == null && actionType == "add") {
            apiShip.getShipBookData(id, 1).okSuccess(base, true) {
                data = it.data
                actionType = "edit"
                initData()
            }
        }
    }

    override fun initEvent() {
        // One dialog serves both images; each click sets its sample image, text and path callback
        // again before showing it, so the callback always matches the tapped image.
        val dialog = TakePhotoDialog(this)

        imageUpload1.setOnClickListener {
            scalePhoto(imageUpload1.displayString) {
                dialog.image(R.mipmap.img_ship_book1_sample)
                    .text("请上传船舶簿第一页\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback {
                        certificate1(it)
                    }.show()
            }
        }
        imageUpload4.setOnClickListener {
            scalePhoto(imageUpload4.displayString) {
                dialog.image(R.mipmap.img_ship_book4_sample)
                    .text("请上传船舶簿第四页\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback {
                        certificate4(it)
                    }.show()
            }
        }
        buttonOk.setDelayClickListener { ok() }
    }

    /**
     * Each stays null until the matching upload succeeds.
     */
    private var json1: JSONObject? = null
    private var json4: JSONObject? = null

    fun certificate1(path: String) {
        // The preview and json1 change only in the success callback, so a failed upload leaves the
        // previous image and result in place.
        apiUpload.certificate(20, path).okSuccess(base) {
            json1 = it.data
            imageUpload1.setImageResource("file://$path")
        }
    }

    fun certificate4(path: String) {
        apiUpload.certificate(21, path).okSuccess(base) {
            json4 = it.data
            imageUpload4.setImageResource("file://$path")
        }
    }

    private fun ok() {
        // Checks run in order and stop at the first missing item; the form checks toast the
        // field's hint as the message.
        if (imageUpload1.displayString.isEmpty()) {
            toast("请上传船舶簿第一页照片")
            return
        }
        if (imageUpload4.displayString.isEmpty()) {
            toast("请上传船舶簿第四页照片")
            return
        }
        if (formShipName.isEmpty()) {
            toast(formShipName.hint.toString())
            return
        }
        if (formShipNo.isEmpty()) {
            toast(formShipNo.hint.toString())
            return
        }
        if (formOfficialNo.isEmpty()) {
            toast(formOfficialNo.hint.toString())
            return
        }
        if (formShipOwner.isEmpty()) {
            toast(formShipOwner.hint.toString())
            return
        }
        // The form values are added after the merged JSON from data, json1 and json4.
        val link =
            apiUpload.shipBookUpload(id, actionType).param(data + json1 + json4)
                .param("shipName", formShipName.getString())
                .param("imo", formShipNo.getString())
                .param("oficialNo", formOfficialNo.getString())
                .param("owner", formShipOwner.getString())
        link.okSuccess(base) {
            toast(it.msg)
            // Refreshes the ShipBookInfoActivity page before this screen closes.
            updatePage(ShipBookInfoActivity::class)
            finish(1000)
        }
    }

    /**
     * Shows [url] as a remote or local image ("http", "file:", or a path relative to the base url),
     * as a "#" color, or otherwise as the name of a mipmap resource.
     */
    private fun ImageView.setImageResource(url: String) {
        if (url.startsWith("http") || url.startsWith("file:")) {
            loadImage(url)
        } else if (url.startsWith("/")) {
            loadImage(KtUi.baseUrl + url)
        } else if (url.startsWith("#")) {
            // An unparsable "#" string leaves color at 0, which gives a transparent ColorDrawable.
            var color = 0
            try {
                color = Color.parseColor(url)
            } catch (e: Exception) {
            }
            setImageDrawable(ColorDrawable(color))
        } else {
            try {
                // Any other string is looked up by name as a mipmap in the app package, and any
                // exception is ignored.
                setImageResource(context.resources.getIdentifier(url, "mipmap", context.packageName))
            } catch (e: Exception) {
            }
        }
    }

    private fun ImageView.loadImage(url: String) {
        // On a KtImageView, a "file:" URL is stored in pathString and any other URL in urlString.
        if (this is KtImageView) {
            if (url.startsWith("file:")) {
                pathString = url
            } else {
                urlString = url
            }
        }
        // Glide uses the shared GLIDE_OPTION, no animation, and the library's placeholder and
        // error images.
        Glide.with(this)
            .setDefaultRequestOptions(GLIDE_OPTION)
            .load(url)
            .dontAnimate()
            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
            .error(com.lorsator.ktui.R.mipmap.kt_default_error)
            .into(this)
    }
}
