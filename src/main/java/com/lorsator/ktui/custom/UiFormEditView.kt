/*
 * Describes a form input row (title, text, unit, hint, limits, sizes, colours) and builds a
 * KtFormEditView from it. Properties are set on the description first; createView then makes the
 * view, runs initUI to copy each non-null property across after the UiFrameLayout setup, and
 * attaches it to the parent. Size and length values accept a String, parsed and used as pixels
 * unchanged, or any other value read as dp and scaled by the system display density.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.content.res.Resources
import android.view.ViewGroup
import com.lorsator.ktui.UiFrameLayout

//自定义ui
//约定，属性统一为nullable对象，控制属性设置的粒度
open class UiFormEditView(id: String? = null) : UiFrameLayout(id) {
    /**
     * Defaults to filling the parent's width unless the caller sets another value.
     */
    override var width: Any? = ViewGroup.LayoutParams.MATCH_PARENT
    //init fields
    var inputType: Int? = null
    var isInfo: Boolean? = null
    var title: CharSequence? = null
    var notNull: Boolean? = null
    var text: CharSequence? = null
    var unit: CharSequence? = null
    var hint: CharSequence? = null
    /**
     * Passed to setLimit even when left at -1, unlike the nullable properties that are skipped
     * when null.
     */
    var limitNumber = -1
    var limitDecimal = -1
    var filter: String? = null
    var formGravity: Int? = null
    var minLine: Int? = null
    var maxLine: Int? = null
    var maxLen: Int? = null
    /**
     * Non-String values are treated as dp, so the default 15 becomes 15 times the density in
     * pixels.
     */
    var textSize: Any? = 15//dp
    var titleSize: Any? = null
    var titleColor: Int? = null
    var unitColor: Int? = null
    var textColor: Int? = null
    var titleLeft: Any? = null
    var titleLen: Any? = null
    var tailLen: Any? = null
    var onText: ((ktView: KtFormEditView, text: String?) -> Unit)? = null

    fun onText(onText: (ktView: KtFormEditView, text: String?) -> Unit) {
        this.onText = onText
    }

    //init ui
    fun initUI(context: Context, ktView: KtFormEditView) {
        super.initUI(context, ktView)
        this@UiFormEditView.isInfo?.let {
            ktView.isInfo = it
        }
        this@UiFormEditView.title?.let {
            ktView.title = it
        }
        this@UiFormEditView.notNull?.let {
            ktView.notNull = it
        }
        this@UiFormEditView.text?.let {
            ktView.text = it
        }
        this@UiFormEditView.unit?.let {
            ktView.unit = it
        }
        // A missing hint falls back to an empty string for info rows and to the default prompt
        // otherwise, so hint is always written, never skipped.
        ktView.hint = this@UiFormEditView.hint ?: if (isInfo == true) "" else "请输入"
        this@UiFormEditView.formGravity?.let {
            ktView.formGravity = it
        }
        this@UiFormEditView.inputType?.let {
            ktView.setInputType(it)
        }
        this@UiFormEditView.minLine?.let {
            ktView.minLine = it
        }
        this@UiFormEditView.maxLen?.let {
            ktView.maxLen = it
        }
        this@UiFormEditView.maxLine?.let {
            ktView.maxLine = it
        }
        ktView.setLimit(limitNumber, limitDecimal)
        this@UiFormEditView.filter?.let {
            ktView.setFilter(it)
        }
        // A String is parsed and used as pixels; anything else goes through toString and is
        // multiplied by the system density, e.g. 15 at density 3.0 gives 45f. A value whose text
        // is not a number makes toFloat throw NumberFormatException.
        this@UiFormEditView.textSize?.let { size: Any ->
            val sp = if (size is String) {
                size.toFloat()
            } else {
                size?.toString()?.toFloat()?.let {
                    val scale = Resources.getSystem().displayMetrics.density
                    it * scale
                } ?: 0f
            }
            ktView.setTextSizePx(sp)
        }
        this@UiFormEditView.titleSize?.let { size: Any ->
            val sp = if (size is String) {
                size.toFloat()
            } else {
                size?.toString()?.toFloat()?.let {
                    val scale = Resources.getSystem().displayMetrics.density
                    it * scale
                } ?: 0f
            }
            ktView.setTitleSizePx(sp)
        }
        this@UiFormEditView.titleColor?.let {
            ktView.titleColor = it
        }
        this@UiFormEditView.unitColor?.let {
            ktView.unitColor = it
        }
        this@UiFormEditView.textColor?.let {
            ktView.textColor = it
        }
        // Same conversion as the sizes above (String as pixels, otherwise dp scaled by density),
        // stored as a float on the view.
        this@UiFormEditView.titleLeft?.let { any: Any ->
            val dp = if (any is String) {
                any.toFloat()
            } else {
                any?.toString()?.toFloat()?.let {
                    val scale = Resources.getSystem().displayMetrics.density
                    it * scale
                } ?: 0f
            }
            ktView.titleLeft = dp
        }
        this@UiFormEditView.titleLen?.let { any -> //dp
            val dp = if (any is String) {
                any.toFloat()
            } else {
                any?.toString()?.toFloat()?.let {
                    val scale = Resources.getSystem().displayMetrics.density
                    it * scale
                } ?: 0f
            }
            ktView.titleLen = dp
        }
        this@UiFormEditView.tailLen?.let { any -> //dp
            val dp = if (any is String) {
                any.toFloat()
            } else {
                any?.toString()?.toFloat()?.let {
                    val scale = Resources.getSystem().displayMetrics.density
                    it * scale
                } ?: 0f
            }
            ktView.tailLen = dp
        }
        // Wraps the listener so it also receives the view whose text changed.
        this@UiFormEditView.onText?.let { listener ->
            ktView.setTextListener {
                listener.invoke(ktView, it)
            }
        }
    }
    //init ui end

    override fun createView(context: Context, parent: ViewGroup?): KtFormEditView {
        // Each call creates a new view, so one description can be built more than once.
        val ktView = KtFormEditView(context)
        initUI(context, ktView)
        addToParent(parent, ktView)
        return ktView
    }
}
