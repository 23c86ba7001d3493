/*
 * Shows a wrap-content popup with a list of rows, each with an optional icon and a title. Callers
 * fill it with setData and register a handler with setOnItemSelect. The adapter is attached to the
 * list during construction and binds each TitleMenuBean to a row, choosing how to show the icon
 * from the prefix of its string. Tapping a row first dismisses the popup, then passes that row's
 * bean to the stored handler, if there is one.
 */
package com.ld.library.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ld.library.R
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.KtUi
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.mvp.util.Popuper

class TitleMenuPop(context: Context) : Popuper(
    context, R.layout.view_menu_pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
) {

    /**
     * Binds one row per bean. An icon string starting with http or file: is loaded by Glide as is,
     * one starting with a slash is resolved against KtUi.baseUrl, one starting with # is read as a
     * colour, and anything else is treated as a mipmap resource name.
     */
    private val adapter: QuickAdapter<TitleMenuBean> =
        createAdapter<TitleMenuBean>(R.layout.item_menu_pop) { holder, bean ->
            val imageView = findViewById<ImageView>(R.id.imageIcon)
            val icon = bean.icon
            imageView.visibility = if (icon.isNotEmpty()) View.VISIBLE else View.GONE
            if (icon.startsWith("http") || icon.startsWith("file:")) {
                // A KtImageView also gets the source in its own field: pathString for file:
                // sources and urlString for the rest.
                if (imageView is KtImageView) {
                    if (icon.startsWith("file:")) imageView.pathString = icon
                    else imageView.urlString = icon
                }
                Glide.with(imageView).setDefaultRequestOptions(GLIDE_OPTION).load(icon).dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load).error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(imageView)
            } else if (icon.startsWith("/")) {
                // The path is appended to KtUi.baseUrl by plain string concatenation, with no
                // separator added or removed.
                val url = KtUi.baseUrl + icon
                if (imageView is KtImageView) {
                    // This takes the pathString branch only when KtUi.baseUrl itself begins with
                    // file:.
                    if (url.startsWith("file:")) imageView.pathString = url
                    else imageView.urlString = url
                }
                Glide.with(imageView).setDefaultRequestOptions(GLIDE_OPTION).load(url).dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load).error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(imageView)
            } else if (icon.startsWith("#")) {
                // Any pending Glide request on this recycled view is cancelled first, so a late
                // image load cannot replace the colour set below.
                Glide.with(imageView).clear(imageView)
                try {
                    val color = Color.parseColor(icon)
                    imageView.setImageDrawable(ColorDrawable(color))
                } catch (e: Exception) {
                    imageView.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                }
            } else {
                Glide.with(imageView).clear(imageView)
                try {
                    // getIdentifier looks the name up among this app's mipmap resources and
                    // returns 0 when nothing matches. Any exception thrown while setting the
                    // resource is ignored.
                    imageView.setImageResource(
                        imageView.context.resources.getIdentifier(
                            icon, "mipmap", imageView.context.packageName
                        )
                    )
                } catch (e: Exception) {
                }
            }
            val textView = findViewById<TextView>(R.id.textTitle)
            textView.text = bean.text
            // The popup is dismissed before the handler runs.
            findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
                dismiss()
                onSelect?.invoke(bean)
            }
        }

    init {
        run {
            // Attaches the adapter once, at construction; after that, setData only replaces the
            // adapter's data.
            findViewById<KtRecyclerView>(R.id.recyclerView).adapter = this@TitleMenuPop.adapter
        }
    }

    fun setData(list: List<TitleMenuBean>) {
        adapter.setNewData(list)
    }

    /**
     * This is read when a row is tapped, not when it is bound, so a handler set after setData
     * still applies. While it is null, a tap only dismisses the popup.
     */
    private var onSelect: ((TitleMenuBean) -> Unit)? = null
    fun setOnItemSelect(onSelect: ((TitleMenuBean) -> Unit)?) {
        this.onSelect = onSelect
    }

}
