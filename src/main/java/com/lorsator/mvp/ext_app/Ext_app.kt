/*
 * Extension helpers for pages, views and lists: dp conversion, showing and hiding the soft
 * keyboard, closing pages (now or later through the main-thread delay), page transition
 * animations, status-bar flags, adding fragments and wiring BaseQuickAdapter lists. Each Activity
 * extension that has a top-level twin taking the activity gets its own JvmName, because both would
 * otherwise compile to the same static Java signature. The transition helpers call
 * overridePendingTransition, so they take effect only right after startActivity or finish. The
 * list helpers act only when the RecyclerView already holds a BaseQuickAdapter.
 */
package com.lorsator.mvp.ext_app

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsator.ktui.ktPx
import com.lorsator.mvp.R
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.mvp.util.SystemToast

/** dp to px at the screen's density, rounded. */
fun px(dp: Int): Int = ktPx(dp)

/**
 * Int.px() and px(Int) both compile to a static px(int), so this renamed JVM name keeps them from
 * clashing.
 */
@JvmName("pxOf")
fun Int.px(): Int = px(this)

fun Context.color(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun Context.inflate(@LayoutRes id: Int): View = LayoutInflater.from(this).inflate(id, null)

fun Context.showToast(msg: CharSequence) = SystemToast.toast(this, msg)

fun Activity.hideSoft() {
    // currentFocus is null when no view holds focus; the decor view's token still names the same
    // window, so the keyboard closes either way.
    val token = (currentFocus ?: window.decorView).windowToken
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
}

/**
 * The same JVM clash reason applies to each JvmName pair below.
 */
@JvmName("hideSoftOf")
fun hideSoft(activity: Activity) = activity.hideSoft()

fun Activity.showSoft(view: View) {
    // The view takes focus first so that the input method has a target to attach to.
    view.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/** Closes the activity the view is in. */
fun View.finish() {
    // A view's context may be a ContextWrapper, such as a theme wrapper around the activity, so
    // baseContext is unwrapped until an Activity or a plain context is reached.
    var c = context
    // When no Activity is found, for example with an application context, nothing is finished.
    while (c is android.content.ContextWrapper && c !is Activity) c = c.baseContext
    (c as? Activity)?.finish()
}

/**
 * delay always posts to the main handler, so even delayMs 0 finishes after the current message
 * rather than at once.
 */
fun Activity.finish(delayMs: Long) = delay(delayMs) { finish() }

fun finish(activity: Context?, delayTime: Long = 0) {
    // A null context or one that is not an Activity, such as the application context, is ignored.
    if (activity is Activity) activity.finish(delayTime)
}

/** Page enters sliding in from the right. */
fun Activity.transIn() = overridePendingTransition(R.anim.mvp_slide_in_right, R.anim.mvp_hold)

@JvmName("transInOf")
fun transIn(activity: Activity) = activity.transIn()

fun Activity.transInAlpha() = overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

@JvmName("transInAlphaOf")
fun transInAlpha(activity: Activity) = activity.transInAlpha()

/** Page leaves sliding out to the right. */
fun Activity.transOut() = overridePendingTransition(R.anim.mvp_hold, R.anim.mvp_slide_out_right)

@JvmName("transOutOf")
fun transOut(activity: Activity) = activity.transOut()

/** Content under a transparent status bar; dark = dark status-bar text. */
fun Activity.setStatusAlpha(dark: Boolean = false) {
    // Content is drawn under a transparent status bar because of LAYOUT_FULLSCREEN and
    // LAYOUT_STABLE.
    window.statusBarColor = Color.TRANSPARENT
    // This assigns the whole flags value, so any status-text flag set earlier by setStatusText is
    // replaced.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            (if (dark) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0)
}

@JvmName("setStatusAlphaOf")
fun setStatusAlpha(activity: Activity, dark: Boolean) = activity.setStatusAlpha(dark)

/** Dark (true) or light status-bar text. */
fun Activity.setStatusText(dark: Boolean = true) {
    // The light-status-bar flag only exists from API 23, so older devices are left unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
    // Only the LIGHT_STATUS_BAR bit changes. For example, flags LAYOUT_FULLSCREEN|LIGHT with
    // dark=false leave just LAYOUT_FULLSCREEN.
    val flags = window.decorView.systemUiVisibility
    window.decorView.systemUiVisibility =
        if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
}

@JvmName("setStatusTextOf")
fun setStatusText(activity: Activity, dark: Boolean) = activity.setStatusText(dark)

fun FragmentActivity.addFragment(container: ViewGroup, fragment: Fragment) {
    // The container must have an id. commitAllowingStateLoss does not throw after the state has
    // been saved, but the add can then be lost on restore.
    supportFragmentManager.beginTransaction().add(container.id, fragment).commitAllowingStateLoss()
}

/** A one-line adapter: convert gets the item view as receiver. */
fun <T> createAdapter(@LayoutRes layout: Int, convert: View.(holder: BaseViewHolder, bean: T) -> Unit): QuickAdapter<T> {
    // Every row of the list is bound through the caller's lambda.
    return object : QuickAdapter<T>(layout) {
        /**
         * The three-argument call resolves to the lambda parameter, not this member, with the row
         * view passed as its receiver.
         */
        override fun View.convert(holder: BaseViewHolder, bean: T) = convert(this, holder, bean)
    }
}

/** Item clicks of the list's adapter (BaseQuickAdapter); position counts the data rows only. */
fun RecyclerView.addOnItemClickListener(on: (position: Int) -> Unit) {
    (adapter as? BaseQuickAdapter<*, *>)?.setOnItemClickListener { _, _, position -> on(position) }
}

/** Clicks on the child views the rows registered (BaseViewHolder.addOnClickListener / addOnClickView). */
fun RecyclerView.addOnItemChildClickListener(on: (position: Int) -> Unit) {
    (adapter as? BaseQuickAdapter<*, *>)?.setOnItemChildClickListener { _, _, position -> on(position) }
}

/** Item clicks, a second one within 1 s of the last taken ignored. */
fun RecyclerView.addDelayItemClickListener(on: (position: Int) -> Unit) {
    // last lives in this closure, so each call to this function gets its own one-second window.
    var last = 0L
    addOnItemClickListener {
        // The first click always passes, since last starts at 0. For example, clicks at t, t+600
        // and t+1100 fire at t and t+1100; exactly 1000 ms later is still ignored.
        if (System.currentTimeMillis() - last > 1000) {
            last = System.currentTimeMillis()
            on(it)
        }
    }
}

/**
 * This does nothing until a BaseQuickAdapter has been set on the list.
 */
fun RecyclerView.addHeaderView(view: View) {
    (adapter as? BaseQuickAdapter<*, *>)?.addHeaderView(view)
}
