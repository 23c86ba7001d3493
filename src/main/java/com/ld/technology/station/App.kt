/*
 * Configures the app when the process starts: it sets global flags and version values, registers
 * each module's router, opens local caches, and sets the web page class and page intercept. Crash
 * reporting, logging, location, IM and the other services in initSafe() start here only when
 * SpCache.isAgreementProtocol is already true. After IM is set up, a login listener sends the user
 * back to the login screen when the session ends.
 */
package com.ld.technology.station

import android.content.Context

import androidx.multidex.MultiDex

import com.ld.library.BaseApp
import com.ld.library.selectlocation.LocationUtil
import com.ld.library.util.IS_DEBUG
import com.ld.library.util.Platform
import com.ld.library.util.VERSION_CODE
import com.ld.library.util.VERSION_NAME
import com.ld.library.view.FilterCacheDb
import com.ld.technology.BuildRouter
import com.ld.technology.station.dynamic.X5WebActivity
import com.ld.technology.station.ui.pub.pageIntercept
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.ext_app.LoeIntent
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.util.LoeRouter
import com.lorsator.mvp.util.SystemToast
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.qcloud.tim.demo.ImApp
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.api.initApi
import com.tencent.qcloud.tuicore.dao.DbArea
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.dao.SpPoint
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener
import com.tencent.qcloud.tuicore.manager.LoginManager
import com.tencent.qcloud.tuicore.manager.UpdateManager
import com.tencent.qcloud.tuicore.ui.enter.LoginActivity

class App : BaseApp() {

    override fun onCreate() {
        super.onCreate()

        IS_DEBUG = false
        VERSION_NAME = "1.0.0"
        VERSION_CODE = 5
        Platform.setDriver(true)

        LoeRouter.addRouter(BuildRouter::class)
        LoeRouter.addRouter(com.ld.item_im.BuildRouter::class)
        LoeRouter.addRouter(com.ld.item_oil.BuildRouter::class)
        LoeRouter.addRouter(com.ld.item_car.BuildRouter::class)
        LoeRouter.addRouter(com.ld.item_card.BuildRouter::class)
        LoeRouter.addRouter(com.ld.item_bankcard.BuildRouter::class)

        SpCache.init(app)
        SpPoint.init(app)
        FilterCacheDb.init(app)
        // The filter cache is emptied on every launch, so stored filters never outlast the
        // process.
        FilterCacheDb.clear()

        LoeIntent.setWebClass(X5WebActivity::class)
        LoeRouter.onPageIntercept = pageIntercept

        // Until the agreement is accepted, none of the initSafe() services start from here.
        if (SpCache.isAgreementProtocol) {
            initSafe()
        }
    }
 
    override fun initSafe() {
        DbArea.init(app)
        CrashReport.initCrashReport(app, "YOUR_BUGLY_APP_ID", false)
        UpdateManager.init(app)
        LoeLogger.init(app, !IS_DEBUG)
        initApi(app)
        LocationUtil.privacyAgree(app)
        ImApp.init(app)

        // Both callbacks use the same order: a toast only while isForeground is true, then logout,
        // then LoginActivity opened on a cleared task so no signed-in screen stays on the back
        // stack.
        TUILogin.addLoginListener(
            object : TUILoginListener() {
                override fun onKickedOffline() {
                    if (isForeground) {
                        SystemToast.toast(app, "账号已在其他设备登录")
                    }
                    LoginManager.logout()
                    openIntent<LoginActivity>(app).clearTask().start()
                }

                override fun onUserSigExpired() {
                    if (isForeground) {
                        SystemToast.toast(app, "登录状态已过期")
                    }
                    LoginManager.logout()
                    openIntent<LoginActivity>(app).clearTask().start()
                }
            }
        )
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // on platforms without native multidex support.
        MultiDex.install(this)
    }
}
