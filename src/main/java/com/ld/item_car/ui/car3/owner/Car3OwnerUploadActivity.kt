/*
 * Lets the user upload ownership certificate photos for the record given by `id`, or search for
 * another user by phone number and invite them to do it. `loadData` fetches the base record, reads
 * its owner type into `type`, and `initData` uses that to pick one of two upload layouts. If the
 * intent's `data` has a matching type, the layout is prefilled from it. Photo taps upload the file
 * first and only then swap it into the view. `ok()` reads the server URLs held in the views, adds
 * the replaced URLs queued in `deleteArray` and the verification code, and submits everything. The
 * search box, friend picker and result row form a separate invitation path that ends in
 * `initResult`.
 */
package com.ld.item_car.ui.car3.owner

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ld.item_car.R
import com.ld.item_car.ui.car.owner.CarOwnerBean
import com.ld.item_car.ui.car.owner.CarOwnerInfoActivity
import com.ld.item_car.view.Car3HeadView
import com.ld.item_car.view.SelectFriendView
import com.ld.library.dialog.scalePhoto
import com.ld.library.ui.WebActivity
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.ld.library.view.TextTabView
import com.ld.library.view.post.PostImageView
import com.ld.library.view.post.postFile
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.create
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.jsOf
import com.lorsator.json_ext.plus
import com.lorsator.json_ext.toBean
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.KtViewPager
import com.lorsator.ktui.custom.KtCheckText
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.intentBooleanExtra
import com.lorsator.mvp.ext_app.intentJsonOrNullExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuicore.api.apiShip
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.view.VerifyCodeView

import org.json.JSONArray
import org.json.JSONObject

/**
 *船舶车辆认证-上传证件
 */
@Router("car3OwnerUpload")
class Car3OwnerUploadActivity : BaseActivity() {

    /**
     * Owner type from the server, read in `loadData`; it stays 0 until that response arrives. 0
     * selects the two single-photo slots, 1 selects the multi-image `viewPost2`, and `ok()` treats
     * every nonzero value like 1.
     */
    private var type = 0

    val id by intentStringExtra("id")
    /**
     * Existing submission used for prefilling; when it is null, `ok()` submits with "add",
     * otherwise with "edit".
     */
    private val data: JSONObject? by intentJsonOrNullExtra("data")
    private val isMessage by intentBooleanExtra("isMessage")
    /**
     * Server URLs of photos replaced in `imageUpload11`/`imageUpload12`; sent as part of
     * `delImgUrls` together with the deletions tracked by `viewPost2`.
     */
    var deleteArray = JsonArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car3_owner_upload)


        // Tabs and content stay hidden until `loadData` succeeds, so no upload layout is visible
        // before `type` is known.
        findViewById<TextTabView>(R.id.tabView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.viewContent1).visibility = View.GONE
        // In the message flow the pager cannot be swiped, and `loadData` keeps the tabs hidden, so
        // only the first page is reachable.
        findViewById<KtViewPager>(R.id.viewPager).canMove = !isMessage
        initEvent()
        loadData()
    }


    override fun loadData() {
        // Only the success path is handled here; if the request fails, the tabs and content stay
        // hidden.
        apiShip.shipBaseData(id).okSuccess(base) {
            findViewById<TextTabView>(R.id.tabView).visibility = if (isMessage) View.GONE else View.VISIBLE
            findViewById<LinearLayout>(R.id.viewContent1).visibility = View.VISIBLE
            findViewById<Car3HeadView>(R.id.carHeadView).setData(it.data)
            // `type` must be set before `initData`, which branches on it.
            type = it.gotInt("ownerType")
            initData()
        }
    }


    override fun initData() {
        // Both layouts are hidden first, so a `type` other than 0 or 1 leaves no upload area
        // visible.
        findViewById<RelativeLayout>(R.id.viewUpload1).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.viewUpload2).visibility = View.GONE
        when (type) {
            0 -> {
                findViewById<RelativeLayout>(R.id.viewUpload1).visibility = View.VISIBLE
                findViewById<TextTabView>(R.id.tabView).datas = listOf("本人认证", "邀请认证")
                // Prefill only when the stored submission's type matches the current owner type;
                // for example, data saved with type 1 is ignored when the server now reports 0.
                if (data.gotInt("type") == type) {
                    val imgArray = data.gotArray("imgUrls")
                    // Index 0 goes to the first certificate page and index 1 to the second, the
                    // same order `ok()` uses when it builds `imgUrls`.
                    setImageUrl(findViewById<KtImageView>(R.id.imageUpload11), imgArray.gotString(0))
                    setImageUrl(findViewById<KtImageView>(R.id.imageUpload12), imgArray.gotString(1))
                }
            }
            1 -> {
                findViewById<RelativeLayout>(R.id.viewUpload2).visibility = View.VISIBLE
                findViewById<TextTabView>(R.id.tabView).datas = listOf("挂靠认证", "邀请认证")
                if (data.gotInt("type") == type) {
                    findViewById<PostImageView>(R.id.viewPost2).setData(data.gotArray("imgUrls"))
                }
            }
        }
    }

    /** Shows a url, a local file, a "#color" or a mipmap name in the view */
    private fun setImageUrl(view: ImageView, url: String) {
        if (url.startsWith("http") || url.startsWith("file:")) {
            loadWithGlide(view, url)
        } else if (url.startsWith("/")) {
            // A path such as "/a.jpg" is treated as relative and prefixed with `KtUi.baseUrl`.
            loadWithGlide(view, KtUi.baseUrl + url)
        } else if (url.startsWith("#")) {
            var color = 0
            try {
                // If parsing fails, `color` stays 0, which gives a fully transparent drawable.
                color = Color.parseColor(url)
            } catch (e: Exception) {
            }
            view.setImageDrawable(ColorDrawable(color))
        } else {
            try {
                // Any other string is looked up as a mipmap resource name in the app's own
                // package.
                view.setImageResource(view.context.resources.getIdentifier(url, "mipmap", view.context.packageName))
            } catch (e: Exception) {
            }
        }
    }

    private fun loadWithGlide(view: ImageView, url: String) {
        // Recording the source on the view lets later code read it back: `urlString` is what
        // `ok()` submits, and `displayString` is passed to `scalePhoto`.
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
    }


    override fun initEvent() {
        findViewById<KtTextView>(R.id.buttonProtocol).setDelayClickListener {
            openIntent(WebActivity::class)
                    .putExtra("name", "电子承诺书")
                    .putExtra("url", "http://agreement.example/page/task/serviceAgreement.html")
                    .start()
        }
        // A single dialog is shared by both photo slots; each tap sets its own sample image, hint
        // text and path callback again before `show()`, so the callback always targets the slot
        // that was tapped.
        val dialog = TakePhotoDialog(this)
        findViewById<KtImageView>(R.id.imageUpload11).setOnClickListener {
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload11).displayString) {
                dialog.image(R.mipmap.img_carowner_self1_sample)
                        .text("请上传机动车登记证书第1页\n请保证信息清晰，避免模糊、反光")
                        .setOnPathCallback { path ->
                            postFile(0, path) { url ->
                                if (findViewById<KtImageView>(R.id.imageUpload11).urlString.isNotEmpty()) {
                                    // The previous server URL is queued for deletion once the new photo
                                    // is uploaded, so a failed upload keeps it in use.
                                    deleteArray.put(findViewById<KtImageView>(R.id.imageUpload11).urlString)
                                }
                                setImageUrl(findViewById<KtImageView>(R.id.imageUpload11), "file://$path")
                                findViewById<KtImageView>(R.id.imageUpload11).urlString = url
                            }
                        }.show()
            }
        }
        findViewById<KtImageView>(R.id.imageUpload12).setOnClickListener {
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload12).displayString) {
                dialog.image(R.mipmap.img_carowner_self2_sample)
                        .text("请上传机动车登记证书第2页\n请保证信息清晰，避免模糊、反光")
                        .setOnPathCallback { path ->
                            postFile(0, path) { url ->
                                if (findViewById<KtImageView>(R.id.imageUpload12).urlString.isNotEmpty()) {
                                    // Same queue-before-replace order as the first slot, so the
                                    // old server URL goes into `delImgUrls`.
                                    deleteArray.put(findViewById<KtImageView>(R.id.imageUpload12).urlString)
                                }
                                setImageUrl(findViewById<KtImageView>(R.id.imageUpload12), "file://$path")
                                findViewById<KtImageView>(R.id.imageUpload12).urlString = url
                            }
                        }.show()
            }
        }
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
        findViewById<KtEditText>(R.id.editSearch).addTextAfterListener {
            // Clearing the query hides any earlier result and brings back the friend list; typing
            // only hides the list until a search fills in the result.
            if (it.isEmpty()) {
                findViewById<LinearLayout>(R.id.viewResult).visibility = View.GONE
                findViewById<SelectFriendView>(R.id.selectFriendView).visibility = View.VISIBLE
            } else {
                findViewById<SelectFriendView>(R.id.selectFriendView).visibility = View.GONE
            }
        }
        // The keyboard search action reuses the button's handler, so both paths hide the keyboard
        // and call `search()`.
        findViewById<KtEditText>(R.id.editSearch).setOnEditorSearchListener {
            findViewById<KtTextView>(R.id.buttonSearch).performClick()
        }
        findViewById<KtTextView>(R.id.buttonSearch).setOnClickListener {
            hideSoft(this)
            search()
        }
        // Picking a friend fills their mobile number into the box and searches right away, with
        // the same length check as a typed number.
        findViewById<SelectFriendView>(R.id.selectFriendView).setOnSelect {
            findViewById<KtEditText>(R.id.editSearch).setText(it.mobile)
            hideSoft(this)
            search()
        }
    }


    private fun ok() {
        val imgArray: JSONArray
        when (type) {
            0 -> {
                imgArray = jsOf(findViewById<KtImageView>(R.id.imageUpload11).urlString, findViewById<KtImageView>(R.id.imageUpload12).urlString)
            }
            else -> {
                // Type 1 requires at least one image in `viewPost2`; type 0 sends whatever the two
                // slots hold.
                if (findViewById<PostImageView>(R.id.viewPost2).getData().length() == 0) {
                    toast("请上传挂靠协议"); return
                }
                imgArray = findViewById<PostImageView>(R.id.viewPost2).getData()
            }
        }
        // Validation order is images, then verification code, then protocol checkbox; the first
        // failure stops submission.
        if (findViewById<VerifyCodeView>(R.id.verifyCode).testEmpty()) return

        if (!findViewById<KtCheckText>(R.id.checkProtocol).isChecked) {
            toast("请阅读并勾选协议")
            hideSoft(this)
            return
        }
        val baseNetWork = (if (isMessage) apiShip.uploadShipOwnerByMessage(id, if (data == null) "add" else "edit")
        else apiShip.uploadShipOwner(id, if (data == null) "add" else "edit"))
                .param("type", type)
                .param("delImgUrls", deleteArray + findViewById<PostImageView>(R.id.viewPost2).deleteArray)
                .param("imgUrls", imgArray)
                .param("mobilePhone", SpCache.phone)
                .param("verificationCode", findViewById<VerifyCodeView>(R.id.verifyCode).getText())
        baseNetWork.okSuccess(base) {
            toast("上传成功")
            // Asks an open `CarOwnerInfoActivity` to refresh before this screen finishes after a
            // delay.
            updatePage(CarOwnerInfoActivity::class)
            finish(1000)
        }
    }


    /**
     * Fills the single result row from a search hit and replaces the row's click handler each time
     * a search succeeds.
     */
    private fun initResult(bean: CarOwnerBean) {
        findViewById<LinearLayout>(R.id.viewResult).visibility = View.VISIBLE
        findViewById<SelectFriendView>(R.id.selectFriendView).visibility = View.GONE
        // A `status` of 1 shows the user's avatar, name and phone; any other value shows a gray
        // avatar, the mobile number as the name, and `statusTxt` in the phone line.
        if (bean.status == 1) {
            findViewById<KtImageView>(R.id.imageResultHead).headUrl = bean.header
            findViewById<TextView>(R.id.textResultName).text = bean.name
            findViewById<TextView>(R.id.textResultPhone).text = bean.mobile
        } else {
            findViewById<KtImageView>(R.id.imageResultHead).setImageResource(R.mipmap.icon_mine_head_gray)
            findViewById<TextView>(R.id.textResultName).text = bean.mobile
            findViewById<TextView>(R.id.textResultPhone).text = bean.statusTxt
        }
        if (bean.operationStatus == 1) {
            findViewById<TextView>(R.id.buttonResultConfirm).setBackgroundResource(R.drawable.shape_main_line_corner5)
            findViewById<TextView>(R.id.buttonResultConfirm).setTextColor(KtColor.main)
        } else {
            findViewById<TextView>(R.id.buttonResultConfirm).setBackgroundResource(R.drawable.shape_graylight_line_corner5)
            findViewById<TextView>(R.id.buttonResultConfirm).setTextColor(KtColor.gray)
        }
        // `operationStatus` 1 means an invite can be sent; any other value greys out the button
        // with "已邀请", and the row click below does nothing.
        findViewById<TextView>(R.id.buttonResultConfirm).text = if (bean.operationStatus == 1) "确定" else "已邀请"

        findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
            if (bean.operationStatus == 1) {
                // Sends the invite for this `id` to the found mobile number, shows the server
                // message, and finishes after a delay.
                apiIm.sendCarOwner(bean.mobile, id).okSuccess(base) {
                    toast(it.msg)
                    finish(1000)
                }
            }
        }
    }


    private fun search() {
        // The length check counts the raw field text; the text is trimmed only when it is sent, so
        // fewer than 11 characters shows the prompt and makes no request.
        if (findViewById<KtEditText>(R.id.editSearch).length() < 11) toast("请输入完整手机号")
        else apiIm.carOwnerSearch(findViewById<KtEditText>(R.id.editSearch).text.trim().toString(), id).okSuccess(base) {
            initResult(it.data.toBean(create(CarOwnerBean::class.java) as CarOwnerBean))
        }
    }
}
