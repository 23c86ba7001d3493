/*
 * Lets the user supply a road transport operating license for the vehicle given by the intent's
 * id, either as an electronic license photo in upload view 1 or as a paper transport certificate
 * photo in upload view 2. isPaper decides which view shows and which request ok() sends. Picking a
 * photo in either view sends its local path to apiUpload.certificate, keeps the returned data in
 * json1 or json2 and shows the photo; that stored object, not the image, is what ok() posts. When
 * a data extra is passed in, initData fills the matching view, its JSON slot and the code field,
 * and switches actionType from add to edit.
 */
package com.ld.item_car.ui.car.license

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.ld.item_car.R
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.ktui.custom.KtTitleView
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

/**
 * 道路运输经营许可证
 */
@Router("licenseOperationUpload")
class LicenseOperationUploadActivity : BaseActivity() {

    /**
     * Vehicle id read from the intent extra "id"; it is the first argument of both upload requests
     * in ok().
     */
    private val id: String by intentStringExtra("id")
    /**
     * Existing license record from the "data" extra, or null for a fresh upload; when null,
     * initData changes nothing, so the layout's own visibility and the empty JSON slots stay as
     * they are.
     */
    private var data: JSONObject? by intentJsonOrNullExtra("data")

    /**
     * Selects the mode: false shows viewUpload1 and makes ok() post json1 as an operating license,
     * true shows viewUpload2 and makes it post json2 as a paper transport certificate.
     */
    private var isPaper = false
    /**
     * Sent only with the operating license request; it becomes "edit" once initData has read a
     * record, while the paper request always sends "addPaper".
     */
    private var actionType = "add"
    /**
     * Request body for the non-paper upload, filled from data or from the certificate1 result; it
     * starts as an empty object.
     */
    private var json1: JSONObject = Json()
    /**
     * Request body for the paper upload, filled from data or from certificate2; the mode buttons
     * never reset either slot, so switching back and forth keeps earlier results.
     */
    private var json2: JSONObject = Json()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license_operation_upload)
        // Both calls look up views by id, so they must come after setContentView.
        initEvent()
        initData()
    }

    override fun initData() {
        // One record serves both modes: its isPaper flag decides whether it fills json1 and image
        // 1, or json2, image 2 and the code field.
        data?.let {
            isPaper = it.gotBoolean("isPaper")
            findViewById<LinearLayout>(R.id.viewUpload1).visibility = if (!isPaper) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.viewUpload2).visibility = if (isPaper) View.VISIBLE else View.GONE
            if (!isPaper) {
                // The whole record becomes the request body, so an edit made without a new photo
                // sends the stored fields back unchanged.
                json1 = it
                findViewById<KtImageView>(R.id.imageUpload1).run {
                    // The prefix of imgUrl picks one of four display routes below.
                    val path = it.gotString("imgUrl")
                    when {
                        // Absolute URLs and file URIs are loaded as given; a file: value is
                        // recorded through setPathString and any other through setUrlString, and
                        // ok() later checks displayString to decide whether an image is present.
                        path.startsWith("http") || path.startsWith("file:") -> {
                            if (this is KtImageView) {
                                if (path.startsWith("file:")) setPathString(path)
                                else setUrlString(path)
                            }
                            // Glide loads with the shared GLIDE_OPTION defaults and no animation,
                            // showing the library's loading image while pending and its error
                            // image on failure.
                            Glide
                                .with(this)
                                .setDefaultRequestOptions(GLIDE_OPTION)
                                .load(path)
                                .dontAnimate()
                                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                                .into(this)
                        }
                        // A leading slash is treated as a server-relative path, e.g.
                        // "/upload/a.jpg" becomes KtUi.baseUrl + "/upload/a.jpg"; the file: test
                        // on the joined URL only matters if baseUrl itself starts with file:.
                        path.startsWith("/") -> {
                            val url = KtUi.baseUrl + path
                            if (this is KtImageView) {
                                if (url.startsWith("file:")) setPathString(url)
                                else setUrlString(url)
                            }
                            // Same Glide settings as the absolute-URL branch, applied to the
                            // joined URL.
                            Glide
                                .with(this)
                                .setDefaultRequestOptions(GLIDE_OPTION)
                                .load(url)
                                .dontAnimate()
                                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                                .into(this)
                        }
                        // A value such as "#FF0000" is painted as a solid color drawable instead
                        // of a picture.
                        path.startsWith("#") -> {
                            try {
                                setImageDrawable(
                                    ColorDrawable(
                                        Color.parseColor(
                                            path
                                        )
                                    )
                                )
                            } catch (e: Exception) {
                                // Color.parseColor throws IllegalArgumentException on a malformed
                                // value such as "#12", and the view then gets a transparent
                                // drawable.
                                setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                            }
                        }
                        else -> {
                            // Any other value is taken as a mipmap resource name in this app's
                            // package and resolved through getIdentifier.
                            try {
                                setImageResource(
                                    context.resources.getIdentifier(
                                        path,
                                        "mipmap",
                                        context.packageName
                                    )
                                )
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            } else {
                // Paper records fill json2 and image 2 through the same four routes as the
                // non-paper branch above.
                json2 = it
                findViewById<KtImageView>(R.id.imageUpload2).run {
                    val path = it.gotString("imgUrl")
                    when {
                        path.startsWith("http") || path.startsWith("file:") -> {
                            if (this is KtImageView) {
                                if (path.startsWith("file:")) setPathString(path)
                                else setUrlString(path)
                            }
                            Glide
                                .with(this)
                                .setDefaultRequestOptions(GLIDE_OPTION)
                                .load(path)
                                .dontAnimate()
                                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                                .into(this)
                        }
                        path.startsWith("/") -> {
                            val url = KtUi.baseUrl + path
                            if (this is KtImageView) {
                                if (url.startsWith("file:")) setPathString(url)
                                else setUrlString(url)
                            }
                            Glide
                                .with(this)
                                .setDefaultRequestOptions(GLIDE_OPTION)
                                .load(url)
                                .dontAnimate()
                                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                                .into(this)
                        }
                        path.startsWith("#") -> {
                            try {
                                setImageDrawable(
                                    ColorDrawable(
                                        Color.parseColor(
                                            path
                                        )
                                    )
                                )
                            } catch (e: Exception) {
                                setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                            }
                        }
                        else -> {
                            try {
                                setImageResource(
                                    context.resources.getIdentifier(
                                        path,
                                        "mipmap",
                                        context.packageName
                                    )
                                )
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                // The code field is filled here from the record's operatingBusinessLicense key,
                // whereas certificate2 fills the same field from transportBusinessLicense.
                findViewById<KtFormEditView>(R.id.formLicenseCode).text = it.gotString("operatingBusinessLicense")
            }
            // Any record passed in, paper or not, puts the operating license request into edit
            // mode.
            actionType = "edit"
        }
    }

    override fun initEvent() {
        findViewById<KtTitleView>(R.id.titleView).setDelayRightListener {

        }

        // One dialog instance serves both images; each click resets its sample image, prompt text
        // and path callback before show, so the callback in place is the one set by the image
        // tapped last.
        val dialog = TakePhotoDialog(this)
        findViewById<KtImageView>(R.id.imageUpload1).setOnClickListener {
            // The dialog is set up and shown inside the block given to scalePhoto, which also
            // receives the image's current displayString.
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload1).displayString) {
                dialog
                    .image(R.mipmap.img_license_operation_sample)
                    .text("请上传道路运输经营许可证\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback {
                        // The chosen photo's local path goes to recognition; json1 and image 1
                        // change only in that request's okSuccess block.
                        certificate1(it)
                    }
                    .show()
            }

        }

        // Same flow for the paper certificate, with its own sample image and prompt, ending in
        // certificate2.
        findViewById<KtImageView>(R.id.imageUpload2).setOnClickListener {
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload2).displayString) {
                dialog
                    .image(R.mipmap.img_license_transport_sample)
                    .text("请上传道路运输证照片\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback {
                        certificate2(it)
                    }
                    .show()
            }
        }

        // Switches to paper mode; json1 is left as it was, so switching back with buttonOther2
        // restores the earlier non-paper state.
        findViewById<KtTextView>(R.id.buttonOther1).setDelayClickListener {
            isPaper = true
            findViewById<LinearLayout>(R.id.viewUpload1).visibility =
                if (!isPaper) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.viewUpload2).visibility =
                if (isPaper) View.VISIBLE else View.GONE
        }

        // Returns to non-paper mode, with visibility recomputed from the flag exactly as initData
        // does.
        findViewById<KtTextView>(R.id.buttonOther2).setDelayClickListener {
            isPaper = false
            findViewById<LinearLayout>(R.id.viewUpload1).visibility =
                if (!isPaper) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.viewUpload2).visibility =
                if (isPaper) View.VISIBLE else View.GONE
        }

        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            // Submission goes through ok(), which checks the visible mode's image before any
            // request.
            ok()
        }
    }

    /**
     * Sends exactly one request, chosen by isPaper; in each mode the image check comes first, so a
     * missing photo shows a prompt and returns without any network call.
     */
    private fun ok() {
        if (!isPaper) {//非纸质版
            // Presence is judged by the image view's displayString, not by json1, so a prefilled
            // record with an imgUrl passes without a new photo.
            if (findViewById<KtImageView>(R.id.imageUpload1).displayString.isEmpty()) {
                toast("请上传道路运输经营许可证")
                return
            }
            // 道路运输经营许可证 上传/修改
            apiCar.carOperatingLicenseUpload(id, actionType)
                .param(json1)
                .okSuccess(base) {
                    // After a successful upload the user is told, updatePage is called with
                    // LicenseOperationInfoActivity's class, and the activity is closed with
                    // finish(1000).
                    toast("上传成功")
                    updatePage(LicenseOperationInfoActivity::class)
                    finish(1000)
                }
        } else {//纸质版
            // Paper mode checks image 2 instead and posts json2 with the fixed action "addPaper",
            // whatever actionType holds.
            if (findViewById<KtImageView>(R.id.imageUpload2).displayString.isEmpty()) {
                toast("请上传道路运输证照片")
                return
            }
            // 道路运输证 上传 （纸质版）
            apiCar.carTransportLicenseUpload(id, "addPaper")
                .param(json2)
                .okSuccess(base) {
                    // Same completion steps as the non-paper branch, so both uploads end the same
                    // way.
                    toast("上传成功")
                    updatePage(LicenseOperationInfoActivity::class)
                    finish(1000)
                }
        }
    }

    /**
     * Sends a photo path to apiUpload.certificate with 12 and, in the okSuccess block, takes the
     * response data as the new json1 before showing the photo in image 1; until that block runs,
     * json1 and the image keep their previous values.
     */
    fun certificate1(path: String) {
        // 识别道路运输经营许可证
        apiUpload.certificate(12, path)
            .okSuccess(base) {
                // The recognition result replaces any prefilled record, so a later edit posts the
                // recognized fields rather than the ones passed in.
                json1 = it.data
                findViewById<KtImageView>(R.id.imageUpload1).run {
                    val path = "file://" + path
                    when {
                        path.startsWith("http") || path.startsWith("file:") -> {
                            if (this is KtImageView) {
                                if (path.startsWith("file:")) setPathString(path)
                                else setUrlString(path)
                            }
                            Glide
                                .with(this)
                                .setDefaultRequestOptions(GLIDE_OPTION)
                                .load(path)
                                .dontAnimate()
                                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                                .into(this)
                        }
                        // A leading slash here is joined to KtUi.baseUrl, as in initData.
                        path.startsWith("/") -> {
                            val url = KtUi.baseUrl + path
                            if (this is KtImageView) {
                                if (url.startsWith("file:")) setPathString(url)
                                else setUrlString(url)
                            }
                            Glide
                                .with(this)
                                .setDefaultRequestOptions(GLIDE_OPTION)
                                .load(url)
                                .dontAnimate()
                                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                                .into(this)
                        }
                        // Color values are drawn as in initData, with transparency on a parse
                        // failure.
                        path.startsWith("#") -> {
                            try {
                                setImageDrawable(
                                    ColorDrawable(
                                        Color.parseColor(
                                            path
                                        )
                                    )
                                )
                            } catch (e: Exception) {
                                setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                            }
                        }
                        else -> {
                            try {
                                setImageResource(
                                    context.resources.getIdentifier(
                                        path,
                                        "mipmap",
                                        context.packageName
                                    )
                                )
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
    }

    /**
     * Mirrors certificate1 for the paper certificate: it calls apiUpload.certificate with 10,
     * stores the response data in json2, shows the photo in image 2 and also fills the code field.
     */
    fun certificate2(path: String) {
        // 识别 道路运输证
        apiUpload.certificate(10, path)
            .okSuccess(base) {
                // json2 is replaced whole, so the paper request in ok() sends exactly the data
                // object this response carried.
                json2 = it.data
                findViewById<KtImageView>(R.id.imageUpload2).run {
                    val path = "file://" + path
                    when {
                        path.startsWith("http") || path.startsWith("file:") -> {
                            if (this is KtImageView) {
                                if (path.startsWith("file:")) setPathString(path)
                                else setUrlString(path)
                            }
                            Glide
                                .with(this)
                                .setDefaultRequestOptions(GLIDE_OPTION)
                                .load(path)
                                .dontAnimate()
                                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                                .into(this)
                        }
                        path.startsWith("/") -> {
                            val url = KtUi.baseUrl + path
                            if (this is KtImageView) {
                                if (url.startsWith("file:")) setPathString(url)
                                else setUrlString(url)
                            }
                            Glide
                                .with(this)
                                .setDefaultRequestOptions(GLIDE_OPTION)
                                .load(url)
                                .dontAnimate()
                                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                                .into(this)
                        }
                        path.startsWith("#") -> {
                            try {
                                setImageDrawable(
                                    ColorDrawable(
                                        Color.parseColor(
                                            path
                                        )
                                    )
                                )
                            } catch (e: Exception) {
                                setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                            }
                        }
                        else -> {
                            try {
                                setImageResource(
                                    context.resources.getIdentifier(
                                        path,
                                        "mipmap",
                                        context.packageName
                                    )
                                )
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                // transportBusinessLicense is read from the response object it, while json2 holds
                // its data member.
                findViewById<KtFormEditView>(R.id.formLicenseCode).text = it.gotString("transportBusinessLicense")
            }
    }
}
