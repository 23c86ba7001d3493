package com.tencent.qcloud.tim.demo

import android.app.Application
import android.content.Context
import com.lorsator.logger.LoeLogger
import com.tencent.qcloud.tuicore.ServiceInitializer
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.interfaces.TUICallback

/**
 * Start of the chat service: init hands the application to the kit and sets the login intercept
 * (LoginUtil), through which LoginManager logs in to IM.
 */
object ImApp {
    private lateinit var app: Application

    fun init(app: Application) {
        this.app = app
        ServiceInitializer.init(app)
        LoginUtil.init()
    }

    fun getApp(): Context = app

    fun login(userId: String, userSig: String, sdkAppId: Int, callback: TUICallback) {
        TUILogin.login(app, sdkAppId, userId, userSig, callback)
    }

    /** The vendor push ids of the login answer; no push service runs here, they are only logged. */
    fun registerPushManually() {
        LoeLogger.d(
            "推送注册",
            "XIAOMI=${SpCache.pushXiaomiId} HUAWEI=${SpCache.pushHuaweiId} OPPO=${SpCache.pushOppoId} VIVO=${SpCache.pushVivoId}"
        )
    }
}
