package com.ld.item_bankcard.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.ld.item_bankcard.R
import com.ld.library.bean.BankcardBean
import com.ld.library.bean.FormBean
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.okSuccess
import com.ld.library.util.setColorStringBg
import com.lorsator.json_ext.create
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toBean
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_java.c
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiBankcard
import kotlinx.android.synthetic.main.activity_bankcard_info.*
import org.json.JSONObject

@Router("bankcardInfo")
class BankcardInfoActivity : BaseActivity() {
    /**
     * This stays false until the detail has loaded, so tapping edit before then shows the "cannot
     * modify" toast.
     */
    private var isEdit = false
    private var type = 0
    val id by intentStringExtra("id")
    private var dataString = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bankcard_info)
        // The content stays hidden until initData receives the loaded detail.
        viewContent.visibility = View.GONE
        initEvent()
        loadData()
    }

    private fun initData(data: JSONObject) {
        viewContent.visibility = View.VISIBLE
        val info = data.toBean(create<BankcardBean>())
        // 图标支持网络/文件地址、相对路径、颜色值和mipmap资源名
        val logo: ImageView = imageLogo
        val icon = info.icon
        // The "http" prefix also matches "https". Only values starting with "/" are resolved
        // against KtUi.baseUrl.
        if (icon.startsWith("http") || icon.startsWith("file:")) {
            if (logo is KtImageView) {
                if (icon.startsWith("file:")) logo.pathString = icon else logo.urlString = icon
            }
            Glide.with(logo).setDefaultRequestOptions(GLIDE_OPTION).load(icon).dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(logo)
        } else if (icon.startsWith("/")) {
            val url = KtUi.baseUrl + icon
            if (logo is KtImageView) {
                // If baseUrl is itself a file: address, the joined value is set as a path rather
                // than a URL.
                if (url.startsWith("file:")) logo.pathString = url else logo.urlString = url
            }
            Glide.with(logo).setDefaultRequestOptions(GLIDE_OPTION).load(url).dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(logo)
        } else if (icon.startsWith("#")) {
            // A malformed colour falls back to 0, which draws a fully transparent logo.
            val color = try {
                Color.parseColor(icon)
            } catch (e: Exception) {
                0
            }
            logo.setImageDrawable(ColorDrawable(color))
        } else {
            // An unknown mipmap name resolves to id 0. Any exception here is ignored.
            try {
                logo.setImageResource(logo.context.resources.getIdentifier(icon, "mipmap", logo.context.packageName))
            } catch (e: Exception) {
            }
        }
        textBankName.text = info.bankName
        textUserName.labelText = info.accountName
        buttonDefault.setImage(if (info.isDefault) resources.getDrawable(R.mipmap.icon_radio_white_1, theme) else resources.getDrawable(R.mipmap.icon_radio_white_0, theme))
        viewItem.setColorStringBg(info.color)
        // This reads info each time it runs, so one toggle updates both the eye icon and the
        // number shown.
        fun resetVisible() {
            imageVisible.setImageResource(if (info.isVisible) R.mipmap.icon_white_visible_1 else R.mipmap.icon_white_visible_0)
            textCode.text = if (info.isVisible) info.accountNumber else info.accountNumberPoint
        }
        resetVisible()
        buttonDefault.setDelayClickListener {
            // If the card is already the default, no request is sent.
            if (info.isDefault) return@setDelayClickListener
            apiBankcard.setDefaultBankcard(info.id)
                .okSuccess(base, false) {
                    info.isDefault = true
                    buttonDefault.setImage(if (info.isDefault) resources.getDrawable(R.mipmap.icon_radio_white_1, theme) else resources.getDrawable(R.mipmap.icon_radio_white_0, theme))
                    BankcardActivity::class.updatePage()
                }
        }
        imageVisible.setOnClickListener {
            info.isVisible = !info.isVisible
            resetVisible()
        }
        // If the card is still waiting to be claimed (claimState 1) and actualRelation is 0, the
        // agree/refuse bar replaces the edit and delete buttons.
        val showBottom = info.claimState == 1 && info.actualRelation == 0
        buttonEdit.isVisible = !showBottom
        buttonDelete.isVisible = !showBottom
        viewBottom.isVisible = showBottom
        type = data.gotInt("type", 0)
        // Repost is offered only when type is 1, actualRelation is 1 and claimState is 3.
        buttonPost.isVisible = type == 1 && info.actualRelation == 1 && info.claimState == 3
        if (type == 2) {
            formInfoListView.setData(
                listOf(
                    FormBean("账户名称", data.gotString("accountName")),
                    FormBean("银行名称", data.gotString("bankName")),
                    FormBean("开户银行", data.gotString("openingBank")),
                    FormBean("上传人", data.gotString("userName")),
                )
            )
        } else {
            val list = arrayListOf(
                FormBean("身份证号", data.gotString("personaCardNumber")),
                FormBean("开户名", data.gotString("accountName")),
                FormBean("银行名称", data.gotString("bankName")),
                FormBean("开户行省市", data.gotString("provinceCityTitle")),
                FormBean("开户行信息", data.gotString("openingBank")),
                FormBean("上传人", data.gotString("userName"))
            )
            // The claim row is added only for actualRelation 1, and state 4 hides it. States 1 and
            // 2 have their own text. Every other value, 3 included, shows the red refusal text.
            if (info.actualRelation == 1 && info.claimState != 4) {
                list.add(
                    FormBean(
                        "认领状态",
                        when (info.claimState) {
                            1 -> "对方待认领"
                            2 -> "对方已认领"
                            else -> HtmlCompat.fromHtml("对方拒认领".c("#ff0000"), HtmlCompat.FROM_HTML_MODE_LEGACY)
                        }
                    )
                )
            }
            formInfoListView.setData(list)
        }
        // Editing is allowed for any status except 1. A missing status reads as 0, so it counts as
        // editable.
        isEdit = data.gotInt("status", 0) != 1
    }

    override fun loadData() {
        apiBankcard.bankcardInfo(id)
            .okSuccess(base, true) {
                // The id is written into the response before it is serialised, so the data passed
                // to the edit screens always carries it.
                it.data.put("id", id)
                dataString = it.data.toString()
                initData(it.data)
            }
    }

    override fun initEvent() {
        buttonEdit.setDelayClickListener {
            if (!isEdit) {
                toast("该银行卡已被使用，不可修改")
            } else {
                // Only type 0 opens the own-card editor. Every other type opens the other-card
                // editor.
                if (type == 0)
                    openIntent<BankcardAddMineActivity>().putExtra("data", dataString)
                        .start()
                else
                    openIntent<BankcardAddOtherActivity>().putExtra("data", dataString)
                        .start()
            }
        }
        buttonPost.setDelayClickListener {
            apiBankcard.bankcardRepost(id)
                .okSuccess(base) {
                    toast(it.msg)
                    // Reloads 1000 ms after the repost succeeds, so the buttons reflect the new
                    // claim state.
                    1000L.delay {
                        loadData()
                    }
                }
        }
        buttonDelete.setDelayClickListener {
            DoubleDialog(base.root, "您确认要删除这张银行卡吗？")
                .okText("确定删除").okColor(KtColor.red)
                .show {
                    apiBankcard.deleteBankcard(id)
                        .okSuccess(base) {
                            toast("删除成功")
                            BankcardActivity::class.updatePage()
                            finish(1000L)
                        }
                }
        }
        buttonRefuse.setDelayClickListener {
            apiBankcard.claimBankcard(id, "refuse")
                .okSuccess(base) {
                    toast(it.msg)
                    BankcardActivity::class.updatePage()
                    finish(1000L)
                }
        }
        buttonAgree.setDelayClickListener {
            apiBankcard.claimBankcard(id, "agree")
                .okSuccess(base) {
                    toast(it.msg)
                    BankcardActivity::class.updatePage()
                    finish(1000L)
                }
        }
    }
}
