package com.lorsator.mvp.ext_java

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.TextView
import java.lang.reflect.Modifier
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs on the main thread after ms milliseconds. */
fun delay(ms: Long = 0, run: () -> Unit) {
    mainHandler.postDelayed(run, ms)
}

/** Same as delay(this) { }: `500L.delay { }`. */
@JvmName("delayBy")
fun Long.delay(run: () -> Unit) = delay(this, run)

/** Like delay, but an exception thrown by run is logged instead of ending the app. */
fun delaySafe(ms: Long, run: () -> Unit) = delay(ms) {
    try {
        run()
    } catch (e: Exception) {
        Log.e("AndroidRuntime", "delaySafe: $e")
    }
}

/**
 * Repeats on the main thread: first after delay ms, then every period ms, times runs in all (a negative times never
 * ends). Each run gets how many runs are left after it (-1 when endless); it ends by itself at 0.
 */
abstract class AsyncTimer(private val delay: Long, private val period: Long, private val times: Long = -1) : Runnable {
    private var lastTimes = times
    private val tick = object : Runnable {
        override fun run() {
            if (times >= 0) lastTimes--
            run(lastTimes)
            if (times < 0 || lastTimes > 0) mainHandler.postDelayed(this, period)
        }
    }

    open fun start(): AsyncTimer {
        mainHandler.removeCallbacks(tick)
        lastTimes = times
        mainHandler.postDelayed(tick, delay)
        return this
    }

    open fun stop(): AsyncTimer {
        mainHandler.removeCallbacks(tick)
        return this
    }

    abstract fun run(lastTimes: Long)

    /** One run now, outside the schedule. */
    override fun run() = run(lastTimes)
}

fun timer(delay: Long, period: Long, times: Long = -1, onTime: (lastTimes: Long) -> Unit): AsyncTimer {
    return object : AsyncTimer(delay, period, times) {
        override fun run(lastTimes: Long) = onTime(lastTimes)
    }.start()
}

/** Wraps in an HTML size tag. */
fun String.s(size: Int): String = "<font size='$size'>$this</font>"

/** A String property that reads and writes the text of a TextView. */
fun bindString(view: () -> TextView) = object : ReadWriteProperty<Any?, String> {
    override fun getValue(thisRef: Any?, property: KProperty<*>) = view().text.toString()
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        view().text = value
    }
}

/** A Boolean that, once set true, reads true for the given seconds and then false again. */
fun expBoolean(seconds: Double) = object : ReadWriteProperty<Any?, Boolean> {
    private var until = 0L
    override fun getValue(thisRef: Any?, property: KProperty<*>) = System.currentTimeMillis() < until
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        until = if (value) System.currentTimeMillis() + (seconds * 1000).toLong() else 0L
    }
}

/** Copies every field of other (an object of this class) into this one. */
fun Any.loadFieldsBy(other: Any) {
    var cls: Class<*>? = javaClass
    while (cls != null && cls != Any::class.java) {
        if (cls.isInstance(other)) {
            for (field in cls.declaredFields) {
                if (Modifier.isStatic(field.modifiers)) continue
                field.isAccessible = true
                field.set(this, field.get(other))
            }
        }
        cls = cls.superclass
    }
}
