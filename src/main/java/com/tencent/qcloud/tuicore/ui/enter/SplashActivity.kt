/*
 * Decides where the app goes at launch. On first run, while no agreement flag is stored, a
 * protocol dialog is shown. Confirming it runs app initialisation, saves the flag and opens login.
 * Otherwise the token is checked against the server: a reply of "true" goes to toMain, any other
 * reply goes to toLogin, and a request error falls back to the cached login flag. toMain logs in
 * through LoginManager and, inside its callback after one second, opens "selectTransType" when the
 * stored type code is zero or below, else "main".
 */
package com.tencent.qcloud.tuicore.ui.enter

import android.os.Bundle
import com.ld.library.BaseApp
import com.lorsator.http.callback.HttpStringCallBack
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_app.setStatusAlpha
import com.lorsator.mvp.ext_app.transInAlpha
import com.lorsator.mvp.ext_java.delay
import com.tencent.qcloud.tuicore.R
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.manager.LoginManager

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusAlpha(true)
        this.setContentView(R.layout.activity_my_splash)
        // Set before any branch, so the launch time is recorded on both the first-run path and the
        // token-check path.
        BaseApp.loginTime = System.currentTimeMillis()
        if (!SpCache.isAgreementProtocol) {
            ProtocolSplashDialog(activity).run {
                this.setOnConfirmListener {
                    BaseApp.app.initSafe()
                    SpCache.isAgreementProtocol = true
                    openIntent(LoginActivity::class).startFinish {
                        transInAlpha(this@SplashActivity)
                    }
                }
                this.showDelay(1200L)
            }
            // Returning here skips the token check, so a first-run user reaches login only through
            // the dialog's confirm listener.
            return
        }

        //校验登录
        apiMain.testToken()
            .error(object : HttpStringCallBack() {
                override fun logic(s: String) {
                    if (SpCache.isLogin) {
                        this@SplashActivity.toMain()
                    } else {
                        this@SplashActivity.toLogin()
                    }
                }
            })
            .okString(object : HttpStringCallBack() {
                override fun logic(s: String) {
                    LoeLogger.d(s)
                    // Only the exact string "true" counts as a valid token; an empty body or any
                    // other text leads to login.
                    if (s == "true") {
                        this@SplashActivity.toMain()
                    } else {
                        this@SplashActivity.toLogin()
                    }
                }
            })
    }

    private fun toLogin() {
        openIntent(LoginActivity::class).startFinish(1000L) {
            transInAlpha(this)
        }
    }

    private fun toMain() {
        LoginManager.login(base, false) {
            delay(1000) {
                if (SpCache.transTypeCode <= 0) {
                    openIntent("selectTransType").startFinish()
                } else {
                    openIntent("main").startFinish {
                        transInAlpha(this@SplashActivity)
                    }
                }
            }
        }
    }


}
