/*
 * Shows one license record and its audit state. onCreate inflates the layout, sets the title,
 * shows one to three image slots and then calls loadData. The JSON later handed to initData drives
 * everything else. initData stores the record and its two upload flags, then either hides the
 * content behind a limit dialog or sets the status banner and fills each image slot. setStatus
 * reads those stored values, so they must be set first. Both the dialog callback and a tip link
 * reopen this same activity class for the same id with seeSelf set to true.
 */
package com.ld.item_car.ui.car.license

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.ld.item_car.R
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentBooleanExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_java.c
import kotlinx.android.synthetic.main.activity_car_base_license_info.*
import org.json.JSONObject

/**
 * Subclasses supply the title text and how many of the three image slots to show; imgCount of 1
 * shows only the first slot.
 */
open class BaseLicenseInfoActivity(
    private val titleString: String,
    private val imgCount: Int = 1
) : BaseActivity() {

    /**
     * Holds the last record passed to initData, and stays null until then; only this class can
     * assign it, and setStatus dereferences it with !!.
     */
    var data: JSONObject? = null
        private set
    /**
     * Read from the intent extras under the same keys that the relaunch intents in this class put.
     */
    protected val id by intentStringExtra("id")
    protected val seeSelf by intentBooleanExtra("seeSelf")

    /**
     * onCreate writes titleString straight to the view without going through this property, so the
     * backing field stays empty until something assigns title.
     */
    var title: String = ""
        set(value) {
            field = value
            titleView.textTitleView.text = value
        }

    /**
     * Both flags come from the record in initData; setStatus reads them for status 5, and the
     * limit dialog receives ifSelfUploaded.
     */
    private var ifSelfUploaded = false
    private var selfUpload = false

    /**
     * Created on first use, which happens only when a record is not showable.
     */
    private val licenseLimitDialog by lazy {
        LicenseLimitDialog(
            activity,
            {
                // Opens a new instance of the current activity's class for the same id with
                // seeSelf true; unlike the tip link, this one uses start rather than startFinish.
                openIntent(activity.javaClass)
                    .putExtra("id", id)
                    .putExtra("seeSelf", true)
                    .start()
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view references used below resolve against this layout, so it must be set
        // before any of them is touched.
        setContentView(R.layout.activity_car_base_license_info)
        titleView.textTitleView.text = titleString
        // With imgCount 2, image2 is visible and image3 is gone; with 3 or more, all three slots
        // show.
        licenseImageView.image2.visibility = if (imgCount > 1) View.VISIBLE else View.GONE
        licenseImageView.image3.visibility = if (imgCount > 2) View.VISIBLE else View.GONE
        titleView.setDelayRightListener {
        }
        // Called last so that every view is configured before data can arrive.
        loadData()
    }

    protected open fun initData(data: JSONObject) {
        // The record and both flags are stored before setStatus runs, because status 2 reads data
        // and status 5 reads the flags.
        this.data = data
        selfUpload = data.gotBoolean("selfUpload")
        ifSelfUploaded = data.gotBoolean("ifSelfUploaded")
        // A record that is not showable hides the scroll content and shows the empty layout; no
        // status or images are applied in that case.
        if (!data.gotBoolean("showable")) {
            scrollView.visibility = View.GONE
            layoutEmpty.visibility = View.VISIBLE
            licenseLimitDialog.show(ifSelfUploaded)
        } else {
            setStatus(data.gotInt("auditStatus"))
            // Fall back to useSignImgUrl when imgUrl is blank
            var imgUrl = data.gotString("imgUrl")
            if (imgUrl.isBlank()) imgUrl = data.gotString("useSignImgUrl")
            val image1 = licenseImageView.image1
            // Each image string is dispatched by its prefix in this order: http or file: loads as
            // given, / is joined to KtUi.baseUrl, # is parsed as a color, and anything else,
            // including an empty string, is looked up as a mipmap resource name.
            if (imgUrl.startsWith("http") || imgUrl.startsWith("file:")) {
                if (image1 is KtImageView) {
                    // For a KtImageView, the string also goes to setPathString for file: values,
                    // or to setUrlString otherwise, before Glide loads it.
                    if (imgUrl.startsWith("file:")) image1.setPathString(imgUrl) else image1.setUrlString(imgUrl)
                }
                // Glide shows the load placeholder while fetching and the error drawable if the
                // load fails; dontAnimate drops the transition.
                Glide.with(image1).setDefaultRequestOptions(GLIDE_OPTION).load(imgUrl).dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(image1)
            } else if (imgUrl.startsWith("/")) {
                // A value such as /a.jpg becomes KtUi.baseUrl followed by /a.jpg, so baseUrl must
                // not end with a slash to avoid a doubled one.
                val url = KtUi.baseUrl + imgUrl
                if (image1 is KtImageView) {
                    if (url.startsWith("file:")) image1.setPathString(url) else image1.setUrlString(url)
                }
                Glide.with(image1).setDefaultRequestOptions(GLIDE_OPTION).load(url).dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(image1)
            } else if (imgUrl.startsWith("#")) {
                // An invalid color such as #zz makes parseColor throw, and the slot then gets a
                // transparent drawable.
                val color = try { Color.parseColor(imgUrl) } catch (e: Exception) { Color.TRANSPARENT }
                image1.setImageDrawable(ColorDrawable(color))
            } else {
                try {
                    // Any exception from the resource lookup or the set call is swallowed, so a
                    // bad value leaves the slot without a new image.
                    image1.setImageResource(image1.context.resources.getIdentifier(imgUrl, "mipmap", image1.context.packageName))
                } catch (e: Exception) {
                }
            }


            var imgUrl2 = data.gotString("backImgUrl")
            // The second slot falls back from backImgUrl to registrationImgUrl when the first is
            // blank.
            if (imgUrl2.isBlank()) imgUrl2 = data.gotString("registrationImgUrl")
            val image2 = licenseImageView.image2
            if (imgUrl2.startsWith("http") || imgUrl2.startsWith("file:")) {
                if (image2 is KtImageView) {
                    if (imgUrl2.startsWith("file:")) image2.setPathString(imgUrl2) else image2.setUrlString(imgUrl2)
                }
                Glide.with(image2).setDefaultRequestOptions(GLIDE_OPTION).load(imgUrl2).dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(image2)
            } else if (imgUrl2.startsWith("/")) {
                val url = KtUi.baseUrl + imgUrl2
                if (image2 is KtImageView) {
                    if (url.startsWith("file:")) image2.setPathString(url) else image2.setUrlString(url)
                }
                Glide.with(image2).setDefaultRequestOptions(GLIDE_OPTION).load(url).dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(image2)
            } else if (imgUrl2.startsWith("#")) {
                val color = try { Color.parseColor(imgUrl2) } catch (e: Exception) { Color.TRANSPARENT }
                image2.setImageDrawable(ColorDrawable(color))
            } else {
                try {
                    image2.setImageResource(image2.context.resources.getIdentifier(imgUrl2, "mipmap", image2.context.packageName))
                } catch (e: Exception) {
                }
            }

            // The third slot has no fallback key; a blank value goes straight to the resource-name
            // branch.
            val imgUrl3 = data.gotString("yearCarefulUrl")
            val image3 = licenseImageView.image3
            if (imgUrl3.startsWith("http") || imgUrl3.startsWith("file:")) {
                if (image3 is KtImageView) {
                    if (imgUrl3.startsWith("file:")) image3.setPathString(imgUrl3) else image3.setUrlString(imgUrl3)
                }
                Glide.with(image3).setDefaultRequestOptions(GLIDE_OPTION).load(imgUrl3).dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(image3)
            } else if (imgUrl3.startsWith("/")) {
                val url = KtUi.baseUrl + imgUrl3
                if (image3 is KtImageView) {
                    if (url.startsWith("file:")) image3.setPathString(url) else image3.setUrlString(url)
                }
                Glide.with(image3).setDefaultRequestOptions(GLIDE_OPTION).load(url).dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(image3)
            } else if (imgUrl3.startsWith("#")) {
                val color = try { Color.parseColor(imgUrl3) } catch (e: Exception) { Color.TRANSPARENT }
                image3.setImageDrawable(ColorDrawable(color))
            } else {
                try {
                    image3.setImageResource(image3.context.resources.getIdentifier(imgUrl3, "mipmap", image3.context.packageName))
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Maps the audit status code to tip text, tip color, status icon and upload button label.
     * Codes other than 1 to 5 leave all of these unchanged.
     */
    private fun setStatus(status: Int) {
        when (status) {
            1 -> {
                //审核中
                licenseImageView.textTip.setTextColor(KtColor.text)
                licenseImageView.textTip.autoText = "证件正在审核中，请耐心等待结果"
                imageStatus.setImageResource(R.mipmap.img_license_status_ing)
                buttonToUpload.text = "信息有误？重新上传"
                viewBottom.visibility = View.VISIBLE
            }
            2 -> {
                //驳回
                licenseImageView.textTip.setTextColor(KtColor.red)
                // Safe only after initData has assigned data, which it always does before calling
                // this method.
                licenseImageView.textTip.autoText = "驳回原因：${data!!.gotString("auditOpinion")}"
                imageStatus.setImageResource(R.mipmap.img_license_status_reject)
                buttonToUpload.text = "证件被驳回？重新上传"
                viewBottom.visibility = View.VISIBLE
            }
            3 -> {
                //过期
                licenseImageView.textTip.setTextColor(KtColor.red)
                licenseImageView.textTip.autoText = "该证件已过期，请重新上传"
                imageStatus.setImageResource(R.mipmap.img_license_status_overdue)
                buttonToUpload.text = "证件已过期？重新上传"
                viewBottom.visibility = View.VISIBLE
            }
            // Identical to status 1 apart from the status icon.
            4 -> {
                //重新审核中
                licenseImageView.textTip.setTextColor(KtColor.text)
                licenseImageView.textTip.autoText = "证件正在审核中，请耐心等待结果"
                imageStatus.setImageResource(R.mipmap.img_license_status_reing)
                buttonToUpload.text = "信息有误？重新上传"
                viewBottom.visibility = View.VISIBLE
            }
            // Approved records hide the bottom upload bar. The tip depends on who uploaded: the
            // user themselves, someone else while the user also has an upload, or someone else
            // only.
            5 -> {
                //审核通过
                licenseImageView.textTip.setTextColor(KtColor.text)
                if (selfUpload) {
                    licenseImageView.textTip.autoText = "该证件已通过审核"
                } else {
                    if (ifSelfUploaded) {
                        licenseImageView.textTip.visibility = View.VISIBLE
                        licenseImageView.textTip.text = HtmlCompat.fromHtml(
                            "证件由他人上传通过审核。<u>${"点击查看我上传的证件".c("#ff8400")}</u>",
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                        // Opens this activity class for the same id with seeSelf true, and
                        // finishes the current screen.
                        licenseImageView.textTip.setOnClickListener {
                            openIntent(javaClass)
                                .putExtra("id", id)
                                .putExtra("seeSelf", true)
                                .startFinish()
                        }
                    } else {
                        licenseImageView.textTip.autoText = "证件由他人上传通过审核"
                    }
                }
                imageStatus.setImageResource(R.mipmap.img_license_status_ok)
                viewBottom.visibility = View.GONE
            }
        }
    }
}
