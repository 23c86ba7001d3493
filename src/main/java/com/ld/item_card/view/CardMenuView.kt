/*
 * Renders a stack of card sections for a user's identity card, driving card, professional card,
 * vehicles and bank cards from one CardMenuInfo. Every constructor inflates the layout and hides
 * all sections; setData then hides them again and shows only the sections that the type argument
 * selects. Each shown section gets its text, colors and dimming from the info fields, and gets a
 * click action that opens an activity or a named route. The click actions read the info captured
 * in that setData call, and all but the identity card block navigation until isAuthentication
 * reaches 2.
 */
package com.ld.item_card.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ld.item_card.R
import com.ld.item_card.ui.card.info.DrivingCardInfoActivity
import com.ld.item_card.ui.card.info.IdCardInfoActivity
import com.ld.item_card.ui.card.info.ProfessionalCardInfoActivity
import com.ld.item_card.ui.card.upload.DrivingCardUploadActivity
import com.ld.item_card.ui.card.upload.ProfessionalCardUploadActivity
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.ld.Const
import kotlinx.android.synthetic.main.view_card_menu.view.*

class CardMenuView : FrameLayout {

    // Read only inside setData, so a change takes effect on the next setData call and not on what
    // is already drawn.
    var showStar = false

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    // Runs from every constructor, so the view starts with no section visible until setData
    // receives non-null info.
    private fun initXML() {
        inflate(context, R.layout.view_card_menu, this)
        resetUI()
    }

    // The cast runs on first access, which happens inside a click handler; if the hosting context
    // is not a BaseActivity, that click throws ClassCastException.
    val activity: BaseActivity by lazy { context as BaseActivity }

    // Section 5 is not touched here; only sections 1, 2, 3, 4 and 6 are hidden before each redraw.
    private fun resetUI() {
        viewParent1.visibility = View.GONE
        viewParent2.visibility = View.GONE
        viewParent3.visibility = View.GONE
        viewParent4.visibility = View.GONE
        viewParent6.visibility = View.GONE
    }

    // Passing null leaves every section hidden. Sections by type: 0 shows 1, 2, 3; 1 shows 1, 2,
    // 3, 4, 6; 2 and 3 show 1, 4, 6. For example, type 2 fails type < 2 but passes type > 0, so
    // only the identity, vehicle and bank card sections appear.
    fun setData(info: CardMenuInfo?, type: Int = 0) {
        resetUI()
        if (info != null) {
            // Stores a shared flag as a side effect of drawing, true only when isAuthentication is
            // exactly 2.
            SpCache.isVerify = info.isAuthentication == 2
            info.apply {
                viewParent1.visibility = View.VISIBLE
                // Status 5 is the only value that is not dimmed, and 0 switches to the empty
                // placeholder. For example, status1 = 3 shows the info block but dims the head
                // image and hides the background image.
                var isError1 = status1 != 5
                var isNone1 = status1 == 0
                viewInfo1.visibility = if (!isNone1) View.VISIBLE else View.GONE
                viewDef1.visibility = if (isNone1) View.VISIBLE else View.GONE
                textName1.text = "姓名：" + name
                textCode1.text = "身份证号：" + code1
                setStatus(textStatus1, status1)
                textStar1.visibility = if (showStar) View.VISIBLE else View.GONE

                imageIdCardBg.visibility = if (!isError1) View.VISIBLE else View.GONE
                imageHead1.alpha = if (isError1) 0.5f else 1f

                // Opens the info screen only when authentication is complete (2); any other value
                // opens the upload route.
                viewItem1.setDelayClickListener {
                    if (isAuthentication == 2) {
                        this@CardMenuView.openIntent(IdCardInfoActivity::class).start()
                    } else {
                        this@CardMenuView.openIntent("idCardUpload").start()
                    }
                }

                // Both the driving and professional sections are gated on the same condition, so
                // they always appear together.
                if (type < 2) {
                    viewParent2.visibility = View.VISIBLE
                    // A pending claim (isOther2) clears both flags, so the section is shown
                    // undimmed with its info block. For example, status2 = 0 without a claim gives
                    // isError2 and isNone2 true, which shows the placeholder, dims the card and
                    // routes the click to the upload screen.
                    var isError2 = status2 != 5 && !isOther2
                    var isNone2 = status2 == 0 && !isOther2
                    viewInfo2.visibility = if (!isNone2) View.VISIBLE else View.GONE
                    viewDef2.visibility = if (isNone2) View.VISIBLE else View.GONE
                    textModel2.text = "准驾车型：" + model
                    textAge2.text = "驾驶年龄：" + drivingAge + "年"
                    textDate2.text = "有效期至：" + driverDate

                    // The detail button and the tip text are mutually exclusive: exactly one is
                    // visible, depending on isOther2.
                    buttonInfo2.visibility = if (!isOther2) View.VISIBLE else View.GONE
                    textTip2.visibility = if (isOther2) View.VISIBLE else View.GONE

                    textStar2.visibility = if (showStar) View.VISIBLE else View.GONE
                    textStar2.setTextColor(if (isError2) KtColor.red else KtColor.white)
                    if (isOther2) {
                        textStatus2.text = "待认领"
                    } else {
                        setStatus(textStatus2, status2)
                    }
                    // The claim case is handled inside setStatusColor, which forces white whenever
                    // isOther2 is true.
                    setStatusColor(textStatus2, status2, isOther2)
                    // Error sections share the line color as background; only a valid or claimed
                    // card gets its own fixed color.
                    viewParent2.setBackgroundColor(if (isError2) KtColor.line else 0xFF3B79EB.toInt())
                    imageHead2.alpha = if (isError2) 0.5f else 1f

                    var color2 = if (isError2) KtColor.text else KtColor.white
                    textTitle2.setTextColor(color2)
                    textModel2.setTextColor(color2)
                    textAge2.setTextColor(color2)
                    textDate2.setTextColor(color2)
                    buttonInfo2.setTextColor(color2)

                    // Checks run in order: 0 and 1 each show a toast and stop, and any other value
                    // falls through to navigation.
                    viewItem2.setDelayClickListener {
                        if (isAuthentication == 0) {
                            activity.toast("未进行实名认证，请先上传身份证")
                            return@setDelayClickListener
                        } else if (isAuthentication == 1) {
                            activity.toast("未完成实名认证，请进行人脸识别")
                            return@setDelayClickListener
                        }
                        // Claimed cards always open the info screen with claimIDStr2 as an extra.
                        // Unclaimed cards open upload when the status is 0 and info for any other
                        // status.
                        if (isOther2) {
                            this@CardMenuView.openIntent(DrivingCardInfoActivity::class)
                                .putExtra("claimIDStr", claimIDStr2)
                                .start()
                        } else {
                            if (status2 == 0) {
                                this@CardMenuView.openIntent(DrivingCardUploadActivity::class)
                                    .start()
                            } else {
                                this@CardMenuView.openIntent(DrivingCardInfoActivity::class)
                                    .start()
                            }
                        }
                    }

                    viewParent3.visibility = View.VISIBLE
                    // Same rule as the driving section: isOther3 overrides the status, and only
                    // status 5 or a claim counts as valid.
                    var isError3 = status3 != 5 && !isOther3
                    var isNone3 = status3 == 0 && !isOther3
                    viewInfo3.visibility = if (!isNone3) View.VISIBLE else View.GONE
                    viewDef3.visibility = if (isNone3) View.VISIBLE else View.GONE

                    textAge3.text = "从业年龄：" + qualificationAge + "年"
                    textDate3.text = "有效期至：" + qualificationDate

                    buttonInfo3.visibility = if (!isOther3) View.VISIBLE else View.GONE
                    textTip3.visibility = if (isOther3) View.VISIBLE else View.GONE

                    // Unlike the driving section, the star here has neither its visibility nor its
                    // color set by setData.
                    if (isOther3) {
                        textStatus3.text = "待认领"
                    } else {
                        setStatus(textStatus3, status3)
                    }
                    setStatusColor(textStatus3, status3, isOther3)
                    viewParent3.setBackgroundColor(if (isError3) KtColor.line else 0xFF3397AC.toInt())
                    imageHead3.alpha = if (isError3) 0.5f else 1f

                    var color3 = if (isError3) KtColor.text else KtColor.white
                    textTitle3.setTextColor(color3)
                    textAge3.setTextColor(color3)
                    textDate3.setTextColor(color3)
                    buttonInfo3.setTextColor(color3)

                    // Mirrors the driving-card handler, with claimIDStr3 passed for claimed cards
                    // and the professional activities as targets.
                    viewItem3.setDelayClickListener {
                        if (isAuthentication == 0) {
                            activity.toast("未进行实名认证，请先上传身份证")
                            return@setDelayClickListener
                        } else if (isAuthentication == 1) {
                            activity.toast("未完成实名认证，请进行人脸识别")
                            return@setDelayClickListener
                        }
                        if (isOther3) {
                            this@CardMenuView.openIntent(ProfessionalCardInfoActivity::class)
                                .putExtra("claimIDStr", claimIDStr3)
                                .start()
                        } else {
                            if (status3 == 0) {
                                this@CardMenuView.openIntent(ProfessionalCardUploadActivity::class)
                                    .start()
                            } else {
                                this@CardMenuView.openIntent(ProfessionalCardInfoActivity::class)
                                    .start()
                            }
                        }
                    }
                }

                if (type > 0) {
                    viewParent4.visibility = View.VISIBLE
                    // Type 3 judges the fleet by fleetStatus, where 1 means in a fleet.
                    // Types 1 and 2 treat a car count of 0 as missing.
                    var isError4 = if (type == 3) fleetStatus != 1 else carCount == 0
                    textStar4.setTextColor(if (isError4) KtColor.red else KtColor.white)
                    // An error state clears the count text rather than showing zero vehicles.
                    textCode4.text = if (isError4) "" else "车辆数量：" + carCount + "辆"
                    viewParent4.setBackgroundColor(if (isError4) KtColor.line else 0xFFF3A049.toInt())
                    imageHead4.alpha = if (isError4) 0.5f else 1f
                    buttonAdd4.text = if (isError4) "添加车辆" else "查看车辆"

                    var color4 = if (isError4) KtColor.text else KtColor.white
                    textTitle4.setTextColor(color4)
                    buttonAdd4.setTextColor(color4)
                    textStatus4.setTextColor(color4)
                    // imageColor is set before notifyImage, so the icon gets the same color as the
                    // status text.
                    textStatus4.imageColor = color4
                    textStatus4.notifyImage()

                    // For a type above 3, the section is shown and colored, but its title, status
                    // text and click action are not set in this call.
                    if (type == 1) {
                        textStar4.visibility = View.GONE
                        textTitle4.text = "常驾车辆"
                        textStatus4.text = if (isError4) "去添加" else "已添加"
                        // Type 1 hides the star regardless of showStar and routes to "hotCar";
                        // types 2 and 3 honour showStar.
                        viewItem4.setDelayClickListener {
                            if (isAuthentication == 0) {
                                activity.toast("未进行实名认证，请先上传身份证")
                                return@setDelayClickListener
                            } else if (isAuthentication == 1) {
                                activity.toast("未完成实名认证，请进行人脸识别")
                                return@setDelayClickListener
                            }
                            this@CardMenuView.openIntent("hotCar").start()
                        }
                    } else if (type == 2) {
                        // 个人车辆
                        textStar4.visibility = if (showStar) View.VISIBLE else View.GONE
                        textTitle4.text = "本人车辆"
                        textStatus4.text = if (isError4) "去添加" else "已添加"
                        viewItem4.setDelayClickListener {
                            if (isAuthentication == 0) {
                                activity.toast("未进行实名认证，请先上传身份证")
                                return@setDelayClickListener
                            } else if (isAuthentication == 1) {
                                activity.toast("未完成实名认证，请进行人脸识别")
                                return@setDelayClickListener
                            }
                            this@CardMenuView.openIntent("selfCar").start()
                        }
                    } else if (type == 3) {
                        textStar4.visibility = if (showStar) View.VISIBLE else View.GONE
                        textTitle4.text = "创建车队"
                        textStatus4.text = if (isError4) "去创建" else "已创建"
                        viewItem4.setDelayClickListener {
                            if (isAuthentication == 0) {
                                activity.toast("未进行实名认证，请先上传身份证")
                                return@setDelayClickListener
                            } else if (isAuthentication == 1) {
                                activity.toast("未完成实名认证，请进行人脸识别")
                                return@setDelayClickListener
                            }
                            this@CardMenuView.openIntent("motorcade").start()
                        }
                    }
                }

                // Shown for the same types as the vehicle section, but its state depends only on
                // bandCardCount, not on the type.
                if (type > 0) {
                    viewParent6.visibility = View.VISIBLE
                    // A count of 0 marks the section as missing: the background changes to the
                    // line color, the image is dimmed and the labels switch to add wording.
                    var error = bandCardCount == 0
                    textCode6.text = if (error) "" else "银行卡数量：" + bandCardCount + "张"
                    viewParent6.setBackgroundColor(if (error) KtColor.line else 0xFF53B7A7.toInt())
                    imageHead6.alpha = if (error) 0.5f else 1f
                    buttonAdd6.text = if (error) "添加银行卡" else "查看银行卡"
                    textStatus6.text = if (error) "去添加" else "已添加"

                    var color6 = if (error) KtColor.text else KtColor.white
                    textTitle6.setTextColor(color6)
                    buttonAdd6.setTextColor(color6)
                    textStatus6.setTextColor(color6)
                    textStatus6.imageColor = color6
                    textStatus6.notifyImage()
                    // Uses the same authentication gate as the other cards before opening the
                    // "bankcard" route.
                    viewItem6.setDelayClickListener {
                        if (isAuthentication == 0) {
                            activity.toast("未进行实名认证，请先上传身份证")
                            return@setDelayClickListener
                        } else if (isAuthentication == 1) {
                            activity.toast("未完成实名认证，请进行人脸识别")
                            return@setDelayClickListener
                        }
                        this@CardMenuView.openIntent("bankcard").start()
                    }
                }
            }
        }
    }

    // Sets the label from Const.statusName for the given code. The driving and professional
    // sections call it only when there is no pending claim.
    private fun setStatus(textView: TextView, status: Int) {
        textView.text = Const.statusName(status, "未认证")
    }

    // Colors the text and the icon together. A pending claim returns early with white for both,
    // whatever the status is.
    private fun setStatusColor(textView: KtTextView, status: Int, isOther: Boolean) {
        if (isOther) {
            textView.setTextColor(KtColor.white)
            textView.imageColor = KtColor.white
            textView.notifyImage()
            return
        }
        // Codes 1 and 4 map to orange, 2 and 3 to red, 5 to white, and anything else, including 0,
        // to the default text color.
        when (status) {
            1 -> {
                textView.setTextColor(KtColor.orange)
                textView.imageColor = KtColor.orange
            }
            2 -> {
                textView.setTextColor(KtColor.red)
                textView.imageColor = KtColor.red
            }
            3 -> {
                textView.setTextColor(KtColor.red)
                textView.imageColor = KtColor.red
            }
            4 -> {
                textView.setTextColor(KtColor.orange)
                textView.imageColor = KtColor.orange
            }
            5 -> {
                textView.setTextColor(KtColor.white)
                textView.imageColor = KtColor.white
            }
            else -> {
                textView.setTextColor(KtColor.text)
                textView.imageColor = KtColor.text
            }
        }
        // Reached on every non-claim path, so the icon is refreshed once after whichever branch
        // set imageColor.
        textView.notifyImage()
    }
}
