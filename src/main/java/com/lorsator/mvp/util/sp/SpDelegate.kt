package com.lorsator.mvp.util.sp

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of the app's stored settings objects (SpCache, SpUpdate): each `var x by string()` is kept in SpPublic under
 * the class name, spKey and the property name, so it survives the process.
 */
abstract class SpDelegate {

    fun init(context: Context) = SpPublic.init(context)

    protected fun string(def: String = "") = spString(def)
    protected fun int(def: Int = 0) = spInt(def)
    protected fun long(def: Long = 0L) = spLong(def)
    protected fun boolean(def: Boolean = false) = spBoolean(def)
    protected fun boolean_(def: Boolean) = spBoolean(def)

    /** A String that reads "" once seconds have passed since it was set. */
    protected fun stringExp(seconds: Int) = object : ReadWriteProperty<Any?, String> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String {
            val key = key(property.name)
            val age = System.currentTimeMillis() - SpPublic.getLong("$key-time")
            return if (age < seconds * 1000L) SpPublic.getString(key) else ""
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
            val key = key(property.name)
            SpPublic.putString(key, value)
            SpPublic.putLong("$key-time", System.currentTimeMillis())
        }
    }

    fun getString(key: String): String = SpPublic.getString(key(key))

    fun putString(key: String, value: String) = SpPublic.putString(key(key), value)

    private fun key(name: String) = "${javaClass.name}-$spKey-$name"
}

fun setSpKey(key: String) {
    spKey = key
}
