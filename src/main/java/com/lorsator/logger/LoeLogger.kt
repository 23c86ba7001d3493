package com.lorsator.logger

import android.app.Application
import android.content.Context
import android.util.Log

/**
 * App log: every line goes to Logcat and, outside release, into a short in-memory list that
 * [LoggerActivity] shows. It also keeps the list of server environments and the chosen one.
 */
object LoeLogger {
    private const val TAG = "LoeLogger"
    private const val MAX_LINES = 500

    class Environment(val type: String)

    internal var app: Application? = null
    internal var isRelease = false
        private set
    internal val lines = ArrayList<String>()
    internal val environments = ArrayList<Environment>()
    private var onEnvironment: ((Environment) -> Unit)? = null

    fun init(app: Application, isRelease: Boolean) {
        this.app = app
        this.isRelease = isRelease
    }

    fun d(msg: Any?) = d(TAG, msg)

    fun d(tag: String, msg: Any?) {
        Log.d(tag, msg.toString())
        keep("D/$tag: $msg")
    }

    fun e(msg: Any?) = e(TAG, msg)

    fun e(tag: String, msg: Any?) {
        val text = if (msg is Throwable) Log.getStackTraceString(msg) else msg.toString()
        Log.e(tag, text)
        keep("E/$tag: $text")
    }

    fun net(url: String?, params: String?, headers: String?, result: String?) =
        d("net", "$url\nparams: $params\nheaders: $headers\nresult: $result")

    fun addEnvironment(type: String) {
        environments.add(Environment(type))
    }

    /**
     * The listener gets the chosen environment at once (the saved one, else the first added) and
     * again each time another one is chosen in [LoggerActivity].
     */
    fun setOnEnvironmentListener(on: (Environment) -> Unit) {
        onEnvironment = on
        currentEnvironment()?.let(on)
    }

    internal fun currentEnvironment(): Environment? {
        val saved = prefs()?.getString("environment", null)
        return environments.firstOrNull { it.type == saved } ?: environments.firstOrNull()
    }

    internal fun selectEnvironment(environment: Environment) {
        prefs()?.edit()?.putString("environment", environment.type)?.apply()
        d(TAG, "environment: ${environment.type}")
        onEnvironment?.invoke(environment)
    }

    private fun prefs() = app?.getSharedPreferences("loe_logger", Context.MODE_PRIVATE)

    private fun keep(line: String) {
        if (isRelease) return
        synchronized(lines) {
            lines.add(line)
            if (lines.size > MAX_LINES) lines.removeAt(0)
        }
    }
}
