/*
 * Describes a title bar as plain properties that are filled in first and applied later, when
 * createView builds a KtTitleView, runs initUI on it and attaches it to the parent. initUI copies
 * each non-null property onto the view's left image, bar, title text, right text or image and
 * window flags, and leaves the view's own defaults for properties left null. Image and background
 * sources may be a UiShape, a color Int, or a string that is routed by its prefix to Glide,
 * KtUi.baseUrl, color parsing or a mipmap lookup.
 */
package com.lorsator.ktui.custom

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.R
import com.lorsator.ktui.UiFrameLayout
import com.lorsator.ktui.preLoadCallback
import com.lorsator.ktui.setBgCircleRipple
import com.lorsator.ktui.setBgRipple
import com.lorsator.ktui.util.UiShape

open class UiTitleView(id: String? = null) : UiFrameLayout(id) {
    open var delayRightClick: ((View) -> Unit)? = null
    open var onRightClick: ((View) -> Unit)? = null
    /**
     * Defaults to -1, the value of ViewGroup.LayoutParams.MATCH_PARENT, so the bar spans its
     * parent unless changed.
     */
    override var width: Any? = -1

    var barBg: Any? = null
    var barBgRes: Int? = null
    var color: Int? = null
    /**
     * Non-null, so its height is always applied; 45 goes through toPx as dp, for example 45 ×
     * density 3 + 0.5 gives 135 px.
     */
    var barHeight: Any = 45
    var barVisible: Boolean? = null

    var navigationVisible: Boolean? = null
    var navigationLight: Boolean? = null

    var statusFull: Boolean? = null
    var statusBgColor: Int? = null
    /**
     * Defaults to false rather than null, so initUI sets statusLight = false on the view unless
     * this is set to true or to null.
     */
    var statusLight: Boolean? = false
    var statusVisible: Boolean? = null

    var imeVisible: Boolean? = null
    var captionVisible: Boolean? = null

    var leftLink: String? = null
    var leftSrc: Any? = null
    var leftSrcRes: Int? = null
    var leftVisible: Boolean? = null
    var leftWidth: Any? = null

    var titleText: CharSequence? = null
    var titleSize: Any? = null
    var titleBold: Boolean? = null
    var titleGravity: Int? = null

    var rightText: CharSequence? = null
    var rightSrc: Any? = null
    var rightSrcRes: Int? = null
    var rightLink: String? = null
    var rightEnable: Boolean? = null
    var rightWidth: Any? = null

    open fun onRightClick(onRightClick: (View) -> Unit) {
        this.onRightClick = onRightClick
    }

    open fun delayRightClick(delayRightClick: (View) -> Unit) {
        this.delayRightClick = delayRightClick
    }

    /**
     * Steps run in a fixed order that decides which setting wins: each …Res id is applied after
     * its source and replaces it, rightSrc comes after rightText and hides the text, and color is
     * applied last as a tint over the images and as the text color.
     */
    fun initUI(context: Context, view: KtTitleView) {
        super.initUI(context, view)

        leftVisible?.let { view.leftVisible = it }
        leftSrc?.let {
            if (it is UiShape) {
                view.imageLeftView.setImageDrawable(it.createDrawable())
            } else {
                loadSrc(view.imageLeftView, it.toString())
            }
        }
        leftWidth?.let {
            val layoutParams = view.imageLeftView.layoutParams
            layoutParams.width = toPx(it)
            view.imageLeftView.layoutParams = layoutParams
        }
        leftSrcRes?.let { view.imageLeftView.setImageResource(it) }

        val layoutParams = view.barView.layoutParams
        layoutParams.height = toPx(barHeight)
        view.barView.layoutParams = layoutParams
        barVisible?.let { view.barView.visibility = if (it) View.VISIBLE else View.GONE }
        // Shapes become drawables and Ints are colors; any other value is treated as a string
        // whose prefix picks a remote or relative image, a hex color, a ripple style or a mipmap
        // name.
        barBg?.let {
            if (it is UiShape) {
                view.barView.background = it.createDrawable()
            } else if (it is Int) {
                view.barView.setBackgroundColor(it)
            } else {
                val barView: View = view.barView
                val s = it.toString()
                if (s.startsWith("http") || s.startsWith("file:")) {
                    s.preLoadCallback(barView.context) { drawable -> barView.background = drawable }
                } else if (s.startsWith("/")) {
                    val url = KtUi.baseUrl + s
                    url.preLoadCallback(barView.context) { drawable -> barView.background = drawable }
                } else if (s.startsWith("#")) {
                    // If parsing fails, 0 is used, which is a fully transparent color, so a bad
                    // hex string clears the bar color instead of throwing.
                    var bgColor = 0
                    try {
                        bgColor = Color.parseColor(s)
                    } catch (e: Exception) {
                    }
                    barView.setBackgroundColor(bgColor)
                } else if (s == "ripple") {
                    barView.setBgRipple()
                } else if (s == "rippleCircle") {
                    barView.setBgCircleRipple()
                } else if (s == "rippleWhite") {
                    barView.setBackgroundResource(R.drawable.kt_ripple_item_bg)
                } else {
                    // getIdentifier returns 0 for an unknown name, and setBackgroundResource(0)
                    // removes the background.
                    try {
                        barView.setBackgroundResource(
                            barView.context.resources.getIdentifier(s, "mipmap", barView.context.packageName)
                        )
                    } catch (e: Exception) {
                    }
                }
            }
        }
        barBgRes?.let { view.barView.setBackgroundResource(it) }

        titleText?.let { view.textTitleView.text = it }
        titleBold?.let { view.textTitleView.typeface = if (it) Typeface.DEFAULT_BOLD else Typeface.DEFAULT }
        titleSize?.let {
            // A String is used as a raw number and anything else is scaled by density, so "18"
            // gives 18.0 while 18 at density 2 gives 36.0.
            val size = if (it is String) {
                it.toFloat()
            } else {
                it.toString().toFloat() * Resources.getSystem().displayMetrics.density
            }
            view.titleSize = size
        }
        titleGravity?.let { view.textTitleView.gravity = it }

        rightText?.let {
            view.textRightView.text = it
            // An empty text hides the right text but does not make the right image visible.
            if (it.isNotEmpty()) {
                view.textRightView.visibility = View.VISIBLE
                view.imageRightView.visibility = View.GONE
            } else {
                view.textRightView.visibility = View.GONE
            }
        }
        rightWidth?.let {
            val rightLayoutParams = view.imageRightView.layoutParams
            rightLayoutParams.width = toPx(it)
            view.imageRightView.layoutParams = rightLayoutParams
        }
        // Setting both rightText and rightSrc ends with the image shown and the text hidden,
        // because this block runs second.
        rightSrc?.let {
            view.textRightView.visibility = View.GONE
            view.imageRightView.visibility = View.VISIBLE
            if (it is UiShape) {
                view.imageRightView.setImageDrawable(it.createDrawable())
            } else {
                loadSrc(view.imageRightView, it.toString())
            }
        }
        rightSrcRes?.let { view.imageRightView.setImageResource(it) }
        rightEnable?.let { view.rightEnable = it }

        color?.let {
            view.imageLeftView.setColorFilter(it)
            view.textTitleView.setTextColor(it)
            view.textRightView.setTextColor(it)
            view.imageRightView.setColorFilter(it)
        }

        statusFull?.let { view.statusFull = it }
        // This only takes effect when the view's context is an Activity; otherwise the failed cast
        // is caught and ignored.
        statusBgColor?.let {
            try {
                (view.context as Activity).window.statusBarColor = it
            } catch (e: Exception) {
            }
        }
        statusVisible?.let { view.statusVisible = it }
        captionVisible?.let { view.captionVisible = it }
        navigationVisible?.let { view.navigationVisible = it }
        imeVisible?.let { view.imeVisible = it }
        statusLight?.let { view.statusLight = it }
        navigationLight?.let { view.navigationLight = it }

        leftLink?.let { view.leftLink = it }
        rightLink?.let { view.rightLink = it }

        // The stored callbacks receive the KtTitleView itself, not the child view that was
        // clicked.
        onRightClick?.let { click -> view.setRightListener { click(view) } }
        delayRightClick?.let { click -> view.setDelayRightListener { click(view) } }
    }

    /** Converts a size value to pixels: strings are taken as raw pixels, -1/-2 are layout constants, other numbers are dp. */
    private fun toPx(value: Any): Int {
        // Examples: "30" gives 30 px, -1 stays -1, and 20 at density 2.75 gives (55.0 +
        // 0.5).toInt() = 55. A string that is not a whole number throws NumberFormatException.
        return when (value) {
            is String -> value.toInt()
            -2, -1 -> value as Int
            else -> (value.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt()
        }
    }

    /** Loads an image source given as url, relative path, color string or mipmap name. */
    private fun loadSrc(imageView: ImageView, src: String) {
        // The "http" prefix covers https as well; "file:" and absolute URLs go straight to Glide,
        // and "/" paths are joined to KtUi.baseUrl first.
        if (src.startsWith("http") || src.startsWith("file:")) {
            loadUrl(imageView, src)
        } else if (src.startsWith("/")) {
            loadUrl(imageView, KtUi.baseUrl + src)
        } else if (src.startsWith("#")) {
            var srcColor = 0
            try {
                srcColor = Color.parseColor(src)
            } catch (e: Exception) {
            }
            // A color that fails to parse becomes a transparent ColorDrawable instead of an
            // exception.
            imageView.setImageDrawable(ColorDrawable(srcColor))
        } else {
            try {
                imageView.setImageResource(
                    imageView.context.resources.getIdentifier(src, "mipmap", imageView.context.packageName)
                )
            } catch (e: Exception) {
            }
        }
    }

    private fun loadUrl(imageView: ImageView, url: String) {
        // A KtImageView records the source before loading, in pathString for file: URLs and in
        // urlString for others.
        if (imageView is KtImageView) {
            if (url.startsWith("file:")) {
                imageView.pathString = url
            } else {
                imageView.urlString = url
            }
        }
        // The request is bound to the ImageView's lifecycle; it shows kt_default_load while
        // loading and kt_default_error if loading fails, with no fade animation.
        Glide.with(imageView)
            .setDefaultRequestOptions(GLIDE_OPTION)
            .load(url)
            .dontAnimate()
            .placeholder(R.mipmap.kt_default_load)
            .error(R.mipmap.kt_default_error)
            .into(imageView)
    }

    /**
     * The view is fully configured by initUI before addToParent attaches it, so no partly styled
     * bar is added.
     */
    override fun createView(context: Context, parent: ViewGroup?): KtTitleView {
        val view = KtTitleView(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }
}
