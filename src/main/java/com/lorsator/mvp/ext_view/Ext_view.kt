/*
 * Extensions for text and edit fields, touch hit-testing, list-row child clicks and ViewPager
 * callbacks. Each one wraps a single platform or BaseQuickAdapter listener, or a text operation,
 * behind a lambda. inRangeOfView has a JvmName twin for Java callers.
 */
package com.lorsator.mvp.ext_view

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The keyboard's search key (or enter) runs on. */
fun EditText.setOnEditorSearchListener(on: () -> Unit) {
    // Returning true consumes the action. An enter key fires only on ACTION_DOWN, so one press
    // runs on once. event is null for soft-keyboard actions, hence the ?. call.
    setOnEditorActionListener { _, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
            on()
            true
        } else false
    }
}

/** Shows text with every occurrence of spec in color ("#RRGGBB"). */
fun TextView.setSpecTextColor(text: String, spec: String, color: String) {
    val span = SpannableString(text)
    // An empty spec is skipped, since indexOf("") would keep matching at the same index and never
    // end the loop.
    if (spec.isNotEmpty()) {
        var start = text.indexOf(spec)
        while (start >= 0) {
            // parseColor throws on a malformed color, but only when at least one match exists.
            span.setSpan(ForegroundColorSpan(Color.parseColor(color)), start, start + spec.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The search resumes after each match, so matches never overlap: spec "aa" in "aaa"
            // colors only 0..2.
            start = text.indexOf(spec, start + spec.length)
        }
    }
    this.text = span
}

/** Whether the touch is inside the view on screen. */
fun View.inRangeOfView(ev: MotionEvent): Boolean {
    val location = IntArray(2)
    // Both positions are raw screen coordinates, and the edges count as inside.
    getLocationOnScreen(location)
    val x = location[0]
    val y = location[1]
    return ev.rawX >= x && ev.rawX <= x + width && ev.rawY >= y && ev.rawY <= y + height
}

@JvmName("inRangeOfViewOf")
fun inRangeOfView(view: View, ev: MotionEvent): Boolean = view.inRangeOfView(ev)

/** A click on the view reaches the adapter's item-child click listener. */
fun BaseViewHolder.addOnClickView(view: View?) {
    view?.setOnClickListener {
        val adapter = bindingAdapter as? BaseQuickAdapter<*, *> ?: return@setOnClickListener
        // Header rows are subtracted so that position is the data index; taps on headers give a
        // negative value and are dropped.
        val position = layoutPosition - adapter.headerLayoutCount
        if (position >= 0) adapter.onItemChildClickListener?.onItemChildClick(adapter, it, position)
    }
}

fun ViewPager.addOnPageSelectedListener(on: (index: Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = on(position)
    })
}

fun ViewPager.addOnPageStateListener(on: (state: Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrollStateChanged(state: Int) = on(state)
    })
}

/** Sets the text with the cursor at its end. */
fun EditText.putText(text: String) {
    setText(text)
    // The selection is placed after setText so that length() is the new text's length.
    setSelection(length())
}
