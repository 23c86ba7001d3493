package com.lorsator.imageplayer

import android.app.Activity
import android.content.Intent
import android.widget.ImageView

/**
 * Full-screen image viewer. Images load through the listener that the app sets.
 */
object ImagePlayer {

    interface OnDisplayListener {
        fun onDisplay(image: ImageView, url: String)
    }

    private var onDisplayListener: OnDisplayListener? = null

    fun setOnDisplayListener(listener: OnDisplayListener) {
        onDisplayListener = listener
    }

    fun display(image: ImageView, url: String) {
        onDisplayListener?.onDisplay(image, url)
    }

    /**
     * Shows url full screen; urls (comma separated, may be empty) are further images to swipe
     * through, starting at url.
     */
    fun open(activity: Activity, url: String?, urls: String) {
        val list = urls.split(",").filter { it.isNotBlank() }.toMutableList()
        if (url != null && url !in list) list.add(0, url)
        activity.startActivity(
            Intent(activity, ImagePlayerActivity::class.java)
                .putExtra("urls", list.toTypedArray())
                .putExtra("index", list.indexOf(url).coerceAtLeast(0))
        )
    }
}
