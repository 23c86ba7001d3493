/*
 * Lets page JavaScript call annotated Kotlin methods by name. Objects are registered under a
 * namespace with addJavascriptObject. The page calls the one method Bridge exposes, which splits
 * the name, finds a matching method by reflection, invokes it with the data and returns a JSON
 * string. Async methods get a Handler bound to the callback name from args. The Handler reports
 * back by running a script through the posted evaluateJavascript.
 */
package com.ld.technology.station.dynamic

import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException

/**
 * X5 WebView with a JS bridge. The page calls `_dsbridge.call("namespace.method", args)`, args being
 * `{"data": .., "_dscbstub": "cbName"}`; the method of the object added under that namespace runs with
 * data (and, when it takes one, a CompletionHandler that calls `window.cbName({"data":..,"complete":..})`).
 * The call returns `{"code":0,"data":..}` (code -1 when no such method).
 */
class X5WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private val objects = HashMap<String, Any>()

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(Bridge(), "_dsbridge")
    }

    fun addJavascriptObject(obj: Any, namespace: String) {
        // A second object under the same namespace replaces the first.
        objects[namespace] = obj
    }

    fun evaluateJavascript(script: String) {
        post { evaluateJavascript(script, null) }
    }

    private inner class Bridge {
        @JavascriptInterface
        fun call(name: String, args: String?): String {
            // The name is split at its last dot: user.getName gives namespace user and method
            // getName. A name with no dot gives namespace "" and uses the whole name as the
            // method.
            val obj = objects[name.substringBeforeLast('.', "")]
            val methodName = name.substringAfterLast('.')
            val json = if (args.isNullOrEmpty()) JSONObject() else JSONObject(args)
            // Missing or JSON null data becomes an empty string, so the method gets a non-null
            // argument.
            val data = json.opt("data").let { if (it == null || it == JSONObject.NULL) "" else it }
            val methods = obj?.javaClass?.methods?.filter { it.name == methodName && it.isAnnotationPresent(JavascriptInterface::class.java) }
            // A method taking (data, CompletionHandler) is chosen over a one-argument method of
            // the same name.
            val async = methods?.firstOrNull { it.parameterTypes.size == 2 && it.parameterTypes[1] == CompletionHandler::class.java }
            val sync = methods?.firstOrNull { it.parameterTypes.size == 1 }
            return try {
                val result = when {
                    async != null -> async.invoke(obj, data, Handler(json.optString("_dscbstub")))
                    sync != null -> sync.invoke(obj, data)
                    else -> return JSONObject().put("code", -1).put("data", "no method $name").toString()
                }
                JSONObject().put("code", 0).put("data", result ?: "").toString()
            } catch (e: InvocationTargetException) {
                // An exception thrown inside the invoked method arrives wrapped and is returned as
                // code -1 with its text.
                JSONObject().put("code", -1).put("data", e.targetException.toString()).toString()
            }
        }
    }

    private inner class Handler(private val cb: String) : CompletionHandler<Any> {
        private fun send(data: Any?, complete: Boolean) {
            if (cb.isEmpty()) return
            val ret = JSONObject().put("data", data ?: "").put("complete", complete)
            // Progress calls leave the page callback in place. The completing call deletes
            // window.cb after calling it, so any later call finds nothing to run.
            evaluateJavascript("window.$cb && window.$cb($ret)" + if (complete) ";delete window.$cb" else "")
        }

        override fun setProgressData(data: Any?) = send(data, false)
        override fun complete(data: Any?) = send(data, true)
        override fun complete() = send(null, true)
    }
}
