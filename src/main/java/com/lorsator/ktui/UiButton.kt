/*
 * Describes a button as nullable settings and turns them into a KtButton. createView builds the
 * widget and passes it to initUI. initUI applies the UiView settings and then every setting that
 * is not null. The finished view is then attached to the parent.
 */
package com.lorsator.ktui

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewGroup
import com.lorsator.ktui.util.KtColor

/**
 * 功能：按钮 变量默认为null则不设置
 */
open class UiButton(
    id: String? = null
) : UiView(id) {
    var text: CharSequence? = null
    var textColor: Int? = null
    var autoText: CharSequence? = null
    var hint: String? = null
    var hintColor: Int? = null
    var gravity: Int? = null
    var isTextSelectable: Boolean? = null
    var minLines: Int? = null
    var maxLines: Int? = null
    var ellipsis: TextUtils.TruncateAt? = null
    var bold: Boolean? = null
    var italic: Boolean? = null
    var textStyle: String? = null
    /**
     * Either a String, used directly as pixels, or any other value whose toString parses as a
     * float, used as dp and scaled by the system display density.
     */
    var textSize: Any? = null
    var isAutoVisible: Boolean? = null
    open var isAlphaTextClick: Boolean? = null

    var onText: (KtButton.(String) -> Unit)? = null
    fun onText(onText: KtButton.(text: String) -> Unit) {
        this.onText = onText
    }


    /**
     * Runs the UiView setup first, then copies only the non-null settings onto the view, so a null
     * setting keeps the widget's own default.
     */
    open fun initUI(context: Context, view: KtButton) {
        super.initUI(context, view)
        if (isAlphaClick != null) view.isAlphaClick = isAlphaClick!!
        if (isAlphaTextClick != null) view.isAlphaTextClick = isAlphaTextClick!!
        if (isAutoVisible != null) view.isAutoVisible = isAutoVisible!!
        if (text != null) view.setText(text)
        if (autoText != null) view.autoText = autoText
        // Text color is applied even when unset, falling back to KtColor.text.
        view.setTextColor(textColor ?: KtColor.text)
        if (hint != null) view.setHint(hint)
        if (hintColor != null) view.setHintTextColor(hintColor!!)
        if (gravity != null) view.setGravity(gravity!!)
        if (isTextSelectable != null) view.setTextIsSelectable(isTextSelectable!!)
        if (minLines != null) view.setMinLines(minLines!!)
        if (maxLines != null) view.setMaxLines(maxLines!!)
        if (ellipsis != null) view.setEllipsize(ellipsis!!)
        if (bold != null) view.setBold(bold!!)
        if (italic != null) view.setItalic(italic!!)
        if (textStyle != null) view.setTextStyle(textStyle!!)
        if (hintColor != null) view.setHintTextColor(hintColor!!)
        // Example: textSize 16 on a density 2.0 screen becomes 32 px, while the string "16" stays
        // 16 px.
        if (textSize != null) view.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, if (textSize is String) (textSize as String).toFloat() else (
                    if (textSize != null)
                        textSize.toString().toFloat() * Resources.getSystem().displayMetrics.density
                    else 0f
                    )
        )
        // Wraps the stored block so it runs with this view as its receiver and the reported text
        // as its argument.
        onText?.let { block -> view.setTextListener { block(view, it) } }
    }

    override fun createView(context: Context, parent: ViewGroup?): KtButton {
        val view = KtButton(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }

}
