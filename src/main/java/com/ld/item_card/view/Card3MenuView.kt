/*
 * Builds a card menu of up to four sections (identity card, certificate, ships or fleet, bank
 * cards) from a Card3MenuInfo and a layout type. setData first hides every optional section, then
 * shows and styles only those the type selects. Each section is grayed out with a visible add
 * button when its data is missing. Its click handler opens a detail or upload screen, or shows a
 * toast when the user has not finished identity authentication. Setting data also writes the
 * authentication result into the shared SpCache.
 */
package com.ld.item_card.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.ld.item_card.R
import com.ld.item_card.ui.card.info.IdCardInfoActivity
import com.ld.item_card.ui.card3.ShipCertifyInfoActivity
import com.ld.item_card.ui.card3.ShipCertifyUploadActivity
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.ld.Const
import kotlinx.android.synthetic.main.view_card3_menu.view.*

class Card3MenuView : FrameLayout {

    // Read only inside setData to decide whether the star markers show, so it must be set before
    // setData is called to take effect.
    var showStar = false

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initXML()
    }

    // Every constructor routes here: the layout is inflated into this FrameLayout itself, then the
    // optional sections start hidden until setData runs.
    private fun initXML() {
        inflate(context, R.layout.view_card3_menu, this)
        resetUI()
    }

    // Runs at construction and at the start of every setData, so sections shown for an earlier
    // type or info do not stay visible after a later call.
    private fun resetUI() {
        viewParent1.isVisible = false
        viewParent2.isVisible = false
        viewParent4.isVisible = false
        viewParent6.isVisible = false
    }

    // Lazy cast that throws ClassCastException if the view's context is not a BaseActivity; it is
    // only evaluated when a click handler needs to show a toast.
    private val activity: BaseActivity by lazy {
        context as BaseActivity
    }

    /**
     * type 0身份证+证书，1身份证+证书+常驾船舶+银行卡，2身份证+本人船舶+银行卡，3身份证+船队+银行卡
     */
    fun setData(
        _info: Card3MenuInfo?,
        type: Int = 0
    ) {
        // With a null info the method stops after this reset, leaving only the non-optional parts
        // of the layout visible.
        resetUI()
        // Writes a global flag as a side effect: isVerify is true only when isAuthentication
        // equals 2.
        _info?.let { info ->
            SpCache.isVerify = info.isAuthentication == 2

            viewParent1.isVisible = true

            // A status1 of 0 puts the first section in the gray, not-added state and shows its add
            // button.
            val isError1 = info.status1 == 0
            textCode1.text = info.code1
            setStatus(textStatus1, info.status1)
            textStar1.isVisible = showStar
            buttonAdd1.isVisible = isError1

            viewParent1.setBackgroundResource(
                if (isError1) R.drawable.shape_card_gray else R.mipmap.img_card_item1
            )
            imageHead1.setImageResource(
                if (isError1) R.mipmap.icon_card_logo1_gray else R.mipmap.icon_card_logo1
            )
            textTitle1.setTextColor(if (isError1) KtColor.textLight else KtColor.text)
            // Each setData replaces this listener, and the lambda captures the info passed to this
            // call, so a click acts on the latest data.
            viewItem1.setDelayClickListener {
                if (info.isAuthentication == 2) {
                    openIntent(this, IdCardInfoActivity::class).start()
                } else {
                    openIntent(this, "idCardUpload").start()
                }
            }
            // Sections shown by type: 0 gives sections 1 and 2; 1 gives 1, 2, 4 and 6; 2 and 3
            // give 1, 4 and 6; a negative type shows section 1 only.
            if (type < 2) {
                viewParent2.isVisible = true

                // A record that belongs to someone else (isOther2) is never shown gray, even when
                // status2 is 0, and its status text is fixed rather than derived from status2.
                val isError2 = info.status2 == 0 && !info.isOther2
                textStar2.isVisible =  showStar
                textStar2.setTextColor(if (isError2) KtColor.red else KtColor.white)
                textCode2.text = if (isError2) "" else "${info.code2}"
                // The hint only appears when the text is empty, which here happens in the gray
                // state or when code2 itself is empty.
                textCode2.hint = info.tip2.ifEmpty { "未添加" }
                if (info.isOther2) {
                    textStatus2.text = "待认领"
                } else {
                    setStatus(textStatus2, info.status2)
                }

                buttonAdd2.isVisible = isError2
                viewParent2.setBackgroundResource(
                    if (isError2) R.drawable.shape_card_gray else R.drawable.shape_card_item2
                )
                imageHead2.setImageResource(
                    if (isError2) R.mipmap.icon_card_logo23_gray else R.mipmap.icon_card_logo23
                )
                textTitle2.setTextColor(if (isError2) KtColor.textLight else KtColor.white)

                textTip2.isVisible = info.isOther2
                viewItem2.setDelayClickListener {
                    // Authentication is checked before isOther2, so an unauthenticated user gets a
                    // toast even for a record waiting to be claimed.
                    if (info.isAuthentication == 0) {
                        activity.toast("未进行实名认证，请先上传身份证")
                    } else if (info.isAuthentication == 1) {
                        activity.toast("未完成实名认证，请进行人脸识别")
                    } else if (info.isOther2) {
                        openIntent(this, ShipCertifyInfoActivity::class)
                            .putExtra("claimIDStr", info.claimIDStr2)
                            .start()
                    } else {
                        if (info.status2 == 0) {
                            openIntent(
                                this,
                                ShipCertifyUploadActivity::class
                            ).start()
                        } else {
                            openIntent(
                                this,
                                ShipCertifyInfoActivity::class
                            ).start()
                        }
                    }
                }
            }
            // Type 3 and types 1 and 2 use different fields for the gray state. For example, type
            // 1 with shipCount 3 is not gray and shows the count text, while type 3 with
            // fleetStatus 0 is gray whatever shipCount is.
            if (type > 0) {
                viewParent4.isVisible = true
                // Type 3 stays gray until fleetStatus is 1;
                // types 1 and 2 stay gray while shipCount is 0.
                val isError4 = if (type == 3) {
                    info.fleetStatus != 1
                } else {
                    info.shipCount == 0
                }
                textStar4.setTextColor(if (isError4) KtColor.red else KtColor.white)
                textCode4.text = if (isError4) "" else "已添加${info.shipCount}艘船"
                // Unlike sections 1 and 2, this add button stays visible whether or not the
                // section is gray.
                buttonAdd4.isVisible = true
                viewParent4.setBackgroundResource(
                    if (isError4) R.drawable.shape_card_gray else R.drawable.shape_card_item4
                )
                imageHead4.setImageResource(
                    if (isError4) R.mipmap.icon_card_logo43_gray else R.mipmap.icon_card_logo43
                )
                textTitle4.setTextColor(if (isError4) KtColor.textLight else KtColor.white)
                // For a type above 3, sections 4 and 6 are shown but no branch matches, so this
                // call sets no title, star visibility or click listener for section 4.
                when (type) {
                    1 -> {
                        // Type 1 hides the star regardless of showStar; types 2 and 3 follow it.
                        textStar4.isVisible = false
                        textTitle4.text = "常驾船舶"
                        viewItem4.setDelayClickListener {
                            if (info.isAuthentication == 0) {
                                activity.toast("未进行实名认证，请先上传身份证")
                            } else if (info.isAuthentication == 1) {
                                activity.toast("未完成实名认证，请进行人脸识别")
                            } else {
                                openIntent(this, "hotCar3")
                                    .start()
                            }
                        }
                    }

                    2 -> {
                        textStar4.isVisible = showStar
                        textTitle4.text = "本人船舶"
                        viewItem4.setDelayClickListener {
                            if (info.isAuthentication == 0) {
                                activity.toast("未进行实名认证，请先上传身份证")
                            } else if (info.isAuthentication == 1) {
                                activity.toast("未完成实名认证，请进行人脸识别")
                            } else {
                                openIntent(this, "selfCar3")
                                    .start()
                            }
                        }
                    }

                    3 -> {
                        textStar4.isVisible = showStar
                        textTitle4.text = "创建船队"
                        viewItem4.setDelayClickListener {
                            if (info.isAuthentication == 0) {
                                activity.toast("未进行实名认证，请先上传身份证")
                            } else if (info.isAuthentication == 1) {
                                activity.toast("未完成实名认证，请进行人脸识别")
                            } else {
                                openIntent(this, "motorcade").start()
                            }
                        }
                    }
                }
                viewParent6.isVisible = true
                // Gray only at zero cards. For example, bandCardCount 2 gives the text for two
                // bank cards and the colored background.
                val isError6 = info.bandCardCount == 0
                textCode6.text = if (isError6) "" else "已添加${info.bandCardCount}张银行卡"
                // Like section 4, the add button here stays visible in both states.
                buttonAdd6.isVisible = true
                viewParent6.setBackgroundResource(
                    if (isError6) R.drawable.shape_card_gray else R.drawable.shape_card_item6
                )
                imageHead6.setImageResource(
                    if (isError6) R.mipmap.icon_card_logo6_gray else R.mipmap.icon_card_logo6
                )
                textTitle6.setTextColor(if (isError6) KtColor.textLight else KtColor.white)
                // Uses the same authentication gate as sections 2 and 4; only isAuthentication 2
                // reaches the bank card screen.
                viewItem6.setDelayClickListener {
                    if (info.isAuthentication == 0) {
                        activity.toast("未进行实名认证，请先上传身份证")
                    } else if (info.isAuthentication == 1) {
                        activity.toast("未完成实名认证，请进行人脸识别")
                    } else {
                        openIntent(this, "bankcard").start()
                    }
                }
            }
        }
    }

    // The status text comes entirely from Const.statusName. The second argument is passed as
    // fallback text, so the mapping from status codes to labels lives outside this view.
    private fun setStatus(textView: TextView, status: Int) {
        textView.text = Const.statusName(status, "去添加")
    }

}
