package com.ld.item_card.ui.card.upload

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bumptech.glide.Glide
import com.ld.item_card.R
import com.ld.item_card.ui.card.CardMineFragment
import com.ld.item_card.ui.card.CardOtherFragment
import com.ld.item_card.ui.card.CardOtherHistoryActivity
import com.ld.item_card.ui.card.info.ProfessionalCardInfoActivity
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.okSuccess
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.plus
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import org.json.JSONObject

@Router("licenseProfessionalUpload")
class ProfessionalCardUploadActivity : BaseActivity() {
    private val claimIDStr: String by intentStringExtra("claimIDStr")
    private var cache1: JSONObject = Json()
    private var cache2: JSONObject = Json()
    private var cache3: JSONObject = Json()
    private var json11: JSONObject? = null
    private var json12: JSONObject? = null
    private var json2: JSONObject? = null
    private var json3: JSONObject? = null
    /**
     * Defaults to 3, matching the fallback branch in loadTextData, saveTextData and ok(), which
     * treat any value other than 1 or 2 as type 3.
     */
    private var type: Int = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_professional_card_upload)
        initEvent()
        loadData()
    }

    override fun loadData() {
        apiUpload.professionalCardInfo(claimIDStr, null).ok {
            if (it.success) {
                // The listener from initEvent is already attached, so setting isChecked below runs
                // it while cacheN still holds the old object. Type switches, and the form text
                // goes into the previous cache.
                when (it.gotInt("documentType")) {
                    1 -> {
                        findViewById<RadioButton>(R.id.radio1).isChecked = true
                        cache1 = it.data
                        findViewById<KtImageView>(R.id.imageUpload11).loadImage(it.gotString("imgUrl"))
                        findViewById<KtImageView>(R.id.imageUpload12).loadImage(it.gotString("backImgUrl"))
                    }
                    2 -> {
                        findViewById<RadioButton>(R.id.radio2).isChecked = true
                        cache2 = it.data
                        findViewById<KtImageView>(R.id.imageUpload2).loadImage(it.gotString("imgUrl"))
                    }
                    3 -> {
                        findViewById<RadioButton>(R.id.radio3).isChecked = true
                        cache3 = it.data
                        findViewById<KtImageView>(R.id.imageUpload3).loadImage(it.gotString("imgUrl"))
                    }
                }
                // Needed because the listener's loadTextData ran before cacheN was replaced, so
                // the form would otherwise show the old cache's text.
                loadTextData()
            }
        }
    }

    /**
     * Shows an image from a url or file path, a server-relative path, a "#" color or a mipmap name.
     */
    private fun ImageView.loadImage(url: String) {
        // Urls starting with "file:" come from the paths of new photos taken in this session. Urls
        // starting with "/" are prefixed with KtUi.baseUrl.
        if (url.startsWith("http") || url.startsWith("file:")) {
            glideLoad(url)
        } else if (url.startsWith("/")) {
            glideLoad(KtUi.baseUrl + url)
        } else if (url.startsWith("#")) {
            val color = try {
                Color.parseColor(url)
            } catch (e: Exception) {
                // An unparsable color falls back to 0, which gives a transparent drawable.
                0
            }
            setImageDrawable(ColorDrawable(color))
        } else {
            try {
                setImageResource(context.resources.getIdentifier(url, "mipmap", context.packageName))
            } catch (e: Exception) {
            }
        }
    }

    private fun ImageView.glideLoad(url: String) {
        // Only KtImageView records the string, and ok() reads it back through getDisplayString()
        // to decide whether an image is present. Glide loads for any ImageView.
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
    }

    /**
     * Fills the form from the cache of the current type. saveTextData writes to the same cache, so
     * each type keeps its own name and code.
     */
    private fun loadTextData() {
        val nowJson = when (type) {
            1 -> cache1
            2 -> cache2
            else -> cache3
        }
        findViewById<KtFormEditView>(R.id.formName).text = nowJson.gotString("employeName")
        findViewById<KtFormEditView>(R.id.formCode).text = nowJson.gotString("certificateNo")
    }

    private fun saveTextData() {
        val nowJson = when (type) {
            1 -> cache1
            2 -> cache2
            else -> cache3
        }
        nowJson.put("employeName", findViewById<KtFormEditView>(R.id.formName).text)
        nowJson.put("certificateNo", findViewById<KtFormEditView>(R.id.formCode).text)
    }

    override fun initEvent() {
        findViewById<KtTitleView>(R.id.titleView).setDelayRightListener {
        }
        // Hides all three upload areas, then shows only the one for the checked button.
        findViewById<RadioGroup>(R.id.radio).setOnCheckedChangeListener { _, checkedId ->
            findViewById<GridLayout>(R.id.imageUpload1).visibility = View.GONE
            findViewById<KtImageView>(R.id.imageUpload2).visibility = View.GONE
            findViewById<KtImageView>(R.id.imageUpload3).visibility = View.GONE
            // Must run before `type` is reassigned, so the typed text is stored in the cache of
            // the type being left, not the one being entered.
            saveTextData()
            when (checkedId) {
                findViewById<RadioButton>(R.id.radio1).id -> {
                    type = 1
                    findViewById<GridLayout>(R.id.imageUpload1).visibility = View.VISIBLE
                }
                findViewById<RadioButton>(R.id.radio2).id -> {
                    type = 2
                    findViewById<KtImageView>(R.id.imageUpload2).visibility = View.VISIBLE
                }
                findViewById<RadioButton>(R.id.radio3).id -> {
                    type = 3
                    findViewById<KtImageView>(R.id.imageUpload3).visibility = View.VISIBLE
                }
                else -> {
                }
            }
            loadTextData()
        }
        // One dialog is shared by all four images. Each click resets its sample image, text and
        // path callback before show(), so the result goes to the image that was tapped.
        val dialog = TakePhotoDialog(this)
        findViewById<KtImageView>(R.id.imageUpload11).setOnClickListener {
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload11).getDisplayString()) {
                dialog.image(R.mipmap.img_license_professional11_sample)
                    .text("\u8bf7\u4e0a\u4f20\u4ece\u4e1a\u8d44\u683c\u8bc1\u6b63\u9875\n\u8bf7\u4fdd\u8bc1\u4fe1\u606f\u6e05\u6670\uff0c\u907f\u514d\u6a21\u7cca\u3001\u53cd\u5149")
                    .setOnPathCallback { certificate11(it) }.show()
            }

        }
        findViewById<KtImageView>(R.id.imageUpload12).setOnClickListener {
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload12).getDisplayString()) {
                dialog.image(R.mipmap.img_license_professional12_sample)
                    .text("\u8bf7\u4e0a\u4f20\u4ece\u4e1a\u8d44\u683c\u8bc1\u526f\u9875\n\u8bf7\u4fdd\u8bc1\u4fe1\u606f\u6e05\u6670\uff0c\u907f\u514d\u6a21\u7cca\u3001\u53cd\u5149")
                    .setOnPathCallback { certificate12(it) }.show()
            }

        }
        findViewById<KtImageView>(R.id.imageUpload2).setOnClickListener {
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload2).getDisplayString()) {
                dialog.image(R.mipmap.img_license_professional2_sample)
                    .text("\u8bf7\u4e0a\u4f20\u4ece\u4e1a\u8d44\u683c\u8bc1\u7167\u7247\n\u8bf7\u4fdd\u8bc1\u4fe1\u606f\u6e05\u6670\uff0c\u907f\u514d\u6a21\u7cca\u3001\u53cd\u5149")
                    .setOnPathCallback { certificate2(it) }.show()
            }

        }
        findViewById<KtImageView>(R.id.imageUpload3).setOnClickListener {
            scalePhoto(findViewById<KtImageView>(R.id.imageUpload3).getDisplayString()) {
                dialog.image(R.mipmap.img_license_professional3_sample)
                    .text("\u8bf7\u4e0a\u4f20\u4ece\u4e1a\u8d44\u683c\u8bc1\u7167\u7247\n\u8bf7\u4fdd\u8bc1\u4fe1\u606f\u6e05\u6670\uff0c\u907f\u514d\u6a21\u7cca\u3001\u53cd\u5149")
                    .setOnPathCallback { certificate3(it) }.show()
            }

        }
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    private fun certificate11(path: String) {
        // Name and code from the recognition result overwrite whatever is in the form.
        // certificate12 does not touch the form.
        apiUpload.certificate(8, path).okSuccess(base) {
            json11 = it.data
            // The local file is shown only after the upload succeeds, so a non-empty display
            // string means either a server image or a successful upload.
            findViewById<KtImageView>(R.id.imageUpload11).loadImage("file://$path")
            findViewById<KtFormEditView>(R.id.formName).text = it.gotString("employeName")
            findViewById<KtFormEditView>(R.id.formCode).text = it.gotString("certificateNo")
        }
    }

    private fun certificate12(path: String) {
        apiUpload.certificate(9, path).okSuccess(base) {
            json12 = it.data
            findViewById<KtImageView>(R.id.imageUpload12).loadImage("file://$path")
        }
    }

    private fun certificate2(path: String) {
        apiUpload.certificate(8, path).okSuccess(base) {
            json2 = it.data
            findViewById<KtImageView>(R.id.imageUpload2).loadImage("file://$path")
            findViewById<KtFormEditView>(R.id.formName).text = it.gotString("employeName")
            findViewById<KtFormEditView>(R.id.formCode).text = it.gotString("certificateNo")
        }
    }

    private fun certificate3(path: String) {
        apiUpload.certificate(8, path).okSuccess(base) {
            json3 = it.data
            findViewById<KtImageView>(R.id.imageUpload3).loadImage("file://$path")
            findViewById<KtFormEditView>(R.id.formName).text = it.gotString("employeName")
            findViewById<KtFormEditView>(R.id.formCode).text = it.gotString("certificateNo")
        }
    }

    private fun ok() {
        val link = when (type) {
            1 -> {
                // Checks the displayed image, not json11, so an image loaded from the server
                // passes even when no new photo was taken.
                if (findViewById<KtImageView>(R.id.imageUpload11).getDisplayString().isEmpty()) {
                    toast("\u8bf7\u4e0a\u4f20\u4ece\u4e1a\u8d44\u683c\u8bc1\u6b63\u9875")
                    return
                }
                if (findViewById<KtImageView>(R.id.imageUpload12).getDisplayString().isEmpty()) {
                    toast("\u8bf7\u4e0a\u4f20\u4ece\u4e1a\u8d44\u683c\u8bc1\u526f\u9875")
                    return
                }
                // json11 and json12 stay null unless a photo for that side was uploaded in this
                // session.
                cache1.plus(json11).plus(json12)
            }
            2 -> {
                if (findViewById<KtImageView>(R.id.imageUpload2).getDisplayString().isEmpty()) {
                    toast("\u8bf7\u4e0a\u4f20\u4ece\u4e1a\u8d44\u683c\u8bc1\u7167\u7247")
                    return
                }
                cache2.plus(json2)
            }
            else -> {
                if (findViewById<KtImageView>(R.id.imageUpload3).getDisplayString().isEmpty()) {
                    toast("\u8bf7\u4e0a\u4f20\u4ece\u4e1a\u8d44\u683c\u8bc1\u7167\u7247")
                    return
                }
                cache3.plus(json3)
            }
        }.let {
            // The form text is passed explicitly because cacheN only receives it when the type
            // changes, not when the current text is edited.
            apiUpload.professionalCardEdit(type, claimIDStr)
                .param(it)
                .param("employeName", findViewById<KtFormEditView>(R.id.formName).text)
                .param("certificateNo", findViewById<KtFormEditView>(R.id.formCode).text)
        }
        link.okSuccess(base) {
            toast("\u4e0a\u4f20\u6210\u529f")
            // An empty claimIDStr refreshes the user's own card list. Otherwise both the
            // other-card list and its history are refreshed. The info page is refreshed in both
            // cases.
            if (claimIDStr.isEmpty()) {
                updatePage(CardMineFragment::class)
            } else {
                updatePage(CardOtherFragment::class)
                updatePage(CardOtherHistoryActivity::class)
            }
            updatePage(ProfessionalCardInfoActivity::class)
            finish(1000)
        }
    }
}
