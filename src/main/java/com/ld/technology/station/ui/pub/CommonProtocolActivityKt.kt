/*
 * Runs a two-step face verification and reports the result through a string callback. It also
 * provides a launcher for the protocol screen and a WebView scrolling helper. commonVerify first
 * asks the server for a certify id, then runs the ZIM face SDK with that id. An SDK code of 1000
 * leads to a server request that validates the id. Every failure branch cancels loading, shows a
 * toast and passes an empty string, so only a fully successful chain returns the id.
 */
package com.ld.technology.station.ui.pub

import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.DecelerateInterpolator
import com.alipay.face.api.ZIMCallback
import com.alipay.face.api.ZIMFacade
import com.alipay.face.api.ZIMFacadeBuilder
import com.alipay.face.api.ZIMResponse
import com.ld.library.util.FACE_UI_CONFIG
import com.lorsator.http.NetBean
import com.lorsator.http.callback.HttpCallBack
import com.lorsator.http.callback.HttpStringCallBack
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.openIntent
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

/**
 * The nested config object supplies the optional prompt title and the loading text shown during
 * validation, while params itself is forwarded whole to both requests.
 */
fun BaseActivity.commonVerify(params: JSONObject, onResult: (String) -> Unit) {
    val config = params.gotJson("config")
    val title = config.gotString("title")
    ZIMFacade.install(this)
    showLoading()
    // Captured because `this` inside the anonymous callbacks refers to the callback object rather
    // than the activity.
    val ct = this
    apiMain.commonCertifyId()
        .param("mMetaInfo", Json(ZIMFacade.getMetaInfos(ct)))
        .param(params)
        .error(object : HttpStringCallBack() {
            override fun logic(s: String) {
                cancelLoading()
                toast(s)
                // An empty string means failure in every branch, so callers must treat "" as not
                // verified.
                onResult("")
            }
        })
        .ok(
            object : HttpCallBack() {
                override fun result(bean: NetBean) {
                    cancelLoading()
                    if (bean.success) {
                        val certifyId = bean.gotString("CertifyId")
                        val zimFacade = ZIMFacadeBuilder.create(ct)
                        zimFacade.setCustomUIConfig(0, FACE_UI_CONFIG)
                        // The only extra option passed to verify is this use-video key, with its
                        // value given as the string "true" rather than a Boolean.
                        val configMap = hashMapOf<String, Any>(
                            "ext_params_key_use_video" to "true"
                        )
                        // Custom prompts are set only when the config has a title, and each of the
                        // four liveness prompts is prefixed with it.
                        if (title.isNotEmpty()) {
                            zimFacade.setCustomTxtConfig(
                                0, Json(
                                    "faceConfig", Json()
                                        .put("faceTitleBlink", "$title，拿起手机，眨眨眼")
                                        .put("leftYawLiveness", "$title，拿起手机，向左摇头")
                                        .put("rightYawLiveness", "$title，拿起手机，向右摇头")
                                        .put("photinusCommTips", "$title，请把脸移入圈内保持不动")
                                ).toString()
                            )
                        }
                        zimFacade.verify(certifyId, true, configMap, object : ZIMCallback {
                            override fun response(response: ZIMResponse): Boolean {
                                // Only response code 1000 continues to server validation; any
                                // other code ends with a toast and an empty result.
                                if (1000 == response.code) {
                                    showLoading(config.gotString("toast"))
                                    apiMain.commonCertifyIdValidate(certifyId)
                                        .param(params)
                                        .error(object : HttpStringCallBack() {
                                            override fun logic(s: String) {
                                                cancelLoading()
                                                toast(s)
                                                onResult("")
                                            }
                                        })
                                        .ok(object : HttpCallBack() {
                                            override fun result(bean: NetBean) {
                                                cancelLoading()
                                                // The id reaches the caller only after both the SDK
                                                // check and this server validation succeed.
                                                if (bean.success) {
                                                    onResult(certifyId)
                                                } else {
                                                    toast(bean.msg)
                                                    onResult("")
                                                }
                                            }
                                        })
                                } else {
                                    toast("验证失败")
                                    onResult("")
                                }
                                return true
                            }
                        })
                    } else {
                        toast(bean.msg)
                        onResult("")
                    }
                }
            }
        )
}

/**
 * Serializes params to a JSON string as an extra; onOk is attached through onResultOk and is never
 * called directly here.
 */
fun Context.protocolCommonVerify(params: JSONObject, onOk: () -> Unit) {
    openIntent<CommonProtocolActivity>()
        .putExtra("params", params.toString())
        .onResultOk {
            onOk()
        }.start()
}

/**
 * Posted to the view's queue so the sizes are read later on the UI thread, not during this call.
 */
fun WebView.scrollToBottom() {
    post {
        val webViewContentHeight = contentHeight * 8
        val scrollY = this.scrollY
        val webViewHeight = height
        if (webViewContentHeight > webViewHeight) {
            val animator: ValueAnimator
            // The end value simplifies to contentHeight * 8 - height. For example, contentHeight
            // 500, height 1000 and scrollY 200 animate from 200 to 3000, and scaled content no
            // taller than the view skips the animation.
            animator = ValueAnimator.ofInt(
                scrollY,
                scrollY + (webViewContentHeight - webViewHeight - scrollY)
            )
            // Each animated value is passed as the vertical argument of flingScroll.
            animator.addUpdateListener { animation ->
                flingScroll(0, animation.animatedValue as Int)
            }
            animator.interpolator = DecelerateInterpolator()
            animator.duration = 30
            animator.start()
        }
    }
}
