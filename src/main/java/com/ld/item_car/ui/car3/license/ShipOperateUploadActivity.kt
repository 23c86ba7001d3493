/*
 * Uploads a ship operating licence photo together with the ship name, operator and operator
 * number, optionally prefilled from a JSON extra. Tapping the image opens a preview and then a
 * photo dialog, and the chosen path goes to certificate, which uploads it, keeps the response data
 * in json and shows the local file. ok checks the photo and the three form fields in order, then
 * sends them with data and json to shipOperateUpload. The private loadImage extension picks how to
 * show an image from the prefix of its string.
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
import com.lorsator.ktui.R as KtUiR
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

@Router("shipOperateUpload")
class ShipOperateUploadActivity : BaseActivity() {

    /**
     * Passed as the first argument of shipOperateUpload, together with actionType.
     */
    private val id: String by intentStringExtra("id")
    /**
     * Falls back to "add" when the intent has no actionType extra.
     */
    private val actionType: String by intentStringExtra("actionType", "add")
    /**
     * When it is null, initData leaves the form empty, and ok still passes it to plus together
     * with json.
     */
    private var data: JSONObject? by intentJsonOrNullExtra("data")
    /**
     * Stays null until a certificate upload's success callback stores result.data, so ok may send
     * json as null if no new photo was taken.
     */
    private var json: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ship_operate_upload)
        // Listeners are set up before initData fills the views from data.
        initEvent()
        initData()
    }

    override fun initData() {
        // Each field is read with gotString, and imgUrl goes through loadImage, so a relative path
        // like "/a.png" gets KtUi.baseUrl as a prefix.
        data?.let {
            findViewById<KtImageView>(R.id.imageUpload).let { imageView ->
                imageView.loadImage(it.gotString("imgUrl"))
            }
            findViewById<KtFormEditView>(R.id.formShipName).text = it.gotString("shipName")
            findViewById<KtFormEditView>(R.id.formOperator).text = it.gotString("operatorUser")
            findViewById<KtFormEditView>(R.id.formOperatorNo).text = it.gotString("operatorUserNo")
        }
    }

    override fun initEvent() {
        val takePhotoDialog = TakePhotoDialog(this)
        findViewById<KtImageView>(R.id.imageUpload).setOnClickListener {
            // The current image is previewed first, and the photo dialog only opens from the
            // callback passed to scalePhoto.
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload).displayString) {
                takePhotoDialog
                    .image(R.mipmap.img_ship_operate_sample)
                    .text("请上传船舶运营许可证\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback { path ->
                        certificate(path)
                    }
                    .show()
            }
        }
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    fun certificate(path: String) {
        // The photo is shown only inside the success callback, so the preview changes after the
        // upload and not before.
        apiUpload
            .certificate(23, path)
            .okSuccess(getBase()) { result ->
                json = result.data
                findViewById<KtImageView>(R.id.imageUpload).loadImage("file://$path")
            }
    }

    private fun ok() {
        // The photo check comes before the field checks. Each failed check shows one toast and
        // returns, so at most one message appears per tap.
        if (findViewById<KtImageView>(R.id.imageUpload).displayString.isEmpty()) {
            toast("请上传船舶运营许可证照片")
            return
        }
        if (findViewById<KtFormEditView>(R.id.formShipName).isEmpty()) {
            // The field's own hint is used as the toast text, so the message follows whatever the
            // layout sets as hint.
            toast(findViewById<KtFormEditView>(R.id.formShipName).hint.toString())
            return
        }
        if (findViewById<KtFormEditView>(R.id.formOperator).isEmpty()) {
            toast(findViewById<KtFormEditView>(R.id.formOperator).hint.toString())
            return
        }
        if (findViewById<KtFormEditView>(R.id.formOperatorNo).isEmpty()) {
            toast(findViewById<KtFormEditView>(R.id.formOperatorNo).hint.toString())
            return
        }
        // The upload merges data with json, and the three explicit params come after that merge.
        apiUpload
            .shipOperateUpload(id, actionType)
            .param(data.plus(json))
            .param("shipName", findViewById<KtFormEditView>(R.id.formShipName).getString())
            .param("operatorUser", findViewById<KtFormEditView>(R.id.formOperator).getString())
            .param("operatorUserNo", findViewById<KtFormEditView>(R.id.formOperatorNo).getString())
            .okSuccess(getBase()) {
                toast(it.msg)
                updatePage(ShipOperateInfoActivity::class)
                finish(1000)
            }
    }

    /**
     * Shows [url] in this view: http/file links load directly, paths starting with "/" are
     * prefixed with the base url, "#..." is a color, anything else a mipmap resource name.
     */
    private fun ImageView.loadImage(url: String) {
        if (url.startsWith("http") || url.startsWith("file:")) {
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
                .placeholder(KtUiR.mipmap.kt_default_load)
                .error(KtUiR.mipmap.kt_default_error)
                .into(this)
        } else if (url.startsWith("/")) {
            val fullUrl = KtUi.baseUrl + url
            if (this is KtImageView) {
                // This tests the joined string, so whether it counts as a file path depends on
                // what KtUi.baseUrl starts with.
                if (fullUrl.startsWith("file:")) {
                    pathString = fullUrl
                } else {
                    urlString = fullUrl
                }
            }
            Glide.with(this)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(fullUrl)
                .dontAnimate()
                .placeholder(KtUiR.mipmap.kt_default_load)
                .error(KtUiR.mipmap.kt_default_error)
                .into(this)
        } else if (url.startsWith("#")) {
            // 0 is the fallback. "#FF0000" parses to opaque red, while a string like "#zz" makes
            // parseColor throw, so color stays 0 and the drawable is fully transparent.
            var color = 0
            try {
                color = Color.parseColor(url)
            } catch (e: Exception) {
            }
            setImageDrawable(ColorDrawable(color))
        } else {
            try {
                // Any other string is looked up as a mipmap name in the app package, and
                // exceptions are ignored.
                setImageResource(context.resources.getIdentifier(url, "mipmap", context.packageName))
            } catch (e: Exception) {
            }
        }
    }

}
