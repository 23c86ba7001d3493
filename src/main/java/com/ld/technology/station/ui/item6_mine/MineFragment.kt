/*
 * Hosts the page at SpCache.mineWebUrl in an X5WebView and keeps a settings dot in step with
 * SpUpdate.apkPath. Network and SSL failures go through setError, which swaps the web view for an
 * error panel. loadData runs on every resume and on the refresh button. It either tells the live
 * page via onResume() or, when the error panel is up, restores the web view and reloads. String
 * bus messages carrying a "type" key are passed to the page's onMsg function. The page can reach a
 * JsApi object under the name "longding".
 */
package com.ld.technology.station.ui.item6_mine

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.ld.library.util.Url
import com.ld.technology.station.R
import com.ld.technology.station.dynamic.JsApi
import com.ld.technology.station.dynamic.X5WebView
import com.ld.technology.station.ui.item6_mine.setting.SettingActivity
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.dao.SpPoint
import com.tencent.qcloud.tuicore.manager.BusRefreshUpdate
import com.tencent.qcloud.tuicore.manager.SpUpdate
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

@Router("mine")
class MineFragment : BaseFragment() {

    /**
     * These two flags are only read in onBus, where they are ORed with the update check into the
     * flag sent to SpPoint.setPoint.
     */
    private var point0 = false
    private var point1 = false

    /**
     * The lowercased scheme and path of the mine URL, which shouldOverrideUrlLoading compares
     * against to decide what stays in this WebView.
     */
    private var urlPath = ""

    override fun onCreated(savedInstanceState: Bundle?) {
        requireView().findViewById<View>(R.id.viewSettingPoint).visibility = if (SpUpdate.apkPath.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        initEvent()
        initWebSet()
        // This is assigned before loadUrl, so the navigation filter already holds the right value
        // when the first page starts loading.
        urlPath = Url(SpCache.mineWebUrl).schemeAndPath.lowercase()
        requireView().findViewById<X5WebView>(R.id.webView).loadUrl(SpCache.mineWebUrl)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBus(bus: BusRefreshUpdate) {
        requireView().findViewById<View>(R.id.viewSettingPoint).visibility = if (SpUpdate.apkPath.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The fragment is marked as long as any one of the three conditions holds.
        SpPoint.setPoint(MineFragment::class, point0 || point1 || SpUpdate.apkPath.isNotEmpty())
    }

    override fun onBus(msg: String) {
        val json = Json(msg)
        // Messages without "type" are dropped. JSONObject.quote turns each value into a JavaScript
        // string literal, so a type of a"b is sent as "a\"b".
        if (json.has("type")) {
            requireView().findViewById<X5WebView>(R.id.webView)
                .evaluateJavascript("onMsg(${JSONObject.quote(json.gotString("type"))},${JSONObject.quote(json.gotString("data"))})")
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun loadData() {
        // Visibility stands in for error state, because setError(true) is the only shown path that
        // hides the web view.
        if (requireView().findViewById<X5WebView>(R.id.webView).visibility == View.VISIBLE) {
            requireView().findViewById<X5WebView>(R.id.webView).evaluateJavascript("onResume()");
        } else {
            setError(false)
            // Clearing history discards the about:blank entry that setError(true) loaded before
            // the fresh load.
            requireView().findViewById<X5WebView>(R.id.webView).clearHistory()
            requireView().findViewById<X5WebView>(R.id.webView).loadUrl(SpCache.mineWebUrl)
        }
    }

    override fun initEvent() {
        requireView().findViewById<KtTitleView>(R.id.titleView).setDelayRightListener {
            openIntent(SettingActivity::class).start()
        }

        requireView().findViewById<KtTextView>(R.id.buttonRefresh).setDelayClickListener(0) {
            loadData()
        }

    }

    private fun initWebSet() {
        requireView().findViewById<X5WebView>(R.id.webView)
            .setWebChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(webView: WebView, i: Int) {
                    super.onProgressChanged(webView, i)
                }
            })
        requireView().findViewById<X5WebView>(R.id.webView)
            .setWebViewClient(object : WebViewClient() {

                // Only the mine page itself stays in this WebView; other links open a new page
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Returning false keeps the load in this WebView. Any other URL, including an
                    // empty one from a null, is handed to openIntent and marked as handled.
                    return if (Url(url ?: "").schemeAndPath.lowercase() == urlPath) {
                        false
                    } else {
                        openIntent(url ?: "").start()
                        true
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }

                override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    LoeLogger.d("onReceivedError222")
                    setError(true)
                }

                override fun onReceivedHttpError(
                    view: WebView,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    LoeLogger.d("onReceivedHttpError")
                }

                override fun onReceivedSslError(
                    view: WebView,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    LoeLogger.d("onReceivedSslError")
                    setError(true)
                }
            })

        // The bridge is built on the hosting activity, cast to BaseActivity.
        requireView().findViewById<X5WebView>(R.id.webView)
            .addJavascriptObject(JsApi(getRoot() as BaseActivity), "longding")
    }

    /**
     * When the view is gone, requireView throws IllegalStateException, and the catch logs it
     * instead of crashing. Loading about:blank before hiding the view drops the failed page.
     */
    private fun setError(isError: Boolean) {
        try {
            if (isError) {
                requireView().findViewById<X5WebView>(R.id.webView).loadUrl("about:blank")
                requireView().findViewById<X5WebView>(R.id.webView).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.viewError).visibility = View.VISIBLE
            } else {
                requireView().findViewById<X5WebView>(R.id.webView).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.viewError).visibility = View.GONE
            }
        } catch (e: Exception) {
            Log.e("AndroidRuntime", "" + e)
        }

    }


    override fun getLayout(): Int {
        return R.layout.fragment_mine
    }
}
