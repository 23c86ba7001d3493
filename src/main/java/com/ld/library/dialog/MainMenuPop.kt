/*
 * Shows a popup anchored to a view that lists menu entries, each with an optional icon and a
 * title, and opens the entry's url when a row is tapped. Callers fill it with setData and may
 * register a selection callback before calling show. The adapter is built when the object is
 * constructed and is attached to the layout's recycler view in init. A tap runs the link, then the
 * callback, then closes the popup, and show does nothing while the list is empty.
 */
package com.ld.library.dialog

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import com.bumptech.glide.Glide
import com.ld.library.R
import com.ld.library.bean.MenuBean
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtUi
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_app.px
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.mvp.util.Popuper
import kotlinx.android.synthetic.main.item_menu_pop.view.*
import kotlinx.android.synthetic.main.view_menu_pop.view.*
import kotlin.text.startsWith

class MainMenuPop(context: Context) : Popuper(context, R.layout.view_menu_pop, -2, -2) {
    private var onSelect: ((data: MenuBean) -> Unit)? = null
    /**
     * Binds one row, and the icon string picks the source: a leading # is parsed as a color, http
     * or file: is loaded by Glide, a leading / is appended to KtUi.baseUrl, and anything else is
     * looked up as a mipmap resource name.
     */
    private val adapter: QuickAdapter<MenuBean> = createAdapter(R.layout.item_menu_pop) { holder, bean ->
        imageIcon.visibility = if (bean.icon.isNotEmpty()) View.VISIBLE else View.GONE
        imageIcon.apply img@{
            // Rows are recycled, so any load still pending for an earlier item is cancelled first;
            // otherwise it could finish later and overwrite this row's color or resource icon.
            Glide.with(this@img).clear(this@img)
            bean.icon.apply {
                if (startsWith("#")) {
                    // 颜色
                    var color = 0
                    try {
                        // An unparseable color leaves color at its initial value instead of
                        // failing the bind.
                        color = Color.parseColor(this)
                    } catch (e: Exception) {
                    }
                    setImageDrawable(ColorDrawable(color))
                } else if (startsWith("http") || startsWith("file:")) {
                    if (this@img is KtImageView) {
                        if (startsWith("file:")) {
                            // 本地文件
                            this@img.setPathString(this)
                        } else {
                            this@img.setUrlString(this)
                        }
                    }
                    // 网络图片或本地文件
                    Glide.with(this@img)
                        .setDefaultRequestOptions(GLIDE_OPTION)
                        .load(this)
                        .dontAnimate()
                        .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                        .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                        .into(this@img)
                } else if (startsWith("/")) {
                    // 相对路径，拼接 baseUrl
                    val url = KtUi.baseUrl + this
                    // For icon /img/a.png and a baseUrl B, url becomes B/img/a.png, and the file:
                    // check runs on the joined string, so a file: baseUrl is routed to
                    // setPathString.
                    if (this@img is KtImageView) {
                        if (url.startsWith("file:")) {
                            // 本地文件
                            this@img.setPathString(url)
                        } else {
                            this@img.setUrlString(url)
                        }
                    }
                    Glide.with(this@img)
                        .setDefaultRequestOptions(GLIDE_OPTION)
                        .load(url)
                        .dontAnimate()
                        .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                        .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                        .into(this@img)
                } else {
                    // 本地图片名称
                    try {
                        // getIdentifier looks the name up among this package's mipmaps, and any
                        // exception from the lookup or from setting the image is swallowed so a
                        // bad name does not break the list.
                        setImageResource(this@img.context.resources.getIdentifier(this, "mipmap", this@img.context.packageName))
                    } catch (e: Exception) {
                    }
                }
            }
        }
        textTitle.text = bean.title
        viewItem.setDelayClickListener {
            openIntent(bean.url).start(100L)
            onSelect?.invoke(bean)
            dismiss()
        }
    }

    init {
        run {
            findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }

    fun setData(list: MutableList<MenuBean>) {
        adapter.setNewData(list)
    }

    fun setOnItemSelect(onSelect: ((data: MenuBean) -> Unit)?) {
        this.onSelect = onSelect
    }

    override fun show(v: View) {
        if (adapter.data.isNotEmpty()) {
            val resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
            // The vertical offset is the system status bar height, read from the framework's dimen
            // resource, plus px(34), with right gravity.
            show(v, 0, Resources.getSystem().getDimensionPixelSize(resourceId) + px(34), Gravity.RIGHT)
        }
    }
}
