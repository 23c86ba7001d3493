/*
 * Builds a radio-choice form row by collecting optional settings and copying each non-null one
 * onto a KtFormRadioView. createView constructs the view, runs initUI and only then attaches it to
 * the parent. Size and length fields take a String as raw pixels or any other value scaled by the
 * system display density. Options come from comma-separated names, paired by position with
 * optional codes.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.content.res.Resources
import android.view.ViewGroup
import com.lorsator.ktui.UiFrameLayout
import com.lorsator.picker.util.PickerBean

open class UiFormRadioView(id: String? = null) : UiFrameLayout(id) {

    var isInfo: Boolean? = null

    var title: CharSequence? = null
    /**
     * Typed as Any so it can hold either a String of pixels or a number of dp; initUI converts it.
     */
    var titleLen: Any? = null
    var titleLeft: Any? = null
    var titleColor: Int? = null

    var notNull: Boolean? = null
    /**
     * Defaults to 15, which is not a String, so it is scaled: at density 2 the view gets 30 px.
     */
    var textSize: Any? = 15


    var tailLen: Any? = null

    override var width: Any? = -1

    /**
     * Split on commas in initUI and paired with names by position; when null, the view gets an
     * empty code list.
     */
    var codes: String? = null
    var names: String? = null

    var onSelect: ((KtFormRadioView, index: Int, PickerBean) -> Unit)? = null

    fun onSelect(onSelect: (KtFormRadioView, index: Int, PickerBean) -> Unit) {
        this.onSelect = onSelect
    }

    fun initUI(context: Context, view: KtFormRadioView) {
        super.initUI(context, view)
        isInfo?.also { view.isInfo = it }
        title?.also { view.title = it }
        notNull?.also { view.notNull = it }

        // String values are raw pixels, other values are dp
        textSize?.also {
            // Text that is not a plain number, such as "15sp", makes toFloat throw
            // NumberFormatException.
            val size = if (it is String) {
                it.toFloat()
            } else {
                it.toString().toFloat() * Resources.getSystem().displayMetrics.density
            }
            view.setTextSizePx(size)
        }

        titleColor?.also { view.titleColor = it }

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

        // The options are built after the lengths above, which pad their row.
        names?.also { view.setData(it.split(","), codes?.split(",") ?: emptyList()) }

        // Only a callback set before createView is wired; the wrapper passes the view along with
        // the index and bean.
        onSelect?.also { onSelect ->
            view.setOnSelectListener { i, bean -> onSelect.invoke(view, i, bean) }
        }
    }

    override fun createView(context: Context, parent: ViewGroup?): KtFormRadioView {
        val view = KtFormRadioView(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }

}
