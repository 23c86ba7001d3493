/*
 * Adds a vehicle by having the user photograph a driving license, sending the image for
 * recognition and then submitting the result with the plate number. The recognition callback fills
 * three shared fields (json, isMiniCar, type) and prefills the plate text. The radio group and the
 * plate-length listener also shape plate-colour state, and ok() reads all of it to build the
 * addVehicle request. A successful add refreshes related pages and opens the new car's details.
 */
package com.ld.item_car.ui.car

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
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
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import com.tencent.qcloud.tuicore.api.apiUpload
import com.tencent.qcloud.tuicore.ld.selectMainTab
import android.text.method.ReplacementTransformationMethod
import kotlinx.android.synthetic.main.activity_car_add.*
import org.json.JSONObject

@Router("addCar")
class CarAddActivity : BaseActivity() {

    /**
     * Recognition data from the last successful license upload; stays null until one succeeds, and
     * is merged wholesale into the addVehicle request.
     */
    private var json: JSONObject? = null
    /**
     * Set from the recognized vehicleModel; when true the colour selector stays hidden even for a
     * 7-character plate.
     */
    private var isMiniCar = false
    /**
     * Plate colour code: 0 means none chosen, 1 or 2 come from the radio buttons, and a mini car
     * forces 2.
     */
    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_add)
        initEvent()
        loadData()
    }

    override fun initEvent() {
        // Example: 7 characters on a non-mini car shows the colour selector; 6 or 8 characters
        // hide it.
        formPlateNo.addTextAfterListener { s ->
            viewColor.visibility = if (!isMiniCar && s.length == 7) View.VISIBLE else View.GONE
        }
        // Any other checked id leaves type unchanged.
        radio.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                radio1.id -> type = 1
                radio2.id -> type = 2
            }
        }
        // Built once and reused for every upload; each picked image path goes straight to
        // certificate().
        val dialog =
            TakePhotoDialog(this)
                .image(R.mipmap.img_license_car_sample1)
                .text("请上传行驶证主页\n请保证信息清晰，避免模糊、反光")
                .setOnPathCallback {
                    certificate(it)
                }
        imageUpload.setOnClickListener {
            scalePhoto(imageUpload.displayString) {
                dialog.show()
            }
        }
        // Show lowercase plate letters as uppercase
        formPlateNo.getEditTextView().transformationMethod = object : ReplacementTransformationMethod() {
            // Index-aligned with getReplacement, so 'a' shows as 'A' and 'z' as 'Z'. Only the
            // display changes; the EditText's stored text keeps the typed case.
            override fun getOriginal(): CharArray {
                return ('a'..'z').toList().toCharArray()
            }

            override fun getReplacement(): CharArray {
                return ('A'..'Z').toList().toCharArray()
            }
        }
        buttonOk.setDelayClickListener {
            ok()
        }
    }

    private fun certificate(path: String) {
        apiUpload.certificate(5, path)
            .okSuccess(getBase()) {
                // Recomputed on every recognition, but type is never reset here, so an earlier
                // forced 2 survives a later non-mini result.
                isMiniCar = it.gotString("vehicleModel") == "小型轿车"
                if (isMiniCar) {
                    type = 2
                }
                val view: ImageView = imageUpload
                val url = "file://$path"
                // Remote or local file path: load with Glide
                if (url.startsWith("http") || url.startsWith("file:")) {
                    if (view is KtImageView) {
                        if (url.startsWith("file:")) {
                            view.pathString = url
                        } else {
                            view.urlString = url
                        }
                    }
                    Glide.with(view)
                        .setDefaultRequestOptions(GLIDE_OPTION)
                        .load(url)
                        .dontAnimate()
                        .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                        .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                        .into(view)
                } else if (url.startsWith("/")) {
                    // Relative path: prefix with the base url
                    val fullUrl = KtUi.baseUrl + url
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
                    // Color string
                    var color = 0
                    try {
                        color = Color.parseColor(url)
                    } catch (e: Exception) {
                    }
                    view.setImageDrawable(ColorDrawable(color))
                } else {
                    // Mipmap resource name
                    try {
                        view.setImageResource(
                            view.context.resources.getIdentifier(url, "mipmap", view.context.packageName)
                        )
                    } catch (e: Exception) {
                    }
                }
                // Replaces any previous recognition result, so only the latest upload is
                // submitted.
                json = it.data
                formPlateNo.text = it.gotString("plateNo")
            }
    }

    private fun ok() {
        // Checks run in order: plate text first, then colour, and each stops at its first failure.
        if (formPlateNo.isEmpty()) {
            toast("请输入行驶证上的号牌号码")
            return
        }
        // A colour is required only while the selector is visible.
        if (viewColor.visibility == View.VISIBLE && type == 0) {
            toast("请选择车牌颜色")
            return
        }
        // plateColor is sent as type when the selector is visible or the car is a mini car,
        // otherwise as null. For example, a recognized mini car with the selector hidden still
        // sends 2.
        val link =
            apiCar.addVehicle()
                .param(
                    "plateColor",
                    if (viewColor.visibility == View.VISIBLE || isMiniCar) type else null
                )
                .param(json)
                .param("plateNo", formPlateNo.text)
        // On success the car tab is selected and both car lists are refreshed before the details
        // screen opens with the returned id and this screen finishes.
        link.okSuccess(getBase()) {
            toast("添加成功")
            selectMainTab(CarFragment::class)
            updatePage(HotCarActivity::class)
            updatePage(SelfCarActivity::class)
            openIntent(CarInfoActivity::class)
                .putExtra("id", it.gotString("id"))
                .startFinish(1000)
        }
    }
}
