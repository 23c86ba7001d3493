package com.ld.item_card.ui.card

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bumptech.glide.Glide
import com.ld.item_card.R
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.Json
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentIntExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import org.json.JSONObject

@Router("cardAdd")
class CardAddActivity : BaseActivity() {

    /**
     * Any value other than 2, including this default of 1, selects the first form everywhere
     * below. The radio listener overwrites it on each switch, and ok() reads it.
     */
    private var type: Int by intentIntExtra("type", 1)
    private val imgUrlName: String by intentStringExtra("imgUrlName")
    private val name: String by intentStringExtra("name")
    private val idCard: String by intentStringExtra("idCard")
    private val claimIDStr: String by intentStringExtra("claimIDStr")

    private var json1 = Json()
    private var json2 = Json()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_add)
        initEvent()
        initData()
        loadData()
    }

    override fun initData() {
        // A non-empty claimIDStr means editing an existing entry. The same value is passed to
        // cardAdd, and its emptiness picks the success toast.
        if (claimIDStr.isNotEmpty()) {
            findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "修改用户"
            findViewById<Button>(R.id.buttonOk).text = "确认修改"

            if (type != 2) {
                findViewById<RadioButton>(R.id.radio1).isChecked = true
                findViewById<KtImageView>(R.id.imageUpload1).load(imgUrlName)
                findViewById<KtFormEditView>(R.id.formName1).text = name
                findViewById<KtFormEditView>(R.id.formIdCard1).text = idCard
            } else {
                findViewById<RadioButton>(R.id.radio2).isChecked = true
                findViewById<KtImageView>(R.id.imageUpload2).load(imgUrlName)
                findViewById<KtFormEditView>(R.id.formName2).text = name
                findViewById<KtFormEditView>(R.id.formIdCard2).text = idCard
            }

        }
    }

    override fun initEvent() {
        // Both panels are hidden first, so exactly one stays visible for a known radio id. type is
        // kept in step with the visible panel.
        findViewById<RadioGroup>(R.id.radio).setOnCheckedChangeListener { _, checkedId ->
            findViewById<LinearLayout>(R.id.viewUpload1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.viewUpload2).visibility = View.GONE
            when (checkedId) {
                findViewById<RadioButton>(R.id.radio1).id -> {
                    type = 1
                    findViewById<LinearLayout>(R.id.viewUpload1).visibility = View.VISIBLE
                }
                findViewById<RadioButton>(R.id.radio2).id -> {
                    type = 2
                    findViewById<LinearLayout>(R.id.viewUpload2).visibility = View.VISIBLE
                }
            }
        }

        // One dialog is shared by both image views. Each click sets its sample image, text and
        // path callback again before showing it, so the callback from the last click is the one
        // used.
        var takePhotoDialog = TakePhotoDialog(this)
        findViewById<KtImageView>(R.id.imageUpload1).setOnClickListener {
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload1).getDisplayString()) {
                takePhotoDialog
                    .image(R.mipmap.img_license_driving11_sample)
                    .text("请上传驾驶证主页\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback {
                        certificate1(it)
                    }
                    .show()
            }
        }
        findViewById<KtImageView>(R.id.imageUpload2).setOnClickListener {
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload2).getDisplayString()) {
                takePhotoDialog
                    .image(R.mipmap.img_license_driving21_sample)
                    .text("请上传驾驶证主页\n请保证信息清晰，避免模糊、反光")
                    .setOnPathCallback {
                        certificate2(it)
                    }
                    .show()
            }
        }

        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    fun certificate1(path: String) {
        fun act(docType: Int) {
            showLoading()
            // The form only changes after a successful upload. On success, the preview, name and
            // number are all replaced with the recognised values.
            apiUpload.certificate(docType, path).okSuccess(base) {
                // Kept so ok() can send the recognised data back with the edited fields added on
                // top.
                json1 = it.data
                findViewById<KtImageView>(R.id.imageUpload1).load("file://$path")
                findViewById<KtFormEditView>(R.id.formName1).text = it.gotString("driverLicenseName")
                findViewById<KtFormEditView>(R.id.formIdCard1).text = it.gotString("driverLicenseNumber")
            }
        }

        act(3)
    }

    fun certificate2(path: String) {
        fun act(docType: Int) {
            showLoading()
            apiUpload.certificate(docType, path).okSuccess(base) {
                json2 = it.data
                findViewById<KtImageView>(R.id.imageUpload2).load("file://$path")
                findViewById<KtFormEditView>(R.id.formName2).text = it.gotString("driverLicenseName")
                findViewById<KtFormEditView>(R.id.formIdCard2).text = it.gotString("driverLicenseNumber")
            }
        }
        // The second form uploads with a different docType than the first (14 versus 3). Both
        // responses fill the same two fields.
        act(14)
    }

    private fun ok() {
        var json:JSONObject
        // The name is checked before the number. The first empty field shows its hint as a toast
        // and nothing is sent.
        if (type != 2) {
            if (findViewById<KtFormEditView>(R.id.formName1).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formName1).hint)
                return
            }
            if (findViewById<KtFormEditView>(R.id.formIdCard1).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formIdCard1).hint)
                return
            }
            // The typed text is put over the recognised values, so manual edits win over the
            // upload result.
            json = json1.put("driverLicenseName", findViewById<KtFormEditView>(R.id.formName1).text)
                .put("driverLicenseNumber", findViewById<KtFormEditView>(R.id.formIdCard1).text)
                .put("documentType", 1)
        } else {
            if (findViewById<KtFormEditView>(R.id.formName2).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formName2).hint)
                return
            }
            if (findViewById<KtFormEditView>(R.id.formIdCard2).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formIdCard2).hint)
                return
            }
            json = json2.put("driverLicenseName", findViewById<KtFormEditView>(R.id.formName2).text)
                .put("driverLicenseNumber", findViewById<KtFormEditView>(R.id.formIdCard2).text)
                .put("documentType", 2)
        }

        apiUpload.cardAdd(claimIDStr).param(json)
            .okSuccess(base) { rs ->
                if (claimIDStr.isEmpty()) {
                    toast("添加成功")
                } else {
                    toast("修改成功")
                }
                // Both list screens are refreshed before this one closes, so they show the added
                // or changed entry.
                updatePage(CardOtherFragment::class)
                updatePage(CardOtherHistoryActivity::class)
                finish(1000)
            }

    }

    /**
     * 加载图片：网络地址或本地文件、以 / 开头的相对地址、# 开头的颜色值，其余按 mipmap 资源名处理
     */
    private fun ImageView.load(url: String) {
        // The "http" prefix also matches "https". Only a KtImageView records the source, as a path
        // for "file:" or a URL otherwise; a plain ImageView is only loaded.
        if (url.startsWith("http") || url.startsWith("file:")) {
            if (this is KtImageView) {
                if (url.startsWith("file:")) {
                    setPathString(url)
                } else {
                    setUrlString(url)
                }
            }
            Glide.with(this)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(url)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(this)
        } else if (url.startsWith("/")) {
            // A relative path is joined to KtUi.baseUrl, e.g. "/a.png" becomes baseUrl + "/a.png".
            val fullUrl = KtUi.baseUrl + url
            if (this is KtImageView) {
                if (fullUrl.startsWith("file:")) {
                    setPathString(fullUrl)
                } else {
                    setUrlString(fullUrl)
                }
            }
            Glide.with(this)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(fullUrl)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(this)
        } else if (url.startsWith("#")) {
            // If parsing fails, color stays 0, which gives a fully transparent drawable.
            var color = 0
            try {
                color = Color.parseColor(url)
            } catch (e: Exception) {
            }
            setImageDrawable(ColorDrawable(color))
        } else {
            try {
                // getIdentifier returns 0 for a name with no matching mipmap resource.
                setImageResource(context.resources.getIdentifier(url, "mipmap", context.packageName))
            } catch (e: Exception) {
            }
        }
    }

}
