/*
 * Shows a protocol page in a WebView, configured by the "config" object inside the "params" extra
 * (url, bottomTitle, touchBottomTitle). The title comes from the url's "title" parameter. The
 * confirm button starts disabled and becomes enabled once the page cannot scroll further down. On
 * API 23 and above this is detected by a scroll listener, and on older versions the button is
 * enabled as soon as the page finishes loading. Pressing the enabled button calls commonVerify
 * with the launch params. A non-empty result sets RESULT_OK and closes the activity.
 */
package com.ld.technology.station.ui.pub

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.ld.library.util.Url
import com.ld.technology.station.R
import com.ld.technology.station.dynamic.JsApi
import com.lorsator.http.HttpFileUtil
import com.lorsator.imageplayer.ImagePlayer
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtButton
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentJsonExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_settle_protocol.*

/*
* params.config:
* {
  "url":"...",
  "bottomTitle":"...",
  "touchBottomTitle":"..."
}
* */
@Router("commonProtocol")
class CommonProtocolActivity : BaseActivity() {
    private val params by intentJsonExtra("params")
    // Starts as an empty Json and is replaced in onCreate. The statusEnable setter reads its
    // button titles from here.
    private var config = Json()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settle_protocol)
        initWebSet()
        config = params.gotJson("config")
        val url = Url(config.gotString("url"))
        titleView.textTitleView.text = url.getParam("title")
        webView.loadUrl(url.getFormatUrl())
        // Must come after config is assigned, because the setter also sets the button text from
        // config.
        buttonOk.statusEnable = false
        LoeLogger.d(url.getFormatUrl())
    }

    private fun initWebSet() {
        with(webView) {
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(webView: WebView, newProgress: Int) {
                    // The bar stays visible until the page reports 100 percent.
                    progressBar?.visibility = if (newProgress != 100) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    progressBar.progress = newProgress
                    super.onProgressChanged(webView, newProgress)
                }
            }
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    val contentType = HttpFileUtil.getExtension(url)
                    // Links ending in jpg, png or jpeg open in ImagePlayer, and returning true
                    // stops the WebView from loading them. Every other link gets the default
                    // handling.
                    return if ("jpg" == contentType || "png" == contentType || "jpeg" == contentType) {
                        ImagePlayer.open(
                            activity, url, ""
                        )
                        true
                    } else {
                        super.shouldOverrideUrlLoading(view, url)
                    }
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    // Installed only after the page has finished loading, so the button does
                    // nothing until then.
                    buttonOk.setDelayClickListener(0L, 500L) {
                        if (buttonOk.statusEnable) {
                            // The activity finishes with RESULT_OK only when the callback value is
                            // non-empty. Otherwise it stays open.
                            commonVerify(params) {
                                if (it.isNotEmpty()) {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }
                        } else {
                            // A press while disabled jumps to the bottom and enables the button if
                            // no more downward scrolling is possible.
                            webView.scrollToBottom()
                            if (!webView.canScrollVertically(1)) buttonOk.statusEnable = true
                        }
                    }
                    // View.setOnScrollChangeListener needs API 23 (M). Below that, scrolling to
                    // the end is not required.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        webView.setOnScrollChangeListener(object :
                            View.OnScrollChangeListener {
                            override fun onScrollChange(
                                view: View?,
                                scrollX: Int,
                                scrollY: Int,
                                oldScrollX: Int,
                                oldScrollY: Int
                            ) {
                                // canScrollVertically(1) is false once the content cannot move
                                // further down. This only ever enables the button, and nothing
                                // here disables it again.
                                if (!webView.canScrollVertically(1)) {
//                                   已经滑动到底部
                                    buttonOk.statusEnable = true
                                }
                            }
                        })
                    } else {
                        buttonOk.statusEnable = true
                    }
                }
            }
            // Exposes a JsApi bound to this activity to page scripts under the name "longding".
            addJavascriptObject(JsApi(this@CommonProtocolActivity), "longding")
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back steps through the WebView history first. With no history it finishes and still
        // passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack() //返回上一页面
                return true
            } else {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    // Status 1 means enabled and any other value means disabled. Setting it also swaps the text
    // between touchBottomTitle (enabled) and bottomTitle (disabled).
    var KtButton.statusEnable: Boolean
        get() = (status == 1)
        set(enable) {
            status = if (enable) 1 else 0
            text = if (enable) {
                config.gotString("touchBottomTitle")
            } else {
                config.gotString("bottomTitle")
            }
        }
}
