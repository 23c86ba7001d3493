/*
 * Keeps the app's settings in one SharedPreferences file as typed get/put pairs that read a
 * default when a key is absent. Every put writes in the background through apply. init must run
 * before any get or put, or prefs throws IllegalStateException. SpJsonPublic stores JSON as text
 * through the string methods.
 */
package com.lorsator.mvp.util.sp

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** The app's SharedPreferences store behind the sp delegates; init(context) once at start. */
object SpPublic {
    private var sp: SharedPreferences? = null
    private val prefs: SharedPreferences get() = sp ?: throw IllegalStateException("SpPublic: call SpDelegate.init(context) first")

    fun init(context: Context) {
        // Holding the application context keeps no page alive, and a later init opens the same
        // file again.
        sp = context.applicationContext.getSharedPreferences("SpPublic", Context.MODE_PRIVATE)
    }

    /**
     * The elvis guard keeps the result non-null even if the store hands back null.
     */
    fun getString(key: String, def: String = ""): String = prefs.getString(key, def) ?: def
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    fun getInt(key: String, def: Int = 0): Int = prefs.getInt(key, def)
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun getLong(key: String, def: Long = 0): Long = prefs.getLong(key, def)
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun getFloat(key: String, def: Float = 0F): Float = prefs.getFloat(key, def)
    fun putFloat(key: String, value: Float) = prefs.edit().putFloat(key, value).apply()
    /**
     * A Double is kept as its raw 64-bit pattern in a long, so it reads back exactly. contains is
     * checked first so a missing key gives def rather than the 0.0 of all-zero bits.
     */
    fun getDouble(key: String, def: Double = 0.0): Double = if (prefs.contains(key)) Double.fromBits(prefs.getLong(key, 0)) else def
    fun putDouble(key: String, value: Double) = prefs.edit().putLong(key, value.toRawBits()).apply()
    fun getBoolean(key: String, def: Boolean = false): Boolean = prefs.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}

/** JSON values kept as text in SpPublic; a missing or broken value reads as empty. */
object SpJsonPublic {
    fun getJsonArray(key: String): JSONArray = runCatching { JSONArray(SpPublic.getString(key, "[]")) }.getOrElse { JSONArray() }
    fun putJsonArray(key: String, value: JSONArray) = SpPublic.putString(key, value.toString())
    fun getJson(key: String): JSONObject = runCatching { JSONObject(SpPublic.getString(key, "{}")) }.getOrElse { JSONObject() }
    fun putJson(key: String, value: JSONObject) = SpPublic.putString(key, value.toString())
}
