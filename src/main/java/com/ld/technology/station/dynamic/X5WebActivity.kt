package com.ld.technology.station.dynamic

import android.app.Activity
import android.os.Bundle
import com.ld.library.util.Url
import com.ld.technology.station.R
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.BaseFragment
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

fun Activity.initX5() {
    // Init runs only without an active X5 core; its outcome is only logged.
    if (!QbSdk.isX5Core()) {
        val cb = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isOk: Boolean) {
                LoeLogger.d("X5内核 is $isOk")
            }

            override fun onCoreInitFinished() {
            }
        }
        QbSdk.initX5Environment(this, cb)
    } else {
        LoeLogger.d("已是X5内核，无需Init")
    }
}

/** The app's web page (LoeIntent's web class): the "url" extra in an X5WebView with the JsApi bridge; the title is the page's. */
class X5WebActivity : BaseActivity() {
    /** Its route is its url (lower-cased, as closePage / closeToPage / sendMsg address web pages). */
    override fun getPath(): String = Url(intent.getStringExtra("url") ?: "").autoPath

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x5_web)
        initX5()
        val webView = findViewById<X5WebView>(R.id.webView)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                findViewById<KtTitleView>(R.id.titleView).titleText = title ?: ""
            }
        }
        webView.addJavascriptObject(JsApi(this), "longding")
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        val webView = findViewById<X5WebView>(R.id.webView)
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}

/** A main tab's web page: the "url" argument in an X5WebView with the JsApi bridge. */
class X5WebFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.fragment_x5_web

    override fun onCreated(savedInstanceState: Bundle?) {
        val webView = requireView().findViewById<X5WebView>(R.id.webView)
        webView.addJavascriptObject(JsApi(getRoot() as BaseActivity), "longding")
        webView.loadUrl(arguments?.getString("url") ?: "")
    }
}
