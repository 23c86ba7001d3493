/*
 * Opens a single web page in a WebView under a title bar. onCreate enables JavaScript and DOM
 * storage and sets a plain WebViewClient so links load inside this view. It then drives the
 * progress bar from the chrome client and loads the URL. onKeyDown lets back walk the page history
 * before the key reaches the activity.
 */
package com.ld.library.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.ld.library.R
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra

/**
 * Web page screen: the extra "name" is the title, "url" the page.
 */
class WebActivity : BaseActivity() {

    private val name: String by intentStringExtra("name")
    private val url: String by intentStringExtra("url")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<KtTitleView>(R.id.titleView).textTitleView.text = name
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    findViewById<ProgressBar>(R.id.progressBar).apply {
                        // Progress runs from 0 to 100; the bar disappears only at exactly 100 and
                        // shows again once a new load reports less.
                        visibility = if (newProgress == 100) View.GONE else View.VISIBLE
                        progress = newProgress
                    }
                }
            }
            loadUrl(url)
        }
    }

    /** Back steps through the page history first. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val webView = findViewById<WebView>(R.id.webView)
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        // Any other key, or back with no page history left, goes to the activity's normal key
        // handling.
        return super.onKeyDown(keyCode, event)
    }
}
