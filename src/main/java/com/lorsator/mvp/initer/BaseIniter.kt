package com.lorsator.mvp.initer

/**
 * Global hooks of every page (BaseActivity, BaseFragment): set once by the app.
 */
object BaseIniter {
    var onBaseView: OnBaseView? = null

    fun init(on: OnBaseView) {
        onBaseView = on
    }
}
