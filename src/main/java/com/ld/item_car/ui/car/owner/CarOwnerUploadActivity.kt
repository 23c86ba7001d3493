/*
 * Lets a user submit car-owner certification for the car given by the id extra, or invite another
 * user by phone number to certify it. Views for the form start hidden; loadData fetches the car's
 * base data and its ownerType into type, and initData then shows the upload section for that type
 * and fills it from the optional data extra. initEvent wires the photo slots, date pickers,
 * agreement checkbox and phone search. ok() validates per type and posts the images, dates and
 * delete list, while search and initResult drive the invitation path. The fields type and
 * deleteArray carry state from loading and photo capture into submission.
 */
package com.ld.item_car.ui.car.owner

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
import com.ld.item_car.view.CarHeadView
import com.ld.item_car.view.SelectFriendView
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.ld.library.view.TextTabView
import com.ld.library.view.post.PostImageView
import com.ld.library.view.post.postFile
import com.lorsator.camera.LoeCamera
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.JsonArray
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
import com.lorsator.ktui.custom.KtFormRadioView
import com.lorsator.ktui.custom.KtFormSelectView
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
import com.lorsator.picker.PickerTimeDialog
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.ui.enter.readProtocol
import com.tencent.qcloud.tuicore.view.VerifyCodeView

import org.json.JSONArray

/**
 * Registered under the route "carOwnerUpload"; the intent extras id, data and isMessage below
 * configure the screen.
 */
@Router("carOwnerUpload")
class CarOwnerUploadActivity : BaseActivity() {

    /**
     * Set from the server's ownerType in loadData and 0 until then; initData handles 0 and 1,
     * while ok() treats every non-zero value like 1.
     */
    private var type = 0
    val id by intentStringExtra("id")
    /**
     * Saved submission, or null; non-null makes ok() send "edit" instead of "add" and lets
     * initData prefill the form.
     */
    private val data by intentJsonOrNullExtra("data")
    /**
     * When true the tab view stays hidden, the pager cannot be swiped and ok() uses the by-message
     * endpoint.
     */
    private val isMessage by intentBooleanExtra("isMessage")//从消息跳转


    /**
     * Server addresses of images replaced in the two single-image slots, appended after each new
     * upload and merged with viewPost2's own list in ok(); it is never cleared here.
     */
    var deleteArray: JSONArray = JsonArray()
    private var realName = ""
    /**
     * The tab view and form content stay hidden until the base data callback in loadData reveals
     * them, so the type-specific layout is chosen before anything shows.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_owner_upload)
        findViewById<TextTabView>(R.id.tabView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.viewContent1).visibility = View.GONE
        findViewById<KtViewPager>(R.id.viewPager)
            .setCanMove(!isMessage)
        initEvent()
        loadData()
    }

    override fun loadData() {
        // ownerType is stored before initData runs, so initData always sees the server's type
        // rather than the default 0.
        apiCar.carBaseData(id).okSuccess(base) {
            findViewById<TextTabView>(R.id.tabView).visibility = if (!isMessage) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.viewContent1).visibility = View.VISIBLE
            findViewById<CarHeadView>(R.id.carHeadView)
                .setData(it.data)
            this.type = it.gotInt("ownerType")
            initData()
        }
    }

    /**
     * All three type-specific sections are hidden first and only the matching ones reopened, so a
     * type other than 0 or 1 leaves all of them hidden.
     */
    override fun initData() {
        findViewById<RelativeLayout>(R.id.viewUpload1).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.viewUpload2).visibility = View.GONE
        findViewById<LinearLayout>(R.id.viewDate).visibility = View.GONE
        when (type) {
            0 -> {
                findViewById<RelativeLayout>(R.id.viewUpload1).visibility = View.VISIBLE
                findViewById<TextTabView>(R.id.tabView).datas = listOf("本人认证", "邀请认证")
                // Images are prefilled only when the saved submission has the same type; for
                // example ownerType 0 with saved type 1 leaves both slots empty.
                if (data.gotInt("type") == this.type) {
                    // Index 0 fills the first registration page slot and index 1 the second.
                    val array = data.gotArray("imgUrls")
                    findViewById<KtImageView>(R.id.imageUpload11)
                        .loadImage(array.gotString(0))
                    findViewById<KtImageView>(R.id.imageUpload12)
                        .loadImage(array.gotString(1))
                }
            }

            1 -> {
                findViewById<RelativeLayout>(R.id.viewUpload2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.viewDate).visibility = View.VISIBLE
                findViewById<TextTabView>(R.id.tabView).datas = listOf("挂靠认证", "邀请认证")
                if (data.gotInt("type") == this.type) {
                    findViewById<PostImageView>(R.id.viewPost2).setData(data.gotArray("imgUrls"))
                }
                // Unlike the images, the date fields are filled from data without the type check.
                findViewById<KtFormRadioView>(R.id.formDateType).selectCode(data.gotString("dateType"))
                findViewById<KtFormSelectView>(R.id.formStartDate).text = data.gotString("beginDate")
                findViewById<KtFormSelectView>(R.id.formEndDate).text = data.gotString("endDate")
            }
        }
    }

    //按链接、本地文件、相对路径、颜色值或mipmap名称加载图片
    private fun ImageView.loadImage(url: String) {
        // Links and file paths pass unchanged, and a leading slash is joined to KtUi.baseUrl, so
        // "/img/a.jpg" becomes baseUrl followed by "/img/a.jpg"; anything else yields null and
        // falls to the colour or mipmap branches.
        val fullUrl = when {
            url.startsWith("http") || url.startsWith("file:") -> url
            url.startsWith("/") -> KtUi.baseUrl + url
            else -> null
        }
        if (fullUrl != null) {
            // File URLs go into pathString and remote ones into urlString; urlString is what ok()
            // submits and what the upload callbacks queue for deletion.
            if (this is KtImageView) {
                if (fullUrl.startsWith("file:")) pathString = fullUrl else urlString = fullUrl
            }
            Glide.with(this)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(fullUrl)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(this)
        } else if (url.startsWith("#")) {
            // A "#" string that fails to parse leaves 0, which gives a fully transparent
            // ColorDrawable.
            var color = 0
            try {
                color = Color.parseColor(url)
            } catch (e: Exception) {
            }
            setImageDrawable(ColorDrawable(color))
        } else {
            try {
                // Any other string is looked up as a mipmap name in this package; failures are
                // swallowed and the view keeps its current image.
                setImageResource(context.resources.getIdentifier(url, "mipmap", context.packageName))
            } catch (e: Exception) {
            }
        }
    }


    override fun initEvent() {
        //用户协议同意回调
        findViewById<KtCheckText>(R.id.checkProtocol)
            .setOnCheck {
                // Ticking the box is undone at once and the agreement opened instead; the box is
                // set checked from the readProtocol callback.
                if (it) {
                    findViewById<KtCheckText>(R.id.checkProtocol).isChecked = false
                    findViewById<KtTextView>(R.id.buttonProtocol).performClick()
                }
            }
        //用户协议
        findViewById<KtTextView>(R.id.buttonProtocol)
            .setDelayClickListener {
                readProtocol(
                    "《电子承诺书》",
                    "https://h5.example/agreements/privacyAgreement.html"
                ) {
                    findViewById<KtCheckText>(R.id.checkProtocol).setCheckedNoOn(true)
                }
            }

        // One dialog serves both slots; each click sets its sample image, text and path callback
        // before show, so the callback from the latest click handles the photo.
        val dialog = TakePhotoDialog(this)
        findViewById<KtImageView>(R.id.imageUpload11)
            .setOnClickListener {
                // The block passed to scalePhoto configures and shows the shared capture dialog
                // for the first registration page.
                this.scalePhoto(findViewById<KtImageView>(R.id.imageUpload11).displayString) {
                    dialog.image(R.mipmap.img_carowner_self1_sample)
                        .text("请上传机动车登记证书第1页\n请保证信息清晰，避免模糊、反光")
                        .setOnPathCallback(object : LoeCamera.OnPathCallback {
                            override fun onPath(path: String) {
                                // postFile uploads the captured file and hands the server address
                                // to the block as it.
                                this@CarOwnerUploadActivity.postFile(0, path) {
                                    // An empty urlString means this slot has no uploaded image yet.
                                    // Otherwise the old server address is queued, once the new one
                                    // is uploaded, so the request can list it in delImgUrls.
                                    if (findViewById<KtImageView>(R.id.imageUpload11).urlString.length > 0) {
                                        deleteArray.put(findViewById<KtImageView>(R.id.imageUpload11).urlString)
                                    }
                                    // loadImage with a file URL sets pathString for preview, then
                                    // the next step replaces urlString with the uploaded address;
                                    // the old urlString must be queued before that assignment.
                                    findViewById<KtImageView>(R.id.imageUpload11)
                                        .loadImage("file://$path")
                                    findViewById<KtImageView>(R.id.imageUpload11).urlString = it
                                }
                            }
                        }).show()
                }
            }
        findViewById<KtImageView>(R.id.imageUpload12)
            .setOnClickListener {
                this.scalePhoto(findViewById<KtImageView>(R.id.imageUpload12).displayString) {
                    dialog.image(R.mipmap.img_carowner_self2_sample)
                        .text("请上传机动车登记证书第2页\n请保证信息清晰，避免模糊、反光")
                        .setOnPathCallback(object : LoeCamera.OnPathCallback {
                            override fun onPath(path: String) {
                                // Same flow as the first slot: the previous server address, if
                                // any, is queued for deletion before urlString takes the new
                                // upload.
                                this@CarOwnerUploadActivity.postFile(0, path) {
                                    if (findViewById<KtImageView>(R.id.imageUpload12).urlString.length > 0) {
                                        deleteArray.put(findViewById<KtImageView>(R.id.imageUpload12).urlString)
                                    }
                                    findViewById<KtImageView>(R.id.imageUpload12)
                                        .loadImage("file://$path")
                                    findViewById<KtImageView>(R.id.imageUpload12).urlString = it
                                }
                            }
                        }).show()
                }
            }

        // The end date field is shown only for code "0"; ok() checks it only while shown.
        findViewById<KtFormRadioView>(R.id.formDateType).setOnSelectListener { _, bean ->
            findViewById<KtFormSelectView>(R.id.formEndDate).visibility =
                if (bean.code == "0") View.VISIBLE else View.GONE
        }

        // Each picker is built once and writes the formatted date into its own field.
        val pickerStartDate = PickerTimeDialog(this) {
            findViewById<KtFormSelectView>(R.id.formStartDate).text = it.formatStaticDate()
        }

        findViewById<KtFormSelectView>(R.id.formStartDate)
            .setOnClickListener {
                this@CarOwnerUploadActivity.hideSoft()
                pickerStartDate.show()
            }

        val pickerEndDate = PickerTimeDialog(this) {
            findViewById<KtFormSelectView>(R.id.formEndDate).text = it.formatStaticDate()
        }

        findViewById<KtFormSelectView>(R.id.formEndDate)
            .setOnClickListener {
                this@CarOwnerUploadActivity.hideSoft()
                pickerEndDate.show()
            }

        findViewById<Button>(R.id.buttonOk)
            .setDelayClickListener { ok() }

        //邀请认证查询事件
        findViewById<KtEditText>(R.id.editSearch)
            .addTextAfterListener {
                // Clearing the text hides any previous result and shows the friend list again;
                // typing hides the friend list but leaves the result as it was.
                if (it.length == 0) {
                    findViewById<LinearLayout>(R.id.viewResult).visibility = View.GONE
                    findViewById<SelectFriendView>(R.id.selectFriendView).visibility = View.VISIBLE
                } else {
                    findViewById<SelectFriendView>(R.id.selectFriendView).visibility = View.GONE
                }
            }
        findViewById<KtEditText>(R.id.editSearch)
            .setOnEditorSearchListener {
                findViewById<KtTextView>(R.id.buttonSearch).performClick()
            }
        findViewById<KtTextView>(R.id.buttonSearch)
            .setOnClickListener {
                this@CarOwnerUploadActivity.hideSoft()
                this@CarOwnerUploadActivity.search()
            }

        // Choosing a friend puts their mobile into the search box and runs the search at once.
        findViewById<SelectFriendView>(R.id.selectFriendView)
            .setOnSelect {
                findViewById<KtEditText>(R.id.editSearch).setText(it.mobile)
                this@CarOwnerUploadActivity.hideSoft()
                this@CarOwnerUploadActivity.search()
            }
    }


    /**
     * Checks run in order: type-specific fields, verification code, then agreement; the first
     * failure returns without sending a request.
     */
    private fun ok() {
        var upload = JsonArray()
        when (type) {
            0 -> {
                upload = jsOf(
                    findViewById<KtImageView>(R.id.imageUpload11).urlString,
                    findViewById<KtImageView>(R.id.imageUpload12).urlString,
                )
            }

            else -> {
                // Non-zero types need at least one agreement image in viewPost2; type 0 sends both
                // slot addresses without checking them.
                if (findViewById<PostImageView>(R.id.viewPost2).getData().length() == 0) {
                    toast("请上传挂靠协议")
                    return
                }
                upload = findViewById<PostImageView>(R.id.viewPost2).getData()
                if (findViewById<KtFormSelectView>(R.id.formStartDate).isEmpty()) {
                    toast("请选择${findViewById<KtFormSelectView>(R.id.formStartDate).title}")
                    return
                }
                // The end date is required only while visible, that is when the date type code is
                // "0".
                if (findViewById<KtFormSelectView>(R.id.formEndDate).visibility == View.VISIBLE) {
                    if (findViewById<KtFormSelectView>(R.id.formEndDate).isEmpty()) {
                        toast("请选择${findViewById<KtFormSelectView>(R.id.formEndDate).title}")
                        return
                    }
                }
            }
        }
        // A true result from testEmpty stops submission.
        if (findViewById<VerifyCodeView>(R.id.verifyCode).testEmpty()) {
            return
        }
        if (!findViewById<KtCheckText>(R.id.checkProtocol).isChecked) {
            toast("请阅读并勾选协议")
            this.hideSoft()
            return
        }
        // The combined delete list always includes viewPost2's removals, even for type 0 where
        // that view is hidden.
        val deleteImg = deleteArray
            .plus(findViewById<PostImageView>(R.id.viewPost2).deleteArray)

        // The endpoint depends on isMessage, and the mode on whether a saved submission was passed
        // in.
        val link = when (isMessage) {
            true -> apiCar.uploadCarOwnerByMessage(id, if (data != null) "edit" else "add")
            else -> apiCar.uploadCarOwner(id, if (data != null) "edit" else "add")
        }
        // Every field is sent for every type, so for type 0 the date params carry whatever the
        // hidden fields hold.
        link.param("type", type)
            .param(
                "dateType",
                findViewById<KtFormRadioView>(R.id.formDateType)
                    .getCode()
            )
            .param(
                "beginDate",
                findViewById<KtFormSelectView>(R.id.formStartDate)
                    .string
            )
            .param(
                "endDate",
                findViewById<KtFormSelectView>(R.id.formEndDate)
                    .string
            )
            .param("delImgUrls", deleteImg)
            .param("imgUrls", upload)
            .param("mobilePhone", SpCache.phone)
            .param(
                "verificationCode", findViewById<VerifyCodeView>(R.id.verifyCode)
                    .getText()
            )
            .okSuccess(base) {
                // On success the owner info page is asked to refresh and this screen finishes with
                // a delay of 1000.
                toast("上传成功")
                updatePage(CarOwnerInfoActivity::class)
                finish(1000)
            }
    }


    /**
     * Shows the invitation result card in place of the friend list; the card's labels and click
     * action depend on the searched user's status fields.
     */
    private fun initResult(bean: CarOwnerBean) {
        findViewById<LinearLayout>(R.id.viewResult).visibility = View.VISIBLE
        findViewById<SelectFriendView>(R.id.selectFriendView).visibility = View.GONE

        // Status 1 shows the user's avatar, name and mobile; any other status shows a gray avatar,
        // the mobile as the name and statusTxt as the second line.
        if (bean.status == 1) {
            findViewById<KtImageView>(R.id.imageResultHead).headUrl = bean.header
            findViewById<TextView>(R.id.textResultName).text = bean.name
            findViewById<TextView>(R.id.textResultPhone).text = bean.mobile
        } else {
            findViewById<KtImageView>(R.id.imageResultHead)
                .setImageResource(R.mipmap.icon_mine_head_gray)
            findViewById<TextView>(R.id.textResultName).text = bean.mobile
            findViewById<TextView>(R.id.textResultPhone).text = bean.statusTxt
        }
        // operationStatus 1 marks the user as invitable: main-colour border and "确定"; otherwise
        // gray border and "已邀请".
        if (bean.operationStatus == 1) {
            findViewById<TextView>(R.id.buttonResultConfirm)
                .setBackgroundResource(R.drawable.shape_main_line_corner5)
            findViewById<TextView>(R.id.buttonResultConfirm)
                .setTextColor(KtColor.main)
        } else {
            findViewById<TextView>(R.id.buttonResultConfirm)
                .setBackgroundResource(R.drawable.shape_graylight_line_corner5)
            findViewById<TextView>(R.id.buttonResultConfirm)
                .setTextColor(KtColor.gray)
        }
        findViewById<TextView>(R.id.buttonResultConfirm).text =
            if (bean.operationStatus == 1) "确定" else "已邀请"
        // The listener is replaced on each search, so it always acts on the latest bean; taps do
        // nothing unless operationStatus is 1.
        findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
            if (bean.operationStatus == 1) {
                // Sends the invitation for this car to the searched mobile, shows the server
                // message and finishes after a delay of 1000.
                apiIm.sendCarOwner(bean.mobile, id)
                    .okSuccess(base) {
                        toast(it.msg)
                        finish(1000)
                    }
            }
        }
    }


    private fun search() {
        // The untrimmed length must reach 11; "1380013800" with 10 characters is rejected, while
        // leading or trailing spaces count here but are trimmed from the request.
        if (findViewById<KtEditText>(R.id.editSearch).length() < 11) {
            toast("请输入完整手机号")
            return
        }
        apiIm.carOwnerSearch(findViewById<KtEditText>(R.id.editSearch).text.trim().toString(), id)
            .okSuccess(base) {
                // The response data is converted to CarOwnerBean and rendered by initResult.
                initResult(it.data.toBean())
            }
    }
}
