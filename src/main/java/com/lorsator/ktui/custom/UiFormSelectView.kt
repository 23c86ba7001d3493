/*
 * Builds a select-style form row by collecting optional settings for a KtFormSelectView and
 * copying them across when the view is built. createView constructs the view, runs initUI and then
 * attaches it to the parent. Each non-null field is applied in turn; the hint is always set. Size
 * and length fields treat a String as raw pixels and any other value as dp scaled by the system
 * display density. Text and select callbacks are wrapped so they also receive the view.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.content.res.Resources
import android.view.ViewGroup
import com.lorsator.ktui.UiFrameLayout
import com.lorsator.picker.util.PickerBean

open class UiFormSelectView(id: String? = null) : UiFrameLayout(id) {

    var isInfo: Boolean? = null

    var text: CharSequence? = null
    var title: CharSequence? = null
    var unit: CharSequence? = null
    var hint: CharSequence? = null

    var notNull: Boolean? = null
    var textSize: Any? = 15
    /**
     * Null by default, so unlike textSize the title keeps the view's own size unless it is set.
     */
    var titleSize: Any? = null

    var textColor: Int? = null
    var titleColor: Int? = null
    var unitColor: Int? = null
    var titleLeft: Any? = null
    var titleLen: Any? = null
    var tailLen: Any? = null

    override var width: Any? = -1

    var formGravity: Int? = null

    var onText: ((KtFormSelectView, String) -> Unit)? = null

    fun onText(onText: (KtFormSelectView, String) -> Unit) {
        this.onText = onText
    }

    var onSelect: ((KtFormSelectView, index: Int, PickerBean) -> Unit)? = null

    fun onSelect(onSelect: (KtFormSelectView, index: Int, PickerBean) -> Unit) {
        this.onSelect = onSelect
    }

    fun initUI(context: Context, view: KtFormSelectView) {
        super.initUI(context, view)
        isInfo?.also { view.isInfo = it }
        title?.also { view.title = it }
        notNull?.also { view.notNull = it }
        text?.also { view.text = it }
        unit?.also { view.unit = it }
        // Always assigned, unlike the other fields: an explicit hint wins, info rows get an empty
        // hint, and other rows get a fixed select prompt.
        view.hint = hint ?: if (isInfo == true) "" else "请选择"

        formGravity?.also { view.formGravity = it }
        // String values are raw pixels, other values are dp
        textSize?.also {
            // For example, "20" gives 20 px, while the Int 20 at density 3 gives 60 px.
            val size = if (it is String) {
                it.toFloat()
            } else {
                it.toString().toFloat() * Resources.getSystem().displayMetrics.density
            }
            view.setTextSizePx(size)
        }
        // Applied after the text size, with the same rule that a String means pixels, through its
        // own setter.
        titleSize?.also {
            val size = if (it is String) {
                it.toFloat()
            } else {
                it.toString().toFloat() * Resources.getSystem().displayMetrics.density
            }
            view.setTitleSizePx(size)
        }

        textColor?.also { view.textColor = it }
        titleColor?.also { view.titleColor = it }
        unitColor?.also { view.unitColor = it }

        titleLeft?.also {
            val left = if (it is String) {
                it.toFloat()
            } else {
                it.toString().toFloat() * Resources.getSystem().displayMetrics.density
            }
            view.titleLeft = left
        }
        titleLen?.also {
            val len = if (it is String) {
                it.toFloat()
            } else {
                it.toString().toFloat() * Resources.getSystem().displayMetrics.density
            }
            view.titleLen = len
        }

        tailLen?.also {
            val len = if (it is String) {
                it.toFloat()
            } else {
                it.toString().toFloat() * Resources.getSystem().displayMetrics.density
            }
            view.tailLen = len
        }

        // Forwards the view's text listener and adds the view as the first argument.
        onText?.also { onText ->
            view.setTextListener { text ->
                onText.invoke(view, text)
            }
        }

        onSelect?.also { onSelect ->
            view.setOnSelectListener { i, bean -> onSelect.invoke(view, i, bean) }
        }
    }

    /**
     * Configures the view before attaching it, so listeners and sizes already exist when the
     * parent first holds it.
     */
    override fun createView(context: Context, parent: ViewGroup?): KtFormSelectView {
        val view = KtFormSelectView(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }

}
