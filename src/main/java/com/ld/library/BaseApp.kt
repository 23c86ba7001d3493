/*
 * Sets up the process-wide application state and shared UI hooks when the app starts. onCreate
 * stores the instance in a static field, sets the main colour and screen density, and forwards
 * touch events to a LoeTopTouch helper. Lifecycle callbacks track live activities in creation
 * order and keep a foreground flag up to date. Image display for ImagePlayer goes through Glide,
 * and image-open requests from KtUi go to scalePhoto.
 */
package com.ld.library

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ld.library.dialog.scalePhoto
import com.lorsator.imageplayer.ImagePlayer
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.util.KtColor
import com.lorsator.logger.LoeLogger
import com.lorsator.logger.LoggerActivity
import com.lorsator.logger.util.LoeTopTouch
import com.lorsator.mvp.ext_app.color
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.initer.BaseIniter
import com.lorsator.mvp.initer.OnBaseView
import com.lorsator.mvp.util.DpiResources

/**
 * The companion keeps Application and Activity instances in static fields, and this annotation
 * silences lint's warning about that.
 */
@SuppressLint("StaticFieldLeak")
open class BaseApp : Application() {
    companion object {
        /**
         * Set at the start of onCreate, so reading it earlier throws.
         */
        lateinit var app: BaseApp
            private set
        /**
         * True after any activity resumes and false after any pause, so it is briefly false while
         * switching between activities.
         */
        var isForeground = false
            private set
        var loginTime = 0L
        /**
         * Activities are listed in creation order and removed when destroyed.
         */
        val activitys = arrayListOf<Activity>()
        val topActivity: Activity?
            get() {
                // This is the most recently created activity still alive, which is not necessarily
                // the resumed one.
                return activitys.lastOrNull()
            }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because the touch helper and the Glide loader below both use app.
        app = this
        KtColor.main = color(R.color.colorPrimary)
        DpiResources.setDpi(375)
        BaseIniter.init(object : OnBaseView {
            private val topTouch = LoeTopTouch(app)

            override fun onBus(v: Any, s: String) {

            }

            override fun onTouchEvent(event: MotionEvent) {
                topTouch.dispatchTouchEvent(event)
            }
        })
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activitys.add(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                isForeground = true
                // Logs the activity stack after a delay, leaving out LoggerActivity instances.
                delay {
                    LoeLogger.d("当前页面栈：" + activitys.filter { it !is LoggerActivity }
                        .joinToString(" -> ") {
                            it::class.java.simpleName
                        })
                }
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
                isForeground = false
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                activitys.remove(activity)
            }
        })
        ImagePlayer.setOnDisplayListener(object : ImagePlayer.OnDisplayListener {
            override fun onDisplay(image: ImageView, url: String) {
                // Loads with the application context, shows the kt_bg colour while loading and a
                // default image on failure.
                Glide.with(app)
                    .setDefaultRequestOptions(GLIDE_OPTION)
                    .load(url)
                    .placeholder(R.color.kt_bg)
                    .error(R.mipmap.imageplayer_default_error)
                    .into(image)
            }
        })
        KtUi.setOnImageOpen {
            context.scalePhoto(it)
        }
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    open fun initSafe() {
    }
}
