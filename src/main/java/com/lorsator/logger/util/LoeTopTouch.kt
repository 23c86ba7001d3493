package com.lorsator.logger.util

import android.app.Application
import android.content.Intent
import android.view.MotionEvent
import com.lorsator.logger.LoeLogger
import com.lorsator.logger.LoggerActivity

/**
 * Opens [LoggerActivity] after three taps within two seconds on the top edge of the screen
 * (the status bar height); never in a release build.
 */
class LoeTopTouch(private val app: Application) {
    private val edge = 25 * app.resources.displayMetrics.density
    private val taps = ArrayList<Long>()

    fun dispatchTouchEvent(ev: MotionEvent) {
        if (LoeLogger.isRelease || ev.actionMasked != MotionEvent.ACTION_DOWN) return
        if (ev.rawY > edge) {
            taps.clear()
            return
        }
        taps.add(ev.eventTime)
        taps.removeAll { ev.eventTime - it > 2000 }
        if (taps.size >= 3) {
            taps.clear()
            app.startActivity(Intent(app, LoggerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
