package com.lorsator.mvp.initer

import android.app.Activity
import android.view.MotionEvent

/**
 * Page lifecycle seen by the whole app; v is the page (activity or fragment).
 */
interface OnBaseView {
    fun onCreatePre(activity: Activity) {}
    fun onCreate(v: Any) {}
    fun onResume(v: Any) {}
    fun onDestroy(v: Any) {}
    fun onTouchEvent(event: MotionEvent) {}
    fun onBus(v: Any, s: String) {}
}
