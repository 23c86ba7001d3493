package com.ld.item_car.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.view.children
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.custom.KtFlexLayout
import com.lorsator.ktui.findView
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape
import com.lorsator.ktui.ui_Edit
import com.lorsator.ktui.ui_Text
import com.lorsator.mvp.BaseActivity

class ValidateNameView : KtFlexLayout {

    private val activity by lazy {
        context as BaseActivity
    }

    /**
     * Resolved on first access, so read it only after setData has built the inputs.
     */
    val editView: KtEditText by lazy {
        findView("editView") as KtEditText
    }

    private var pName = ""

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    private fun initXML() {
    }

    /**
     * Keeps the masked name as the template that getString fills in.
     */
    fun setData(name: String) {
        pName = name
        val shape = ui_Shape { corner = 2; color = KtColor.bg }
        initUI {
            justifyContent = 2
            // Each '*' becomes a one-character input, other characters are shown as text
            name.toCharArray().forEach {
                if (it == '*') {
                    ui_Edit("editView") {
                        height = 30
                        width = 30
                        bg = shape
                        textSize = 17
                        // One character per masked position.
                        maxLen = 1
                        margin = 2.5
                        gravity = Gravity.CENTER
                    }
                } else {
                    ui_Text {
                        height = 30
                        width = 30
                        bg = shape
                        textSize = 17
                        margin = 2.5
                        gravity = Gravity.CENTER
                        text = it.toString()
                    }
                }
            }
        }
    }

    fun getString(): String {
        val parts = children.filterIsInstance<KtEditText>().map { it.text?.trim()?.toString() ?: "" }.toList()
        // Each '*' gets the trimmed input of its own box, in order, so pName "A*C" with input "B"
        // gives "ABC". Any blank box returns an empty string, not the masked name.
        if (parts.isEmpty() || parts.any { it.isEmpty() }) return ""
        var index = 0
        return pName.map { if (it == '*') parts.getOrElse(index++) { "" } else it.toString() }.joinToString("")
    }

    fun isEmpty(): Boolean {
        // Whitespace-only input counts as empty because the text is trimmed; any blank box
        // leaves the name incomplete.
        return getString().isEmpty()
    }
}
