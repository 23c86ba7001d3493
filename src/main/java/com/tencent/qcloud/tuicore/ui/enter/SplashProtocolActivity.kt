/*
 * Shows the privacy agreement in a WebView and keeps the accept button disabled until the reader
 * reaches the end of the page. onCreate configures the WebView, loads the agreement URL and puts
 * the button in its disabled state. The button's click handling is wired only after a page
 * finishes loading. From API 23 a scroll listener enables the button once the view can no longer
 * scroll down; older versions enable it straight away. Accepting runs app initialisation, saves
 * the agreement flag and opens the login screen.
 */
package com.tencent.qcloud.tuicore.ui.enter

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import com.ld.library.BaseApp
import com.lorsator.http.HttpFileUtil
import com.lorsator.imageplayer.ImagePlayer
import com.lorsator.ktui.KtButton
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.transInAlpha
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.R
import com.tencent.qcloud.tuicore.dao.SpCache
import kotlinx.android.synthetic.main.activity_splash_protocol.*

class SplashProtocolActivity : BaseActivity() {
    private val url = "https://h5.example/agreements/privacyAgreement.html"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_splash_protocol)
        //初始化webSet
        initWebSet()
        webView.loadUrl(url)
        buttonOk.apply {
            // Going through the statusEnable setter below also sets the label asking the reader to
            // scroll to the bottom.
            statusEnable = false
        }
    }

    //初始化webSet
    private fun initWebSet() {
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.displayZoomControls = false
        webSetting.builtInZoomControls = true
        webSetting.setSupportZoom(true)
        webSetting.allowFileAccess = true
        webSetting.domStorageEnabled = true
        webSetting.setAppCacheEnabled(true)
        webSetting.supportMultipleWindows()
        webSetting.databaseEnabled = true//开启数据库存储权限
        webSetting.setGeolocationDatabasePath(getDir("database", Context.MODE_PRIVATE).path)
        webSetting.setGeolocationEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0（api21）及以上可以将http混合模式下的图片添加进去
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        //进度条
        webView.webChromeClient = object : WebChromeClient() {

            //进度条
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Progress 100 means loading is complete, so the bar hides then; any lower value
                // keeps it visible.
                progressBar?.isVisible = newProgress != 100
                progressBar.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }


        }


        webView.webViewClient = object : WebViewClient() {
            //图片查看
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // Links are routed by extension: a jpg, png or jpeg URL opens in ImagePlayer, and
                // returning true stops the WebView from navigating there; anything else gets the
                // default handling.
                val t = HttpFileUtil.getExtension(url)
                if ("jpg" == t || "png" == t || "jpeg" == t) {
                    ImagePlayer.open(activity, url, "")
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            //加载完成
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                //确定
                buttonOk.setDelayClickListener {
                    if (buttonOk.statusEnable) {
                        BaseApp.app.initSafe()
                        SpCache.isAgreementProtocol = true
                        openIntent(LoginActivity::class).startFinish {
                            transInAlpha(this@SplashProtocolActivity)
                        }
                    } else {
                        // While disabled, a tap calls scrollToBottom on the page instead of
                        // accepting; a page with nothing left below is enabled by the tap itself.
                        webView.apply {
                            scrollToBottom()
                            if (!canScrollVertically(1)) buttonOk.statusEnable = true
                        }
                    }
                }
                // View.setOnScrollChangeListener exists only from API 23, so older devices cannot
                // detect the bottom and get the button enabled as soon as the page loads.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Direction 1 means downward; once canScrollVertically(1) returns false, no
                    // content is left below and the agreement counts as read.
                    webView.setOnScrollChangeListener { _, _, _, _, _ ->
                        if (!webView.canScrollVertically(1)) {
                            buttonOk.statusEnable = true
                        }
                    }
                } else {
                    buttonOk.statusEnable = true
                }
            }
        }
    }


    //返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history; with none left the activity finishes, and the
            // key event still goes on to the superclass.
            if (webView.canGoBack()) {
                webView.goBack() //goBack()表示返回WebView的上一页面
                return true
            } else {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    // Maps the button's status field to a boolean: 1 reads as enabled and any other value as
    // disabled. Setting it also swaps the label between the plain "agree" text and the one that
    // asks the reader to scroll to the bottom.
    var KtButton.statusEnable
        get() = this.status == 1
        set(value) {
            this.status = if (value) 1 else 0
            this.text = if (value) "同意" else "同意（滑动到底部）"
        }

}
