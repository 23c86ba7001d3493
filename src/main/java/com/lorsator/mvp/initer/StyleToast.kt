package com.lorsator.mvp.initer

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes

/**
 * A toast in the middle of the screen drawn by the given layout; the text goes into its TextView (the root or the
 * first one inside) and it hides after durationMs.
 */
class StyleToast(private val activity: Activity, @LayoutRes private val layout: Int) {
    private var toast: Toast? = null
    private val handler = Handler(Looper.getMainLooper())
    private val hide = Runnable { toast?.cancel() }

    fun show(text: String, durationMs: Int) {
        handler.removeCallbacks(hide)
        toast?.cancel()
        val view = LayoutInflater.from(activity).inflate(layout, null)
        textViewOf(view)?.text = text
        toast = Toast(activity.applicationContext).apply {
            this.view = view
            duration = Toast.LENGTH_LONG
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
        handler.postDelayed(hide, durationMs.toLong())
    }

    private fun textViewOf(view: View): TextView? {
        if (view is TextView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) textViewOf(view.getChildAt(i))?.let { return it }
        return null
    }
}
