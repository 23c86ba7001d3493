/*
 * Describes a text input as nullable settings and turns them into a KtEditText. createView builds
 * the widget, initUI configures it, and the view is then attached to the parent. initUI applies
 * the UiView settings first, then text, layout and style settings, then the clear control, input
 * limits and filters. The limit step depends on order: every limit value is stored before
 * resetLimit runs.
 */
package com.lorsator.ktui

import android.content.Context
import android.content.res.Resources
import android.text.InputFilter
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewGroup
import com.lorsator.ktui.util.KtColor

/**
 * 功能：输入框 变量默认为null则不设置
 */
open class UiEdit(id: String? = null) : UiView(id) {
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
     * Same rule as the button: a String is used as pixels, and any other value is used as dp and
     * multiplied by the system display density.
     */
    var textSize: Any? = null
    var isAutoVisible: Boolean? = null
    var isClear: Boolean? = null
    var clearColor: Int? = null
    var clearSize: Any? = null
    var inputType: Int? = null
    var limitNumber: Int? = null
    var limitDecimal: Int? = null
    var maxLen: Int? = null
    var filter: String? = null
    var imeOptions: Int? = null

    var onText: (KtEditText.(String) -> Unit)? = null
    fun onText(onText: KtEditText.(text: String) -> Unit) {
        this.onText = onText
    }

    open fun initUI(context: Context, view: KtEditText) {
        super.initUI(context, view)
        if (isAlphaClick != null) view.isAlphaClick = isAlphaClick!!
        if (isAutoVisible != null) view.isAutoVisible = isAutoVisible!!
        if (text != null) view.setText(text)
        view.setTextColor(textColor ?: KtColor.text)
        if (autoText != null) view.autoText = autoText
        if (hint != null) view.setHint(hint)
        if (hintColor != null) view.setHintTextColor(hintColor!!)
        if (gravity != null) view.setGravity(gravity!!)
        if (isTextSelectable != null) view.setTextIsSelectable(isTextSelectable!!)
        if (minLines != null) view.setMinLines(minLines!!)
        // setSingleLine runs before setMaxLines, so the requested count is the one that is left in
        // place. A value of exactly 1 also switches the field to single-line input, and any other
        // value turns single-line mode off.
        if (maxLines != null) {
            val maxLines = maxLines!!
            view.setSingleLine(maxLines == 1)
            view.setMaxLines(maxLines)
        }
        if (ellipsis != null) view.setEllipsize(ellipsis!!)
        if (bold != null) view.setBold(bold!!)
        if (italic != null) view.setItalic(italic!!)
        if (textStyle != null) view.setTextStyle(textStyle!!)
        if (textSize != null) view.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, if (textSize is String) (textSize as String).toFloat() else (
                    if (textSize != null)
                        textSize.toString().toFloat() * Resources.getSystem().displayMetrics.density
                    else 0f
                    )
        )
        // The clear control is set up only when isClear is given. Its size comes from clearSize,
        // or else from textSize, or else from 14.
        if (isClear != null) {
            // strings are pixels, WRAP_CONTENT / MATCH_PARENT pass through, other numbers are dp
            val size: Any = clearSize ?: textSize ?: 14
            // Example: with no clearSize or textSize on a density 3.0 screen, 14 becomes 14*3+0.5
            // = 42.5, which truncates to 42 px. The string "20.7" gives 20.
            view.initClear(
                isClear!!,
                if (size is String) size.toFloat().toInt()
                else if (size == ViewGroup.LayoutParams.WRAP_CONTENT || size == ViewGroup.LayoutParams.MATCH_PARENT)
                    size as Int
                else (size.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt(),
                clearColor
            )
        }
        if (inputType != null) view.setInputType(inputType!!)
        if (limitNumber != null) view.setLimitNumber(limitNumber!!)
        if (limitDecimal != null) view.setLimitDecimal(limitDecimal!!)
        // Stores the length filter on the view instead of applying it here, so that resetLimit can
        // use it.
        if (maxLen != null) view.maxLenFilter = InputFilter.LengthFilter(maxLen!!)
        // resetLimit is called once, after all three limit values are stored, whenever any of them
        // is set.
        if (limitNumber != null || limitDecimal != null || maxLen != null) view.resetLimit()
        if (filter != null) view.setFilter(filter!!)
        if (imeOptions != null) view.setImeOptions(imeOptions!!)
        // Runs the block with this edit view as its receiver and the reported text as its
        // argument.
        onText?.let { block -> view.setTextListener { block(view, it) } }
    }

    override fun createView(context: Context, parent: ViewGroup?): KtEditText {
        val view = KtEditText(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }

    /**
     * Bit values in the android.text.InputType format that callers can assign to inputType.
     */
    companion object {
        const val INPUT_NUMBER = 0x0002
        const val INPUT_TEXT = 0x00020001
        const val INPUT_DECIMAL = 0x00002002
        const val INPUT_TEXT_CODE = 0x0091
        const val INPUT_PASSWORD = 0x81
    }

}
