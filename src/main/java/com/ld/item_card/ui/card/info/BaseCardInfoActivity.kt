/*
 * Base detail screen for one uploaded card, whose subclasses pass the title and load the card
 * JSON. Loaded JSON goes through initData, which stores the flags and then calls setStatus to pick
 * the tip text, status image and bottom buttons from auditStatus. initClaimButtons wires the
 * refuse, accept and re-upload buttons. After a claim call succeeds, the screen refreshes
 * CardMineFragment and closes itself.
 */
package com.ld.item_card.ui.card.info

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.text.HtmlCompat
import com.ld.item_card.R
import com.ld.item_card.ui.card.CardMineFragment
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentBooleanExtra
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_java.c
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.tencent.qcloud.tuicore.api.apiUpload
import kotlinx.android.synthetic.main.activity_base_card_info.*
import org.json.JSONObject
import kotlin.reflect.KClass

/**
 * titleString is shown in the title bar once at creation; the title property can replace it later.
 */
open class BaseCardInfoActivity(private val titleString: String) : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_card_info)
        titleView.textTitleView.text = titleString
        titleView.setDelayRightListener {}
        loadData()
    }

    /**
     * Read from the launching intent and forwarded unchanged to the re-upload page.
     */
    protected val claimIDStr by intentStringExtra("claimIDStr")
    /**
     * Filled from the intent; the relaunch from the approved-status link passes true.
     */
    protected val seeSelf by intentBooleanExtra("seeSelf")
    /**
     * Null until initData runs; only this class can assign it.
     */
    var data: JSONObject? = null
        private set
    private var selfUpload = true//当前卡，是否我传的
    private var isSelf = true//是否是我
    private var ifSelfUploaded = false//是否有我传的
    private var claimState = 0//认领状态

    /**
     * The fields must be set before setStatus, because setStatus reads claimState, the three flags
     * and data (for the reject reason). If selfUpload is missing from the JSON, it counts as true.
     */
    protected open fun initData(data: JSONObject) {
        this.data = data
        selfUpload = data.gotBoolean("selfUpload", true)
        ifSelfUploaded = data.gotBoolean("ifSelfUploaded")
        isSelf = data.gotBoolean("isSelf")
        claimState = data.gotInt("claimState")
        setStatus(data.gotInt("auditStatus"))
    }


    /** The claim buttons of a card another user uploaded (claimType: the card's type in the claim calls) and the re-upload button. */
    protected fun initClaimButtons(claimType: Int, uploadPage: KClass<out Activity>) {
        // Both claim buttons ask for confirmation first. On success they show the server message,
        // refresh CardMineFragment and finish after 500 ms.
        buttonClaimRefuse.setDelayClickListener {
            DoubleDialog(this@BaseCardInfoActivity, "是否拒绝认领？")
                .okText("拒绝")
                .okColor(KtColor.red)
                .show {
                    apiUpload.claimRefuse(claimType).okSuccess(base) {
                        toast(it.msg)
                        updatePage(CardMineFragment::class)
                        finish(this@BaseCardInfoActivity, 500L)
                    }
                }
        }
        buttonClaimAdd.setDelayClickListener {
            DoubleDialog(this@BaseCardInfoActivity, "是否确认认领？")
                .show {
                    apiUpload.claimAdd(claimType).okSuccess(base) {
                        toast(it.msg)
                        updatePage(CardMineFragment::class)
                        finish(this@BaseCardInfoActivity, 500L)
                    }
                }
        }
        buttonToUpload.setDelayClickListener {
            openIntent(uploadPage).putExtra("claimIDStr", claimIDStr).start()
        }
    }

    /**
     * The getter returns only the last value set here, which starts empty even though titleString
     * is already shown.
     */
    var title: String = ""
        set(value) {
            field = value
            titleView.textTitleView.text = value
        }

    /**
     * Visibility is reset first, so a repeat call leaves no claim buttons from an earlier state. A
     * status outside 1 to 5 keeps these defaults and leaves the tip text unchanged.
     */
    private fun setStatus(status: Int) {
        viewBottom.visibility = View.VISIBLE
        buttonClaimRefuse.visibility = View.GONE
        buttonClaimAdd.visibility = View.GONE
        buttonToUpload.visibility = View.VISIBLE
        when (status) {
            //待审核
            1 -> {
                licenseImageView.textTip.setTextColor(KtColor.text)
                // A pending card whose claim was refused (claimState 3) gets its own message.
                if (claimState == 3) {
                    licenseImageView.textTip.autoText = "该证件拒绝认领，重新审核中"
                } else
                    licenseImageView.textTip.autoText = "证件正在审核中，请耐心等待结果"
                imageStatus.setImageResource(R.mipmap.img_license_status_ing)
                buttonToUpload.text = "信息有误？重新上传"
            }
            //重新审核中
            4 -> {
                licenseImageView.textTip.setTextColor(KtColor.text)
                licenseImageView.textTip.autoText = "证件正在审核中，请耐心等待结果"
                imageStatus.setImageResource(R.mipmap.img_license_status_reing)
                buttonToUpload.text = "信息有误？重新上传"
            }
            //已驳回
            2 -> {
                licenseImageView.textTip.setTextColor(KtColor.red)
                // This relies on initData having stored data before setStatus runs.
                licenseImageView.textTip.autoText = "驳回原因：${data?.gotString("auditOpinion")}"
                imageStatus.setImageResource(R.mipmap.img_license_status_reject)
                buttonToUpload.text = "证件被驳回？重新上传"
            }
            //已过期
            3 -> {
                licenseImageView.textTip.setTextColor(KtColor.red)
                licenseImageView.textTip.autoText = "该证件已过期，请重新上传"
                imageStatus.setImageResource(R.mipmap.img_license_status_overdue)
                buttonToUpload.text = "证件已过期？重新上传"
            }
            //审核通过
            5 -> {
                licenseImageView.textTip.setTextColor(KtColor.text)
                imageStatus.setImageResource(R.mipmap.img_license_status_ok)
                // Own uploads hide the bottom bar. Someone else's upload shows the claim buttons
                // only when claimState is 1 and isSelf is true. For example, selfUpload false,
                // claimState 1, isSelf true and ifSelfUploaded true gives the link text and both
                // claim buttons, with re-upload hidden.
                if (selfUpload) {
                    licenseImageView.textTip.autoText = "该证件已通过审核"
                    viewBottom.visibility = View.GONE
                } else if (claimState == 1 && isSelf) {
                    if (ifSelfUploaded) {
                        licenseImageView.textTip.visibility = View.VISIBLE
                        licenseImageView.textTip.text = HtmlCompat.fromHtml(
                            "证件由他人上传通过审核。" + "<u>${"点击查看我上传的证件".c("#ff8400")}</u>",
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                        licenseImageView.textTip.setOnClickListener {
                            // javaClass is the running subclass, so the same screen type reopens
                            // with seeSelf true and this one finishes.
                            openIntent(javaClass).putExtra("seeSelf", true).startFinish()
                        }
                    } else {
                        licenseImageView.textTip.autoText = "证件由他人上传并通过审核"
                    }
                    buttonClaimRefuse.visibility = View.VISIBLE
                    buttonClaimAdd.visibility = View.VISIBLE
                    buttonToUpload.visibility = View.GONE
                } else {
                    licenseImageView.textTip.autoText = "证件由他人上传并通过审核"
                    viewBottom.visibility = View.GONE
                }
            }
        }
    }
}
