/*
 * UiText holds optional text, label and image settings and copies them onto a KtTextView when the
 * view is built. createView makes the view, runs initUI on it, and only then attaches it to the
 * parent. initUI calls the superclass first, then applies each setting only when it is non-null,
 * except the text color, which always falls back to KtColor.text. Size values are read as raw
 * pixels when given as a String, and as dp scaled by the system density when given as any other
 * value. Label text is set together and refreshed once, and image settings are applied only when
 * image or imageRes is set.
 */
package com.lorsator.ktui

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewGroup

import com.lorsator.ktui.util.KtColor

open class UiText(id: String? = null) : UiView(id) {

    var text: CharSequence? = null
    var textColor: Int? = null
    var autoText: CharSequence? = null
    var hint: String? = null
    var hintColor: Int? = null
    var gravity: Int? = null
    var isTextSelectable: Boolean? = null
    var minLines: Int? = null
    var maxLines: Int? = null
    var maxEms: Int? = null
    var ellipsis: TextUtils.TruncateAt? = null

    var bold: Boolean? = null
    var italic: Boolean? = null

    var textStyle: String? = null // TEXT_NORMAL TEXT_BOLD TEXT_DELETE TEXT_UNDER

    var fontWeight: Double? = null
    /**
     * Any value whose toString parses as a float is accepted; a non-numeric value makes toFloat
     * throw when initUI runs.
     */
    var textSize: Any? = null
    var letterSpacing: Double? = null
    var isAutoVisible: Boolean? = null
    var image: Any? = null
    var imageRes: Int? = null
    /**
     * imageTop, imageWidth, imageHeight and imagePadding share one rule: a String is raw pixels,
     * WRAP_CONTENT or MATCH_PARENT pass through unchanged, and any other number is dp.
     */
    var imageTop: Any? = null
    var imageWidth: Any? = null
    var imageHeight: Any? = null
    var imagePadding: Any? = null
    var imageColor: Int? = null
    var imageDirect: String? = null
    var bindText: String? = null
    var bindHtml: String? = null

    var labelTitleColor: Int? = null
    var labelTailColor: Int? = null
    var labelTitle: String? = null
    var labelText: String? = null
    var labelTail: String? = null

    var isAlphaTextClick: Boolean? = null
    var onText: ((KtTextView, text: String) -> Unit)? = null

    fun onText(onText: (KtTextView, String) -> Unit) {
        this.onText = onText
    }

    /**
     * Padding of each side in pixels.
     */
    fun padding(left: Int, top: Int, right: Int, bottom: Int) {
        paddingLeft = "$left"
        paddingTop = "$top"
        paddingRight = "$right"
        paddingBottom = "$bottom"
    }

    /**
     * Only records the gravity; it reaches the view in initUI.
     */
    fun turn(gravity: Int) {
        this.gravity = gravity
    }

    /**
     * A Double takes the dp branch of initUI, so 16.0 at density 3.0 becomes 48 pixels.
     */
    fun textSizeDp(size: Double) {
        textSize = size
    }

    open fun initUI(context: Context, view: KtTextView) {
        super.initUI(context, view)

        isAlphaClick?.let { view.isAlphaClick = it }
        isAlphaTextClick?.let { view.isAlphaTextClick = it }
        isAutoVisible?.let { view.isAutoVisible = it }

        text?.let { view.text = it }
        autoText?.let { view.autoText = it }

        // Unlike the other settings, the color is always set, so a null textColor still overwrites
        // the view's color.
        view.setTextColor(textColor ?: KtColor.text)
        hint?.let { view.hint = it }
        hintColor?.let { view.setHintTextColor(it) }
        gravity?.let { view.gravity = it }
        isTextSelectable?.let { view.setTextIsSelectable(it) }
        minLines?.let { view.minLines = it }
        maxLines?.let { view.maxLines = it }
        maxEms?.let { view.setMaxEms(it) }
        ellipsis?.let { view.setEllipsize(it) }

        bold?.let { view.setBold(it) }
        italic?.let { view.setItalic(it) }

        textStyle?.let { view.setTextStyle(it) }
        fontWeight?.let { view.fontWeight = it }

        // a String size is taken as pixels, any other value as dp
        textSize?.let {
            val textSizeF = when (textSize) {
                is String -> {
                    // A String such as "42" is parsed as-is, with no density scaling, giving 42
                    // pixels.
                    String.format("%s", it).toFloat()
                }
                null -> {
                    0f
                }
                else -> {
                    // At density 2.0, a textSize of 15 gives 15 × 2.0 = 30 pixels.
                    it.toString().toFloat() * Resources.getSystem().displayMetrics.density
                }
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeF)
        }

        letterSpacing?.let { view.setLetterSpacing(it.toFloat()) }

        bindText?.let { view.bindText = it }
        bindHtml?.let { view.bindHtml = it }

        // The label properties are set between raising and clearing isLabelLock.
        view.isLabelLock = true

        labelTitleColor?.let { view.labelTitleColor = it }
        labelTailColor?.let { view.labelTailColor = it }

        labelTitle?.let { view.labelTitle = it }
        labelTail?.let { view.labelTail = it }
        labelText?.let { view.labelText = it }

        view.isLabelLock = false

        // Only the three label strings trigger updateLabel; setting label colors alone does not.
        if (labelTitle != null || labelText != null || labelTail != null) {
            view.updateLabel()
        }

        // The closure runs after the image source is set, so each source gets the same sizing,
        // color and direction before notifyImage.
        val initImageFunc = {
            view.imageTop = when (imageTop) {
                is String -> {
                    String.format("%s", imageTop).toInt()
                }
                // These layout constants are matched before the dp branch, so they are not
                // multiplied by density.
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT -> {
                    imageTop as Int
                }
                null -> {
                    // A null imageTop becomes 0, whereas width, height and padding fall back to
                    // 14, 14 and 4 dp.
                    0
                }
                else -> {
                    (imageTop.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt()
                }
            }

            val fIw = imageWidth ?: 14
            view.imageWidth = when (fIw) {
                is String -> {
                    String.format("%s", fIw).toInt()
                }
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT -> {
                    fIw as Int
                }
                else -> {
                    (fIw.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt()
                }
            }
            val fIh = imageHeight ?: 14
            view.imageHeight = when (fIh) {
                is String -> {
                    String.format("%s", fIh).toInt()
                }
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT -> {
                    fIh as Int
                }
                else -> {
                    (fIh.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt()
                }
            }
            val fIp = imagePadding ?: 4
            view.imagePadding = when (fIp) {
                is String -> {
                    String.format("%s", fIp).toInt()
                }
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT -> {
                    fIp as Int
                }
                else -> {
                    (fIp.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt()
                }
            }
            view.imageColor = imageColor
            view.imageDirect = imageDirect ?: ""
            view.notifyImage()
        }
        // If both image and imageRes are set, the closure runs twice, first after image and then
        // after imageRes.
        image?.let {
            view.image = it
            initImageFunc()
        }
        imageRes?.let {
            view.imageRes = it
            initImageFunc()
        }

        // The stored callback is wrapped so it also receives the view that produced the text.
        onText?.let { view.setTextListener { text -> it(view, text) } }
    }

    override fun createView(context: Context, parent: ViewGroup?): KtTextView {
        val view = KtTextView(context)
        // initUI runs before addToParent, so the view is fully configured when it is attached.
        initUI(context, view)
        addToParent(parent, view)
        return view
    }

    /**
     * These are the accepted textStyle values passed to setTextStyle.
     */
    companion object {
        const val TEXT_NORMAL = "normal"
        const val TEXT_BOLD = "bold"
        const val TEXT_DELETE = "delete"
        const val TEXT_UNDER = "under"
    }

}
