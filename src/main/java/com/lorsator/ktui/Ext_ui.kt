/*
 * Extension helpers for Android views. They convert dp values to pixels, find views by string id
 * through KtUi.getId, install UI trees built by UiFrameLayout or UiView as activity content, and
 * read and write margins. Every conversion uses the density from Resources.getSystem(), not the
 * density of a given context. Margin properties without a Px suffix take and return dp, going
 * through ktPx on set and ktDp on get. The Px variants work on raw pixels. Setters act only when
 * layoutParams is a MarginLayoutParams, and they assign layoutParams back so the view requests a
 * new layout.
 */
package com.lorsator.ktui

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.lorsator.ktui.util.KtCornerProvider

val Context.screenWidthDp: Int get() = resources.configuration.screenWidthDp

val Context.screenHeightDp: Int get() = resources.configuration.screenHeightDp

/**
 * Reads the platform's status bar height dimen from the system resources, in pixels.
 */
fun getStatusHeight(): Int {
    val resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen","android")
    return Resources.getSystem().getDimensionPixelSize(resourceId)
}

/**
 * Strings are parsed as pixels without scaling, so "10" gives 10. MATCH_PARENT (-1) and
 * WRAP_CONTENT (-2) pass through so layout sentinels are not scaled. Null gives 0. Other values
 * are treated as dp and rounded, so 10.3 at density 2.0 gives 20.6+0.5=21.1, which becomes 21.
 */
val Any?.dist : Int
    get() {
        return when (this) {
            is String ->{
                this.toInt()
            }
            MATCH_PARENT, WRAP_CONTENT -> {
                this as Int
            }
            else->{
                if(this==null) 0 else (this.toString().toDouble()*(Resources.getSystem().displayMetrics.density)+0.5).toInt()
            }
        }
    }

/**
 * Same conversion as dist, but the result stays a Float, so there is no +0.5 rounding. There is
 * also no sentinel branch, so -1 is scaled like any other number.
 */
val Any?.distFloat : Float
    get() {
        return when (this) {
            is String ->{
                this.toFloat()
            }
            else->{
                if(this==null) 0f else (this.toString().toFloat()*(Resources.getSystem().displayMetrics.density))
            }
        }
    }

inline fun <T:View> View.findView(id:String):T = this.findViewById(KtUi.getId(id))

inline fun <T:View> Activity.findView(id:String):T = this.findViewById(KtUi.getId(id))

/**
 * view!! throws when the fragment has no view, either before onCreateView or after the view is
 * destroyed.
 */
inline fun <T:View> Fragment.findView(id:String):T = view!!.findViewById(KtUi.getId(id))

/**
 * The block configures the root before createView runs, so every child it adds is part of the view
 * that becomes the content.
 */
fun Activity.setContentUI(id:String?=null,block: (UiFrameLayout.() -> Unit)?=null) {
    val ui = UiFrameLayout(id = id)
    block?.invoke(ui)
    setContentView(ui.createView(this))
}

/**
 * Write-only in practice: the getter always returns null. Assigning null changes nothing.
 */
var Activity.contentUI: UiView?
    get() = null
    set(value) {
        value?.let { setContentView(it.createView(this)) }
    }

/**
 * Only Exception is caught and logged; an Error still propagates. crossinline forbids a non-local
 * return from the block.
 */
inline fun ktSafe(crossinline run:()->Unit){
    try {
        run()
    }catch (e:Exception){
        Log.e("KtUiRuntime","$e")
    }
}

/**
 * Only afterTextChanged is forwarded, with the full current text. A null receiver registers
 * nothing.
 */
fun TextView?.addKtTextAfterListener(after:(String)->Unit){
    this?.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, afterCount: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) { after(s.toString()) }
    })
}

/**
 * Created on first use and bound to the main looper, so posted work runs on the UI thread.
 */
val ktHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

/** Clicks arriving within [interval] ms of the last accepted one are ignored. */
fun View?.setKtDelayClickListener(delay:Long=0,interval:Long=1200,onClick:(View)->Unit) {
    // Captured by this listener alone, so each call gets its own throttle. Starting at 0 lets the
    // first click through.
    var lastClickTime: Long = 0
    this?.setOnClickListener {
        // With interval 1200, a click at t=0 is accepted, one at t=1000 is dropped, and one at
        // t=1300 is accepted. The time is stored when the click is accepted, not when onClick
        // later runs after delay.
        if (System.currentTimeMillis() - lastClickTime > interval) {
            postDelayed({onClick(it)}, delay)
            lastClickTime = System.currentTimeMillis()
        }
    }
}

/**
 * Wraps run in an anonymous DelayTask and returns whatever start() returns, so the caller can keep
 * the task.
 */
fun ktDelay(delay: Long?=null,run:()->Unit): DelayTask {
    return object : DelayTask(delay) {
        override fun run() {run.invoke()}
    }.start()
}

val KtDirects = listOf("left", "top", "right", "bottom", "")

const val VERTICAL = LinearLayout.VERTICAL
const val HORIZONTAL = LinearLayout.HORIZONTAL
const val WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT
const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT

/**
 * Flag 0 is HtmlCompat's legacy mode.
 */
inline val String.ktHtml: Spanned get() = HtmlCompat.fromHtml(this, 0)

/**
 * An empty color returns the text unwrapped.
 */
fun String.ktC(c:String):String{
    return if(c.isEmpty()) this else "<font color='$c'>$this</font>"
}

/**
 * 10 dp at density 2.75 gives 27.5+0.5=28.0, which becomes 28 px. The +0.5 makes truncation round
 * to the nearest pixel.
 */
fun ktPx(dp: Double): Int {
    val scale = Resources.getSystem().displayMetrics.density
    return (dp * scale + 0.5).toInt()
}
fun ktPx(dp: Int): Int {
    val scale = Resources.getSystem().displayMetrics.density
    return (dp * scale + 0.5).toInt()
}
/**
 * The +0.5 is kept in the Float. The margin getters then truncate with toInt, which rounds the
 * result: 28 px at density 2.75 gives 10.18+0.5=10.68, which becomes 10 dp.
 */
fun ktDp(px: Double): Float {
    val scale = Resources.getSystem().displayMetrics.density
    return (px / scale + 0.5).toFloat()
}

/**
 * Returns 0 when layoutParams is not a MarginLayoutParams, and the setter then does nothing.
 */
var View.marginTop: Int?
    get() = ktDp((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?.toDouble() ?: 0.0).toInt()
    set(value) {
        // A null value leaves the margin untouched.
        if (value != null) {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.topMargin = ktPx(value.toDouble()); layoutParams = it }
        }
    }

var View.marginTopPx: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    set(value) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.topMargin = value; layoutParams = it }
    }

var View.marginBottom: Int?
    get() = ktDp((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?.toDouble() ?: 0.0).toInt()
    set(value) {
        if (value != null) {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.bottomMargin = ktPx(value.toDouble()); layoutParams = it }
        }
    }

var View.marginBottomPx: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    set(value) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.bottomMargin = value; layoutParams = it }
    }

var View.marginLeft: Int?
    get() = ktDp((layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin?.toDouble() ?: 0.0).toInt()
    set(value) {
        if (value != null) {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.leftMargin = ktPx(value.toDouble()); layoutParams = it }
        }
    }

var View.marginLeftPx: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
    set(value) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.leftMargin = value; layoutParams = it }
    }

var View.marginRight: Int?
    get() = ktDp((layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin?.toDouble() ?: 0.0).toInt()
    set(value) {
        if (value != null) {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.rightMargin = ktPx(value.toDouble()); layoutParams = it }
        }
    }

var View.marginRightPx: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
    set(value) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.rightMargin = value; layoutParams = it }
    }

/**
 * The getter reports only the right margin, which matches the left one only when this setter wrote
 * both.
 */
var View.marginHorizontal: Int?
    get() = ktDp((layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin?.toDouble() ?: 0.0).toInt()
    set(value) {
        if (value != null) {
            val px=ktPx(value.toDouble())
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.leftMargin=px;it.rightMargin=px; layoutParams = it }
        }
    }

/**
 * The getter reports only the top margin.
 */
var View.marginVertical: Int?
    get() = ktDp((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?.toDouble() ?: 0.0).toInt()
    set(value) {
        if (value != null) {
            val px=ktPx(value.toDouble())
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.topMargin=px;it.bottomMargin=px; layoutParams = it }
        }
    }

/**
 * The getter reports only the top margin, while the setter writes all four sides with the same
 * pixel value.
 */
var View.margin: Int?
    get() = ktDp((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?.toDouble() ?: 0.0).toInt()
    set(value) {
        if (value != null) {
            val px=ktPx(value.toDouble())
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.leftMargin=px;it.rightMargin=px;it.topMargin=px;it.bottomMargin=px; layoutParams = it }
        }
    }

/**
 * The radius uses the same rules as dist: a string is taken as pixels, the sentinels pass through,
 * and other values are dp rounded to pixels.
 */
fun View?.setCorner(corner:Any,cornerDirect: String?=null){
    if (this != null){
        val c = when (corner) {
            is String -> {
                corner.toInt()
            }
            MATCH_PARENT, WRAP_CONTENT -> {
                corner as Int
            }
            else->{
                (corner.toString().toDouble()*(Resources.getSystem().displayMetrics.density)+0.5).toInt()
            }
        }
        // A null cornerDirect becomes an empty direction string for KtCornerProvider.
        outlineProvider = KtCornerProvider(c,cornerDirect?:"",this)
    }
}

/**
 * The click handler of a link: hands the link to KtUi.onLink (nothing happens while it is unset).
 */
fun linkClickCallback(link: String, view: View, context: Context): (View) -> Unit = {
    KtUi.onLink?.invoke(context, link)
}
