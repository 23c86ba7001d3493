/*
 * Coordinates IM login and logout. login records the login time, then hands control to the single
 * interceptor registered through setLoginIntercept. The interceptor decides whether to run the
 * continuation, which notifies the server and loads app data before calling the caller's ok.
 * logout always clears SpCache and calls ok, whether TUILogin succeeds or fails.
 */
package com.tencent.qcloud.tuicore.manager

import com.ld.library.BaseApp
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseView
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.interfaces.TUICallback

object LoginManager {
    /**
     * Holds at most one interceptor; while it is null, login only records the time and logs.
     */
    private var onIntercept: ((BaseView, isLogin: Boolean, ok: () -> Unit) -> Unit)? = null
    fun login(baseView: BaseView, isLogin: Boolean = true, ok: () -> Unit) {
        BaseApp.loginTime = System.currentTimeMillis()
        LoeLogger.d("登录IM")
        onIntercept?.invoke(baseView,isLogin) {
            apiMain.sendImOk()
            AppDataManager.load(baseView, isLogin, ok)
        }
    }

    /**
     * Each call replaces the previous interceptor.
     */
    fun setLoginIntercept(onIntercept: (baseView: BaseView, isLogin: Boolean, ok: () -> Unit) -> Unit){
        this.onIntercept = onIntercept
    }

    fun logout(baseView: BaseView? = null, ok: (() -> Unit)? = null){
        // With no callback, the cache is cleared before the IM logout finishes.
        if (ok == null) SpCache.logout()
        baseView?.showLoading()
        TUILogin.logout(object : TUICallback() {
            override fun onSuccess() {
                baseView?.cancelLoading()
                SpCache.logout()
                ok?.invoke()
            }

            // The error path mirrors success, so local state is cleared even if IM logout fails.
            override fun onError(code: Int, desc: String) {
                baseView?.cancelLoading()
                SpCache.logout()
                ok?.invoke()
            }
        })
    }
}
