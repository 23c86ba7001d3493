/*
 * Shows a four-column grid of menu entries, each with an icon, a title and an optional red dot.
 * The list view and its item template are built in code once, in `initXML`, which every
 * constructor calls. `itemConvert` binds each `MenuBean` to its row. It chooses how to load the
 * icon from the form of `bean.icon`, then sets the title and the dot. It also wires a click that
 * opens `bean.url`. Callers reach the rows through `adapter`.
 */
package com.ld.technology.station.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ld.library.bean.MenuBean
import com.ld.technology.station.R
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.ui.testVerify

class MineMenuListView : KtFrameLayout {
    /**
     * Resolved on first access by looking up the list named "list" and casting its `uiAdapter`, so
     * it must not be read before `initXML` has created the views; the `!!` throws if the list has
     * no adapter.
     */
    val adapter: BaseQuickAdapter<MenuBean, *> by lazy {
        (findView<KtListView<MenuBean>>("list").uiAdapter!!) as BaseQuickAdapter<MenuBean, *>
    }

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

    private fun initXML() {
        // The whole layout description is turned into real views and attached to this frame by the
        // trailing `createView(context, this)` call.
        ui_FrameLayout {
            width = -1
            ui_List<MenuBean>("list") {
                width = -1
                type = "grid"
                spanCount = 4
                isScroll = false
                emptyUI = null
                itemAnimator = null
                // This template is inflated for every grid cell; `itemConvert` below finds its
                // parts by the names "imageIcon", "textTitle" and "viewPoint".
                itemUI = ui_FrameLayout {
                    width = -1
                    isAlphaClick = true
                    ui_LinearLayout {
                        width = -1
                        height = 100
                        paddingTop = 17
                        gravity = Gravity.CENTER_HORIZONTAL
                        ui_Image("imageIcon") {
                            width = 44
                            height = 44
                            srcRes = R.mipmap.icon_mine_menu_0
                        }
                        ui_Text("textTitle") {
                            text = "证件"
                            textSize = 14
                            marginTop = 8
                        }
                    }
                    // The dot is centered horizontally and then pushed right by `marginLeft`, so
                    // it sits near the icon's top-right corner rather than on the icon's center.
                    ui_View("viewPoint") {
                        width = 10
                        height = 10
                        marginTop = 17
                        layoutGravity = Gravity.CENTER_HORIZONTAL
                        marginLeft = 18
                        bgRes = R.drawable.shape_circle_red
                    }
                }
                // Runs for each bound row; the `findView` calls resolve inside the current item's
                // view, not the outer list.
                itemConvert { adapter, position, bean ->
                    val image = findView<KtImageView>("imageIcon")
                    val text = findView<KtTextView>("textTitle")
                    val point = findView<View>("viewPoint")

                    val path = bean.icon
                    // Cells are reused, so any Glide request still pending from a previous bean is
                    // cleared first; otherwise an old image could land in the cell after the new
                    // one is set.
                    Glide.with(image).clear(image)
                    // The branch is chosen by the prefix of `bean.icon`. "http…" or "file:…" is
                    // loaded as is. "/…" is loaded relative to the base URL. "#…" is a solid
                    // color. Anything else is treated as a mipmap name.
                    when {
                        path.startsWith("http") || path.startsWith("file:") -> {
                            if (path.startsWith("file:")) {
                                image.pathString = path
                            } else {
                                image.urlString = path
                            }
                            Glide.with(image)
                                .setDefaultRequestOptions(GLIDE_OPTION)
                                .load(path)
                                .dontAnimate()
                                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                                .into(image)
                        }
                        path.startsWith("/") -> {
                            val url = KtUi.baseUrl + path
                            if (url.startsWith("file:")) {
                                image.pathString = url
                            } else {
                                image.urlString = url
                            }
                            Glide.with(image)
                                .setDefaultRequestOptions(GLIDE_OPTION)
                                .load(url)
                                .dontAnimate()
                                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                                .into(image)
                        }
                        // A string that `Color.parseColor` rejects, such as "#zz", leaves
                        // `loadColor` at 0. That value is fully transparent, so the icon shows
                        // nothing.
                        path.startsWith("#") -> {
                            //纯色
                            var loadColor = 0
                            try {
                                loadColor = Color.parseColor(path)
                            } catch (e: Exception) {

                            }
                            image.setImageDrawable(ColorDrawable(loadColor))
                        }
                        else -> {
                            //mipmap
                            try {
                                // The name is looked up as a mipmap in the app's own package; for
                                // example, "icon_mine_menu_0" resolves to the same drawable as the
                                // template's default `srcRes`.
                                val imageId =
                                    image.context.resources.getIdentifier(
                                        path, "mipmap",
                                        image.context.packageName
                                    )
                                image.setImageResource(imageId)
                            } catch (e: Exception) {

                            }
                        }
                    }
                    text.text = bean.title
                    point.visibility = if (bean.isPoint) View.VISIBLE else View.GONE
                    // The click runs `openIntent(bean.url).start()` only from inside the block
                    // passed to `context.testVerify`.
                    setDelayClickListener {
                        context.testVerify {
                            openIntent(bean.url).start()
                        }
                    }
                }
            }
        }.createView(context, this)
    }
}
