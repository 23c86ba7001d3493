/*
 * Sets up the shared HTTP client once: how responses are parsed, logout on 403, error logging, the
 * Authorization header, file uploads and the server choice. The environment listener sets BASE_URL
 * first and then builds every API proxy again. apiIm is lateinit, so reading it before the
 * listener runs throws.
 */
package com.tencent.qcloud.tuicore.api

import android.app.Application

import com.ld.library.BaseApp
import com.ld.library.util.BASE_URL
import com.ld.library.util.IS_DEBUG
import com.ld.library.util.SHARE_URL
import com.ld.library.view.post.PostUtil
import com.lorsator.http.LoeHttp
import com.lorsator.http.NetBean
import com.lorsator.http.callback.HttpExceptionDealer
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.util.SystemToast
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.manager.LoginManager
import com.tencent.qcloud.tuicore.ui.enter.LoginActivity

fun initApi(app: Application) {
    LoeHttp.init(app)
    // Replies are read from the msg, code and data fields, and a reply succeeds only when code is
    // 200.
    NetBean.init("msg", "code", "data") { code, json -> code == 200 }
    LoeHttp.setResultDealer { link, bean ->
        LoeLogger.net(link.url, link.paramString, link.headerString, bean.result)

        // On 403 the toast shows only when the app is in the foreground, but logout and the
        // task-clearing jump to LoginActivity always happen. Only this branch returns true.
        if (bean.code == 403) {
            if (BaseApp.isForeground) {
                SystemToast.toast(app, "您的登录已失效，请重新登录")
            }
            LoginManager.logout()
            openIntent<LoginActivity>(app).clearTask().start()
            true
        } else false

    }
    LoeHttp.setExceptionDealer(HttpExceptionDealer { link, e ->
        LoeLogger.e("result", "${link.url}\n$e\n${link.result}")
    })
    LoeHttp.addInterceptor {
        // The interceptor reads SpCache.token for each request, so a token stored after login is
        // used without running initApi again.
        it.header("Authorization", SpCache.token)
        false
    }
    // The upload view is the lambda's receiver
    PostUtil.setOnPost { s, path, call ->
        LoeHttp.post("$BASE_URL/AppCommon/UploadFile")
                .param("typeID", s)
                .file("file", path)
                .error { cancelLoading();toast(it) }
                .ok { cancelLoading();if (it.success) call(it.string) else toast(it.msg) }
    }

    SHARE_URL = "https://h5.example/AppPage/bj.html"
    LoeLogger.addEnvironment("测试环境")
    LoeLogger.addEnvironment("张三环境.174:91")
    LoeLogger.addEnvironment("正式环境")
    LoeLogger.setOnEnvironmentListener {
        when {
            (!IS_DEBUG) or (it.type == "正式环境") -> BASE_URL = "https://api.example/api/App"
            it.type == "测试环境" -> BASE_URL = "http://test.api.example/api/App"
            it.type == "张三环境.174:91" -> BASE_URL = "http://192.168.1.174:91/api/App"
        }
        // -Dapp.base.url=http://127.0.0.1:PORT/api/App points a run or test at a server on this machine.
        System.getProperty("app.base.url")?.let { BASE_URL = it }
        // BASE_URL, including any system-property override, is set before these calls, so all ten
        // proxies use the same server.
        apiMain = LoeHttp.create(ApiMain::class.java, BASE_URL)
        apiCar = LoeHttp.create(ApiCar::class.java, BASE_URL)
        apiShip = LoeHttp.create(ApiShip::class.java, BASE_URL)
        apiUpload = LoeHttp.create(ApiUpload::class.java, BASE_URL)
        apiIm = LoeHttp.create(ApiIm::class.java, BASE_URL)
        apiBankcard = LoeHttp.create(ApiBankcard::class.java, BASE_URL)
        apiCompany = LoeHttp.create(ApiCompany::class.java, BASE_URL)
        apiOrder = LoeHttp.create(ApiOrder::class.java, BASE_URL)
        apiOilCard = LoeHttp.create(ApiOilCard::class.java, BASE_URL)
        apiOilStation = LoeHttp.create(ApiOilStation::class.java, BASE_URL)
    }
}
