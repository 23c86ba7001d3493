/*
 * Collects a ship nationality certificate photo plus ship name, IMO number and port of registry,
 * then submits them as a new or edited record. Intent extras give the record id, the action type
 * (default "add") and, when editing, the existing record JSON that prefills the form. A photo
 * picked from the dialog goes to certificate, which uploads it and keeps the server's reply in
 * json. The confirm button runs ok, which checks the inputs, merges data with json and submits,
 * then refreshes the info page and closes.
 */
package com.ld.item_car.ui.car3.license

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
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentJsonOrNullExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import org.json.JSONObject

@Router("shipNationUpload")
class ShipNationUploadActivity : BaseActivity() {
    private val id: String by intentStringExtra("id")
    private val actionType: String by intentStringExtra("actionType", "add")
    /**
     * Null when adding; when present, initData prefills the form from it and ok sends it as the
     * base of the request.
     */
    private var data: JSONObject? by intentJsonOrNullExtra("data")
    /**
     * Server reply from the latest certificate upload; stays null until a photo upload succeeds.
     */
    private var json: JSONObject? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ship_nation_upload)
        // Listeners are set before the form is prefilled; both use views from the layout set just
        // above.
        initEvent()
        initData()
    }

    override fun initData() {
        data?.run {
            findViewById<KtImageView>(R.id.imageUpload).loadImageUrl(gotString("imgUrl"))
            findViewById<KtFormEditView>(R.id.formShipName).text = gotString("shipName")
            findViewById<KtFormEditView>(R.id.formShipNo).text = gotString("imo")
            findViewById<KtFormEditView>(R.id.formPortOf).text = gotString("portOfRegistry")
        }
    }

    override fun initEvent() {
        // One dialog is created here and reused on every image tap.
        val dialog = TakePhotoDialog(this)
        findViewById<KtImageView>(R.id.imageUpload).setOnClickListener {
            scalePhoto(
                findViewById<KtImageView>(R.id.imageUpload).displayString
            ) {
                // The picked path goes to certificate; the image only changes once that upload
                // succeeds.
                dialog.image(R.mipmap.img_ship_nation_sample)
                    .text("请上传船舶国籍证书\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback {
                        certificate(it)
                    }
                    .show()
            }
        }
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    fun certificate(path: String) {
        // Upload type code 22 is passed unchanged; on failure json and the image stay as they
        // were.
        apiUpload.certificate(22, path)
            .okSuccess(getBase()) {
                json = it.data
                findViewById<KtImageView>(R.id.imageUpload).loadImageUrl("file://" + path)
            }
    }

    private fun ok() {
        // Checks run in screen order and stop at the first failure, so only one hint is shown per
        // tap.
        if (findViewById<KtImageView>(R.id.imageUpload).displayString.isEmpty()) {
            toast("请上传船舶国籍证书照片")
            return
        }
        if (findViewById<KtFormEditView>(R.id.formShipName).isEmpty()) {
            toast(findViewById<KtFormEditView>(R.id.formShipName).hint.toString())
            return
        }
        if (findViewById<KtFormEditView>(R.id.formShipNo).isEmpty()) {
            toast(findViewById<KtFormEditView>(R.id.formShipNo).hint.toString())
            return
        }
        if (findViewById<KtFormEditView>(R.id.formPortOf).isEmpty()) {
            toast(findViewById<KtFormEditView>(R.id.formPortOf).hint.toString())
            return
        }
        // The record JSON is merged with the upload reply, and the three form values are then
        // added as separate params.
        apiUpload.shipNationUpload(
            id,
            actionType
        ).param(data.plus(json))
            .param("shipName", findViewById<KtFormEditView>(R.id.formShipName).getString())
            .param("imo", findViewById<KtFormEditView>(R.id.formShipNo).getString())
            .param("portOfRegistry", findViewById<KtFormEditView>(R.id.formPortOf).getString())
            .okSuccess(getBase()) {
                toast(it.msg)
                // Asks the info page to reload, then closes after a 1000 ms delay so the toast can
                // be seen.
                updatePage(ShipNationInfoActivity::class)
                finish(1000)
            }
    }

    /**
     * Loads an image from a url or file path, a server-relative path ("/..."),
     * a color string ("#...") or a mipmap resource name.
     */
    private fun ImageView.loadImageUrl(url: String) {
        if (url.startsWith("http") || url.startsWith("file:")) {
            loadRemoteImage(url)
        } else if (url.startsWith("/")) {
            // A path such as "/img/a.jpg" becomes KtUi.baseUrl followed by "/img/a.jpg".
            loadRemoteImage(KtUi.baseUrl + url)
        } else if (url.startsWith("#")) {
            // If parsing fails, color stays 0, so the drawable is fully transparent.
            var color = 0
            try {
                color = Color.parseColor(url)
            } catch (e: Exception) {
            }
            setImageDrawable(ColorDrawable(color))
        } else {
            try {
                // Any other string is looked up as a mipmap resource name in this app's package.
                setImageResource(context.resources.getIdentifier(url, "mipmap", context.packageName))
            } catch (e: Exception) {
            }
        }
    }

    private fun ImageView.loadRemoteImage(url: String) {
        // A KtImageView records the source before loading: file URLs go in pathString, all others
        // in urlString.
        if (this is KtImageView) {
            if (url.startsWith("file:")) {
                pathString = url
            } else {
                urlString = url
            }
        }
        // Shows the library's loading placeholder while the image loads and its error image if
        // loading fails.
        Glide.with(this)
            .setDefaultRequestOptions(GLIDE_OPTION)
            .load(url)
            .dontAnimate()
            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
            .error(com.lorsator.ktui.R.mipmap.kt_default_error)
            .into(this)
    }
}
