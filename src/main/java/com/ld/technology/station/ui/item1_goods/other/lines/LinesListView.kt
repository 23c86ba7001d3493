/*
 * Builds, in code, a non-scrolling list of route rows, each showing a start label, an arrow, an
 * end label, a red count badge, a play icon and an edit/delete strip that starts hidden. The
 * isManage flag is shared between the view and the row binding: changeManage flips it and makes
 * the adapter rebind every row, which shows or hides the strip to match. Every constructor builds
 * the tree through initXML, so the lazy adapter lookup by the name "linesList" can find the list
 * afterwards. The list is filled with five empty Bean instances. Tapping a row opens
 * LineGoodsActivity, and delete removes that row's bean.
 */
package com.ld.technology.station.ui.item1_goods.other.lines

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import com.ld.technology.station.R
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener

class LinesListView : KtFrameLayout {
    /**
     * Read by itemConvert only when a row is bound, so a change shows up only after the adapter
     * rebinds; outside code can only toggle it through changeManage.
     */
    var isManage = false
        private set

    /**
     * Each constructor runs initXML at once, so the child views exist before adapter or
     * changeManage is first used.
     */
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML()
    }

    /**
     * Resolved on first access by finding the list by its name and taking its adapter, then
     * cached; reading it before initXML has built the list would fail the lookup.
     */
    val adapter by lazy {
        val view = this.findView<KtListView<Bean>>("linesList")
        view.uiAdapter!!
    }

    fun changeManage() {
        isManage = !isManage
        // Rebinding every row is what applies the new flag, because visibility of the manage strip
        // is set only inside itemConvert.
        adapter.notifyDataSetChanged()
    }

    private fun initXML() {
        ui_FrameLayout {
            width = MATCH_PARENT
            ui_List<Bean>("linesList") {
                width = MATCH_PARENT
                itemAnimator = null
                isScroll = false
                itemUI = ui_FrameLayout {
                    width = MATCH_PARENT
                    bgRes = R.drawable.kt_ripple_item_bg

                    ui_LinearLayout {
                        width = MATCH_PARENT
                        height = 50
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL

                        ui_Text("textStart") {
                            maxLines = 1
                            maxEms = 6
                            textSize = 18
                            bold = true
                            text = "始发地"
                            marginLeft = 15
                        }
                        ui_Image {
                            width = 17
                            height = 4
                            marginH = 14
                            srcRes = R.mipmap.icon_line_arrow
                            colorFilter = KtColor.text
                        }
                        ui_Text("textEnd") {
                            maxLines = 1
                            maxEms = 6
                            textSize = 18
                            bold = true
                            text = "目的地"
                        }
                        ui_Text("textNum") {
                            textSize = 11
                            textColor = KtColor.white
                            paddingH = 5
                            paddingV = 1
                            marginLeft = 10
                            bg = KtColor.red
                            text = "99"
                            corner = 3
                        }
                        ui_View {
                            width = 0
                            weight = 1.0
                        }
                        ui_Image("imagePlay") {
                            width = 45
                            height = MATCH_PARENT
                            srcRes = R.mipmap.icon_lines_play_1
                            paddingH = 15
                            isAlphaClick = true
                        }
                    }
                    // Sits in the row's frame on top of the content row, pinned to the right, so
                    // when shown it covers the right end of the row, including the play icon.
                    ui_LinearLayout("viewManage") {
                        height = 50
                        bg = KtColor.white
                        marginRight = 6
                        visible = false
                        layoutGravity = Gravity.RIGHT
                        orientation = LinearLayout.HORIZONTAL

                        ui_Text("buttonEdit") {
                            height = MATCH_PARENT
                            paddingH = 9
                            text = "编辑"
                            textColor = 0xFF5FC466.toInt()
                            gravity = Gravity.CENTER
                            isAlphaClick = true
                        }
                        ui_Text("buttonDelete") {
                            height = MATCH_PARENT
                            paddingH = 9
                            text = "删除"
                            textColor = 0xFFFF8400.toInt()
                            gravity = Gravity.CENTER
                            isAlphaClick = true
                        }
                    }
                    ui_View {
                        height = "1"
                        width = MATCH_PARENT
                        marginH = 15
                        bg = KtColor.line
                    }
                }

                // Runs on every bind, including recycled rows, so visibility and listeners are set
                // again each time and never keep a previous bean.
                itemConvert { adapter, i, bean ->
                    val textStart = this.findView<KtTextView>("textStart")
                    val textEnd = this.findView<KtTextView>("textEnd")
                    val textNum = this.findView<KtTextView>("textNum")
                    val imagePlay = this.findView<KtImageView>("imagePlay")
                    val viewManage = this.findView<View>("viewManage")
                    val buttonEdit = this.findView<View>("buttonEdit")
                    val buttonDelete = this.findView<View>("buttonDelete")

                    viewManage.visibility = if (isManage) View.VISIBLE else View.GONE
                    buttonEdit.setOnClickListener {}
                    buttonDelete.setOnClickListener {
                        // The bound position goes stale once earlier rows are removed
                        val position = adapter.data.indexOf(bean)
                        // Bean does not override equals, so indexOf matches only this exact
                        // instance. With five rows, deleting row 1 moves the bean bound at 3 to
                        // index 2, and the lookup returns 2. A bean that is already gone gives -1,
                        // and nothing is removed.
                        if (position >= 0) adapter.remove(position)
                    }
                    // The whole row is the click target, so a tap outside the edit and delete
                    // buttons opens the line goods screen.
                    this.setDelayClickListener {
                        openIntent(LineGoodsActivity::class).start()
                    }
                }
                val list = ArrayList<Bean>()
                // Creates each item through reflection with Bean's no-argument constructor, giving
                // five distinct instances so delete can tell them apart.
                for (i in 0 until 5) list.add(Bean::class.java.newInstance())
                datas = list
            }
        }.createView(context, this)
    }

    /**
     * Has no state; rows show the fixed texts set in itemUI, and identity is the only thing that
     * tells items apart.
     */
    class Bean
}
