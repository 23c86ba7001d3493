/*
 * Title-bar menu button that is built in code and fed a JSON array of menu entries. initXML lays
 * out an icon, a label and a "more" icon, then hides the whole view. setData picks the look from
 * the array length. One entry shows its icon and text and reports that entry on click. Several
 * entries show only the "more" icon and open a TitleMenuPop list on click, and an empty array
 * keeps the view hidden. Both click paths pass the chosen TitleMenuBean to the callback stored by
 * setOnItemSelect. That callback is read at click time, so it may be set before or after setData.
 */
package com.ld.technology.station.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ld.library.dialog.TitleMenuBean
import com.ld.library.dialog.TitleMenuPop
import com.ld.technology.station.R
import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.create
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.isEmpty
import com.lorsator.json_ext.toBean
import com.lorsator.json_ext.toList
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.ext_app.px
import com.lorsator.mvp.ext_view.setDelayClickListener
import org.json.JSONArray

class TitleMenuView : KtLinearLayout {
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    // 顶部标题传过来的多个图标按钮
    private val imageView: KtImageView by lazy { findView("image") as KtImageView }
    /**
     * Like imageView, these children are found by the ids given in initXML and resolved lazily.
     * They are only valid after initXML has run, which every constructor does first.
     */
    private val textView: KtTextView by lazy { findView("text") as KtTextView }
    private val imageMore: KtImageView by lazy { findView("imageMore") as KtImageView }

    private fun initXML() {
        ui_LinearLayout {
            setGravity(Gravity.CENTER_VERTICAL)
            paddingH = 15
            isAlphaClick = true
            ui_Image("image") {
                width = 16
                height = 16
                marginRight = 10
            }
            ui_Text("text") {
                textSize = 14
                textColor = KtColor.white
            }
            ui_Image("imageMore") {
                width = 16
                height = 16
                visible = false
                srcRes = R.mipmap.icon_more
            }
        }.initUI(context, this)
        // The view stays hidden until setData receives a non-empty array.
        visibility = View.GONE
    }

    fun setData(data: String) {
        setData(JsonArray(data))
    }

    @SuppressLint("CheckResult")
    fun setData(data: JSONArray) {
        // Everything is reset first so repeated calls start clean. An empty array leaves the view
        // gone with no click handler.
        visibility = if (data.isEmpty()) View.GONE else View.VISIBLE
        imageView.visibility = View.GONE
        textView.visibility = View.GONE
        imageMore.visibility = View.GONE
        setOnClickListener(null)
        if (data.length() == 1) {// 只有一个直接显示
            textView.visibility = View.VISIBLE
            val createBean = data
                .gotJson(0)
                .toBean(TitleMenuBean::class.java.create() as TitleMenuBean)
            val icon = createBean.icon
            imageView.visibility = if (icon.isEmpty()) View.GONE else View.VISIBLE
            val imageView: ImageView = this@TitleMenuView.imageView

            // The icon string chooses the source. A value starting with http or file: is loaded
            // directly, and one with a leading / is appended to KtUi.baseUrl. A value starting
            // with # is a colour, and anything else is treated as a mipmap resource name.
            if (icon.startsWith("http") || icon.startsWith("file:")) {
                if (imageView is KtImageView) {
                    if (icon.startsWith("file:")) {
                        imageView.setPathString(icon)
                    } else {
                        imageView.setUrlString(icon)
                    }
                }
                Glide.with(imageView).setDefaultRequestOptions(GLIDE_OPTION).load(icon)
                    .dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load).error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(imageView)
            } else if (icon.startsWith("/")) {
                val url = KtUi.baseUrl + icon
                if (imageView is KtImageView) {
                    if (url.startsWith("file:")) {
                        imageView.setPathString(url)
                    } else {
                        imageView.setUrlString(url)
                    }
                }
                Glide.with(imageView).setDefaultRequestOptions(GLIDE_OPTION).load(url)
                    .dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load).error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(imageView)
            } else {
                if (icon.startsWith("#")) {
                    var color: Int
                    try {
                        // An unparseable colour falls back to transparent instead of propagating
                        // the exception.
                        color = Color.parseColor(icon)
                    } catch (e: Exception) {
                        color = Color.TRANSPARENT
                    }
                    imageView.setImageDrawable(ColorDrawable(color))
                } else {
                    try {
                        // Resolves the icon as a mipmap name in this app's package, and any
                        // exception here is swallowed.
                        val identifier =
                            imageView.context.resources.getIdentifier(
                                icon,
                                "mipmap",
                                imageView.context.packageName
                            )
                        imageView.setImageResource(identifier)
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
            textView.text = createBean.text
            setDelayClickListener {
                onSelect?.invoke(createBean)
            }
        } else if (data.length() > 1) {
            imageMore.visibility = View.VISIBLE
            // A new popup is built on every call with the full entry list. Its item choice is
            // forwarded to onSelect, and clicking this view shows it.
            TitleMenuPop(context).apply {
                setData(data.toList(TitleMenuBean::class.java))
                setOnItemSelect {
                    onSelect?.invoke(it)
                }
                this@TitleMenuView.setOnClickListener {
                    // Passes this view as the anchor, with a horizontal offset of 0, a vertical
                    // offset of -px(8) and right gravity.
                    show(this@TitleMenuView, 0, -px(8), Gravity.RIGHT)
                }
            }
        }
    }

    /**
     * Null until setOnItemSelect is called, so until then both the single-entry click and the
     * popup selection have no effect.
     */
    private var onSelect: ((TitleMenuBean) -> Unit)? = null

    fun setOnItemSelect(onSelect: (TitleMenuBean) -> Unit) {
        this.onSelect = onSelect
    }
}
