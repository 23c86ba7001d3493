/*
 * Lets the user upload the three pages of a vehicle driving license (main page, secondary page,
 * annual inspection page) and submit the license for a car. Each photo comes back from the shared
 * camera dialog, goes to apiUpload.certificate, and its response data is kept in json1, json2 or
 * json3. The main-page response also fills the plate, owner and model fields. On open, if no
 * license was passed in and the action is "add", the existing license is fetched and the screen
 * switches to "edit". ok() checks every photo and field, then sends data and the three responses
 * plus the form values, refreshes LicenseCarInfoActivity and closes.
 */
package com.ld.item_car.ui.car.license

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.ReplacementTransformationMethod
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ld.item_car.R
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import com.ld.item_car.ui.car.select.selectCarType
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.plus
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentJsonOrNullExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import com.tencent.qcloud.tuicore.api.apiUpload
import kotlinx.android.synthetic.main.activity_license_car_upload.*
import org.json.JSONObject

@Router("licenseCarUpload")
class LicenseCarUploadActivity : BaseActivity() {

    /**
     * Car id read from the intent; it is passed unchanged both to the fetch in loadData and to the
     * upload in ok().
     */
    private val id by intentStringExtra("id")
    /**
     * Starts as the intent's value, or "add" if none is given; loadData changes it to "edit" once
     * an existing license has loaded.
     */
    private var actionType by intentStringExtra("actionType", "add")
    /**
     * Existing license JSON; null when none was passed. loadData can fill it, and ok() merges it
     * into the request.
     */
    private var data by intentJsonOrNullExtra("data")

    /**
     * Response data of the main-page upload; stays null until that upload succeeds.
     */
    private var json1: JSONObject? = null
    private var json2: JSONObject? = null
    private var json3: JSONObject? = null

    /**
     * Listeners are attached before any data is shown, and loadData runs last because its callback
     * calls initData again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license_car_upload)
        initEvent()
        initData()
        loadData()
    }

    /**
     * Does nothing while data is null; otherwise shows the three stored image urls and the three
     * text fields.
     */
    override fun initData() {
        data?.let {
            imageView(imageUpload1, it.gotString("imgUrl"))
            imageView(imageUpload2, it.gotString("backImgUrl"))
            imageView(imageUpload3, it.gotString("yearCarefulUrl"))
            formPlateNo.text = it.gotString("plateNo")
            formOwner.text = it.gotString("owner")
            formCarType.text = it.gotString("vehicleModel")
        }
    }

    override fun loadData() {
        // Fetches only when nothing was passed in and the mode is still "add". After success the
        // mode is "edit", so a later submit goes out as an edit.
        if (data == null && actionType == "add"){
            apiCar.getCarLicenseData(id, 1).okSuccess(getBase(), true){
                data = it.data
                actionType = "edit"
                initData()
            }
        }
    }

    override fun initEvent() {
        titleView.setDelayRightListener {

        }
        // One dialog instance serves all three images. Each click resets its sample image, text
        // and path callback before show(), so the result goes to whichever certificate method was
        // set last.
        val takePhotoDialog = TakePhotoDialog(this)
        imageUpload1.setOnClickListener {
            scalePhoto(imageUpload1.displayString){
                takePhotoDialog
                    .image(R.mipmap.img_license_car_sample1)
                    .text(
                        "请上传行驶证主页\n" +
                                "请保证信息清晰，避免模糊、反光"
                    )
                    .setOnPathCallback {
                        // Photo path chosen for the main page; it is uploaded and, on success,
                        // shown.
                        certificate1(it)
                    }
                    .show()
            }
        }
        imageUpload2.setOnClickListener {
            scalePhoto(imageUpload2.displayString){
                takePhotoDialog
                    .image(R.mipmap.img_license_car_sample2)
                    .text(
                        "请上传行驶证副页\n" +
                                "请保证信息清晰，避免模糊、反光"
                    )
                    .setOnPathCallback {
                        certificate2(it)
                    }
                    .show()
            }
        }
        imageUpload3.setOnClickListener {
            scalePhoto(imageUpload3.displayString){
                takePhotoDialog
                    .image(R.mipmap.img_license_car_sample3)
                    .text(
                        "请上传行驶证年审页\n" +
                                "请保证信息清晰，避免模糊、反光"
                    )
                    .setOnPathCallback {
                        certificate3(it)
                    }
                    .show()
            }
        }
        formCarType.setOnClickListener {
            selectCarType {
                formCarType.text = it
            }
        }
        // Shows lowercase letters as uppercase, so typing "ab12" displays "AB12". A transformation
        // method changes only what is displayed, not the text stored in the field.
        formPlateNo.getEditTextView().transformationMethod = object : ReplacementTransformationMethod() {
            override fun getOriginal(): CharArray {
                return ('a'..'z').toList().toCharArray()
            }

            override fun getReplacement(): CharArray {
                return ('A'..'Z').toList().toCharArray()
            }
        }
        buttonOk.setDelayClickListener {  ok() }
    }

    /**
     * Unlike certificate2 and certificate3, a successful upload here also overwrites the plate,
     * owner and model fields with values read from the response.
     */
    fun certificate1(path: String){
        apiUpload.certificate(5, path).okSuccess(getBase()){
            json1 = it.data
            imageView(imageUpload1, "file://" + path)
            formPlateNo.text = it.gotString("plateNo")
            formOwner.text = it.gotString("owner")
            formCarType.text = it.gotString("vehicleModel")
        }
    }

    fun certificate2(path: String){
        apiUpload.certificate(6, path).okSuccess(getBase()){
            json2 = it.data
            imageView(imageUpload2, "file://" + path)
        }
    }

    fun certificate3(path: String){
        // Annual-inspection page upload; on success only its response and preview are stored.
        apiUpload.certificate(13, path).okSuccess(getBase()){
            json3 = it.data
            imageView(imageUpload3, "file://" + path)
        }
    }

    /**
     * Checks run in order and stop at the first failure: the three photos, then plate, owner and
     * model. For the fields, each field's hint is shown as the toast.
     */
    private fun ok(){
        if (imageUpload1.displayString.isEmpty()){
            toast("请上传行驶证主页")
            return
        }
        if (imageUpload2.displayString.isEmpty()){
            toast("请上传行驶证副页")
            return
        }
        if (imageUpload3.displayString.isEmpty()){
            toast("请上传行驶证年审页")
            return
        }
        if (formPlateNo.isEmpty()){
            toast(formPlateNo.hint.toString())
            return
        }
        if (formOwner.isEmpty()){
            toast(formOwner.hint.toString())
            return
        }
        if (formCarType.isEmpty()){
            toast(formCarType.hint.toString())
            return
        }
        // The request is built from data, then json1, json2 and json3 added with plus, and then
        // the three form values as separate params, so any manual edits are sent too.
        apiCar
            .carLicenseUpload(id, actionType)
            .param(data.plus(json1).plus(json2).plus(json3))
            .param("plateNo", formPlateNo.text)
            .param("owner", formOwner.text)
            .param("vehicleModel", formCarType.text)
            .okSuccess(getBase()){
                toast("上传成功")
                // Asks the license info page to refresh before this screen closes, which happens
                // 1000 ms later.
                updatePage(LicenseCarInfoActivity::class)
                finish(this, 1000L)
            }
    }


}

/**
 * Shows [url] in [view]: http/file urls and server paths ("/...") are loaded with Glide,
 * "#..." is taken as a color, anything else as a mipmap resource name.
 */
private inline fun imageView(view: ImageView, url: String) {
    // Example: "/img/a.png" becomes KtUi.baseUrl + "/img/a.png", while "http..." and "file:..."
    // urls are used as they are.
    if (url.startsWith("http") || url.startsWith("file:") || url.startsWith("/")) {
        val fullUrl = if (url.startsWith("http") || url.startsWith("file:")) url else KtUi.baseUrl + url
        // Only a KtImageView records the url: a local file goes in pathString, a remote one in
        // urlString. Glide loads the image in both cases.
        if (view is KtImageView) {
            if (fullUrl.startsWith("file:")) {
                view.pathString = fullUrl
            } else {
                view.urlString = fullUrl
            }
        }
        Glide.with(view)
            .setDefaultRequestOptions(GLIDE_OPTION)
            .load(fullUrl)
            .dontAnimate()
            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
            .error(com.lorsator.ktui.R.mipmap.kt_default_error)
            .into(view)
    } else if (url.startsWith("#")) {
        // If parsing fails, color stays 0, which is a fully transparent ColorDrawable.
        var color = 0
        try {
            color = Color.parseColor(url)
        } catch (e: Exception) {
        }
        view.setImageDrawable(ColorDrawable(color))
    } else {
        try {
            // getIdentifier returns 0 when no mipmap of that name exists; any exception thrown
            // while setting the resource is ignored.
            view.setImageResource(view.context.resources.getIdentifier(url, "mipmap", view.context.packageName))
        } catch (e: Exception) {
        }
    }
}
