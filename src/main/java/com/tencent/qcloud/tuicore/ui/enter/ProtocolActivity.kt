package com.tencent.qcloud.tuicore.ui.enter

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.lorsator.http.HttpFileUtil
import com.lorsator.imageplayer.ImagePlayer
import com.lorsator.ktui.KtButton
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.R
import java.util.Locale

class ProtocolActivity : BaseActivity() {

    private val hint1: String by intentStringExtra("hint1")
    private val hint2: String by intentStringExtra("hint2")

    private var url = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_protocol)

        initWebSet()


        // Any exception while reading the extras or setting the title is ignored, leaving url at
        // its current value.
        try {
            url = intent.getStringExtra("url") ?: ""
            findViewById<KtTitleView>(R.id.titleView).textTitleView.text =
                intent.getStringExtra("name") ?: ""
        } catch (e: Exception) {

        }

        if (url.lowercase(Locale.getDefault()).run {
                !startsWith("http:") && !startsWith("https:") && !startsWith("ftp:") && !startsWith(
                    "file:"
                )
            }) {
            url = "http://$url"
        }
        findViewById<WebView>(R.id.webView).loadUrl(url)
        findViewById<KtButton>(R.id.buttonOk).run {
            // The button starts disabled, so its label shows hint1 until scrolling or a tap
            // enables it.
            setStatusEnable(this, false)
        }

    }

    private fun initWebSet() {
        findViewById<WebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true
            displayZoomControls = false
            builtInZoomControls = true
            setSupportZoom(true)
            allowFileAccess = true
            domStorageEnabled = true
            setAppCacheEnabled(true)
            supportMultipleWindows()
            databaseEnabled = true
            setGeolocationDatabasePath(getDir("database", MODE_PRIVATE).path)
            setGeolocationEnabled(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
        }

        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                findViewById<ProgressBar>(R.id.progressBar)?.run {
                    // The bar is hidden once loading reaches 100 and shown for every lower value.
                    visibility = if (newProgress == 100) View.GONE else View.VISIBLE
                }
                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // Links with a jpg, png or jpeg extension open in ImagePlayer and return true, so
                // the WebView does not navigate; every other link gets the default handling.
                return when (HttpFileUtil.getExtension(url)) {
                    "jpg", "png", "jpeg" -> {
                        ImagePlayer.open(activity, url, "")
                        true
                    }
                    else -> super.shouldOverrideUrlLoading(view, url)
                }
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)

                // This runs on every page finish. Pressing the button when it is enabled confirms.
                // Otherwise it scrolls the page to the bottom, which lets the scroll check enable
                // it; a page with nothing left below is enabled by the tap itself.
                findViewById<KtButton>(R.id.buttonOk)
                    .setDelayClickListener(0L, 500L) {
                        findViewById<KtButton>(R.id.buttonOk).let { button ->
                            if (getStatusEnable(button)) {
                                // The caller's result callback can only run from this path, since
                                // nothing else here sets a result.
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                findViewById<WebView>(R.id.webView).run {
                                    scrollToBottom()
                                    if (!canScrollVertically(1)) {
                                        setStatusEnable(button, true)
                                    }
                                }
                            }
                        }
                    }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // View.setOnScrollChangeListener needs API 23; it is set again on every page
                    // finish, replacing the previous listener.
                    findViewById<WebView>(R.id.webView).setOnScrollChangeListener { _, _, _, _, _ ->
                        if (!findViewById<WebView>(R.id.webView).canScrollVertically(1)) {
                            findViewById<KtButton>(R.id.buttonOk).run {
                                setStatusEnable(this, true)
                            }
                        }
                    }
                } else {
                    // Without scroll events, the button is enabled as soon as the page finishes,
                    // with no scrolling needed.
                    findViewById<KtButton>(R.id.buttonOk).run {
                        setStatusEnable(this, true)
                    }
                }
            }

        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back first walks the WebView history; only when there is none does it finish,
                // and even then the key still goes on to the default handler.
                if (findViewById<WebView>(R.id.webView).canGoBack()) {
                    findViewById<WebView>(R.id.webView).goBack()
                    return true
                } else {
                    finish()
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }


    /**
     * Any status other than 1 counts as disabled.
     */
    fun getStatusEnable(button: KtButton): Boolean {
        return button.status == 1
    }

    /**
     * Status and label always change together: the label reads hint2 when enabled and hint1 when
     * disabled.
     */
    fun setStatusEnable(button: KtButton, b: Boolean) {
        button.apply {
            status = if (b) 1 else 0
        }
        button.apply {
            text = if (b) hint2 else hint1
        }
    }
}
