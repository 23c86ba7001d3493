/*
 * Builds property delegates that read a typed value from an Activity's launch intent, a Fragment's
 * host activity intent or a Fragment's arguments Bundle, and keep it in a per-delegate cache. Each
 * factory returns an object whose getValue fills cacheValue on the first read that finds a source,
 * then returns the cache from then on; setValue replaces the cache and writes the value back to
 * the same source. Numeric and boolean readers fall back to a string under the same key when the
 * typed lookup yields the default, so values sent as text still arrive typed. JSON values travel
 * as strings and are parsed on read. Fragment readers return the default without caching while
 * their source is null, so a read after attachment, or after arguments are set, still picks up the
 * value.
 */
package com.lorsator.mvp.ext_app

import android.app.Activity
import androidx.fragment.app.Fragment
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads a String extra. A missing key gives def, and def is cached like a real value, so later
 * changes to the intent are not seen unless they go through setValue. The intent is taken from the
 * Activity this factory was called on, not from thisRef.
 */
fun Activity.intentStringExtra(key: String, def: String = ""): ReadWriteProperty<Activity, String> =
    object : ReadWriteProperty<Activity, String> {
        // Null means not read yet. Once filled it is never cleared, because setValue only accepts
        // non-null strings.
        private var cacheValue: String? = null
        override fun getValue(thisRef: Activity, property: KProperty<*>): String {
            if (cacheValue == null) {
                cacheValue = intent.getStringExtra(key) ?: def
            }
            return cacheValue!!
        }

        override fun setValue(thisRef: Activity, property: KProperty<*>, value: String) {
            this.cacheValue = value
            // Writing through keeps the intent in step with the cache, so other code that reads
            // the intent sees the new value.
            intent.putExtra(key, value)
        }

    }

/**
 * Reads an Int extra. When the extra is absent or equals def, a string under the same key is
 * tried: "3.9" gives 3, and "abc" gives 0 rather than def.
 */
fun Activity.intentIntExtra(key: String, def: Int = 0): ReadWriteProperty<Activity, Int> =
    object : ReadWriteProperty<Activity, Int> {
        private var cacheValue: Int? = null
        override fun getValue(thisRef: Activity, property: KProperty<*>): Int {
            if (cacheValue == null) {
                cacheValue = intent.getIntExtra(key, def)
                // Fall back to a numeric value passed as a string
                if (cacheValue == def) {
                    // getStringExtra returns null when the key holds a non-string value, so a real
                    // Int that equals def keeps def here.
                    intent.getStringExtra(key)?.run {
                        cacheValue = try {
                            // Parsing through Double accepts decimal and exponent text. toInt
                            // truncates toward zero and clamps out-of-range values, so "1e10"
                            // becomes 2147483647.
                            this.toDouble().toInt()
                        } catch (e: Exception) {
                            0
                        }
                    }
                }
            }
            return cacheValue!!
        }

        override fun setValue(thisRef: Activity, property: KProperty<*>, value: Int) {
            this.cacheValue = value
            intent.putExtra(key, value)
        }

    }

/**
 * Long counterpart of the Int reader, with the same string fallback. "12.7" becomes 12 by
 * truncation through Double, and unparseable text gives 0.
 */
fun Activity.intentLongExtra(key: String, def: Long = 0): ReadWriteProperty<Activity, Long> =
    object : ReadWriteProperty<Activity, Long> {
        private var cacheValue: Long? = null
        override fun getValue(thisRef: Activity, property: KProperty<*>): Long {
            if (cacheValue == null) {
                cacheValue = intent.getLongExtra(key, def)
                if (cacheValue == def) {
                    intent.getStringExtra(key)?.run {
                        cacheValue = try {
                            this.toDouble().toLong()
                        } catch (e: Exception) {
                            0
                        }
                    }
                }
            }
            return cacheValue!!
        }

        override fun setValue(thisRef: Activity, property: KProperty<*>, value: Long) {
            this.cacheValue = value
            intent.putExtra(key, value)
        }
    }

/**
 * Reads a Boolean extra. The string fallback counts "1" and "true" in any letter case as true, and
 * every other string, including "0" and "yes", as false.
 */
fun Activity.intentBooleanExtra(key: String, def: Boolean = false): ReadWriteProperty<Activity, Boolean> =
    object : ReadWriteProperty<Activity, Boolean> {
        private var cacheValue: Boolean? = null
        override fun getValue(thisRef: Activity, property: KProperty<*>): Boolean {
            if (cacheValue == null) {
                cacheValue = intent.getBooleanExtra(key, def)
                // Fall back to "1" or "true" passed as a string
                if (cacheValue == def) {
                    intent.getStringExtra(key)?.run {
                        cacheValue = try {
                            this == "1" || this.toBoolean()
                        } catch (e: Exception) {
                            false
                        }
                    }
                }
            }
            return cacheValue!!
        }

        override fun setValue(thisRef: Activity, property: KProperty<*>, value: Boolean) {
            this.cacheValue = value
            intent.putExtra(key, value)
        }
    }

/**
 * Reads a Double extra. A string that fails to parse yields 0.0 even when def is not zero: with
 * def 1.5 and the text "n/a", the read returns 0.0.
 */
fun Activity.intentDoubleExtra(key: String, def: Double = 0.0): ReadWriteProperty<Activity, Double> =
    object : ReadWriteProperty<Activity, Double> {
        private var cacheValue: Double? = null
        override fun getValue(thisRef: Activity, property: KProperty<*>): Double {
            if (cacheValue == null) {
                cacheValue = intent.getDoubleExtra(key, def)
                if (cacheValue == def) {
                    intent.getStringExtra(key)?.run {
                        cacheValue = try {
                            this.toDouble()
                        } catch (e: Exception) {
                            0.0
                        }
                    }
                }
            }
            return cacheValue!!
        }

        override fun setValue(thisRef: Activity, property: KProperty<*>, value: Double) {
            this.cacheValue = value
            intent.putExtra(key, value)
        }
    }

/**
 * Reads a JSON object stored as a string extra. A missing or unparseable string leaves the cache
 * null, so each read repeats the lookup and parse until one succeeds or setValue stores a value.
 */
fun Activity.intentJsonOrNullExtra(key: String): ReadWriteProperty<Activity, JSONObject?> =
    object : ReadWriteProperty<Activity, JSONObject?> {
        private var cacheValue: JSONObject? = null

        override fun getValue(thisRef: Activity, property: KProperty<*>): JSONObject? {
            if (cacheValue == null) {
                intent.getStringExtra(key)?.run {
                    try {
                        cacheValue = JSONObject(this)
                    } catch (e: Exception) {

                    }
                }
            }
            return cacheValue
        }

        override fun setValue(thisRef: Activity, property: KProperty<*>, value: JSONObject?) {
            this.cacheValue = value
            // A null value is written as the text "null". JSONObject rejects that text, so later
            // reads, which find an empty cache, return null again.
            intent.putExtra(key, value.toString())
        }

    }

/**
 * Non-null JSON object reader. A missing or malformed string yields an empty JSONObject, and that
 * object is cached, so edits to it persist across reads but reach the intent only through
 * setValue.
 */
fun Activity.intentJsonExtra(key: String): ReadWriteProperty<Activity, JSONObject> =
    object : ReadWriteProperty<Activity, JSONObject> {
        private var cacheValue: JSONObject? = null

        override fun getValue(thisRef: Activity, property: KProperty<*>): JSONObject {
            if (cacheValue == null) {
                cacheValue = try {
                    // A null string extra makes the constructor throw, which lands in the same
                    // catch as malformed text.
                    JSONObject(intent.getStringExtra(key))
                } catch (e: Exception) {
                    JSONObject()
                }
            }
            return cacheValue!!
        }

        override fun setValue(thisRef: Activity, property: KProperty<*>, value: JSONObject) {
            this.cacheValue = value
            intent.putExtra(key, value.toString())
        }
    }

/**
 * Array counterpart of the nullable object reader. While the cache is null, each read retries the
 * lookup and parse.
 */
fun Activity.intentJsonArrayOrNullExtra(key: String): ReadWriteProperty<Activity, JSONArray?> =
    object : ReadWriteProperty<Activity, JSONArray?> {
        private var cacheValue: JSONArray? = null

        override fun getValue(thisRef: Activity, property: KProperty<*>): JSONArray? {
            if (cacheValue == null) {
                intent.getStringExtra(key)?.run {
                    try {
                        cacheValue = JSONArray(this)
                    } catch (e: Exception) {

                    }
                }
            }
            return cacheValue
        }

        override fun setValue(thisRef: Activity, property: KProperty<*>, value: JSONArray?) {
            this.cacheValue = value
            // Null is stored as the text "null". JSONArray cannot parse that text, so reads then
            // return null.
            intent.putExtra(key, value.toString())
        }

    }


/**
 * Array counterpart of the non-null object reader: a missing or malformed string caches an empty
 * JSONArray.
 */
fun Activity.intentJsonArrayExtra(key: String): ReadWriteProperty<Activity, JSONArray> =
    object : ReadWriteProperty<Activity, JSONArray> {
        private var cacheValue: JSONArray? = null

        override fun getValue(thisRef: Activity, property: KProperty<*>): JSONArray {
            if (cacheValue == null) {
                cacheValue = try {
                    JSONArray(intent.getStringExtra(key))
                } catch (e: Exception) {
                    JSONArray()
                }
            }
            return cacheValue!!
        }

        override fun setValue(thisRef: Activity, property: KProperty<*>, value: JSONArray) {
            this.cacheValue = value
            intent.putExtra(key, value.toString())
        }
    }

/**
 * Reads a Serializable extra as T and returns null while the extra is absent. The lookup repeats
 * on each read until a value is found or set.
 */
fun <T : Serializable> Activity.intentSerializableExtra(key: String): ReadWriteProperty<Activity, T?> =
    object : ReadWriteProperty<Activity, T?> {

        private var cacheValue: T? = null

        override fun getValue(thisRef: Activity, property: KProperty<*>): T? {
            if (cacheValue == null) {
                intent.getSerializableExtra(key)?.run {
                    try {
                        cacheValue = this as T
                    } catch (e: Exception) {
                    }
                }
            }
            return cacheValue
        }

        override fun setValue(thisRef: Activity, property: KProperty<*>, value: T?) {
            this.cacheValue = value
            // Passing null stores a null extra under the key, so later reads also return null.
            intent.putExtra(key, value)
        }
    }

/**
 * Non-null Serializable reader that requires the extra to be present. When the extra is absent,
 * the cache stays null and the !! in getValue throws on that read.
 */
@Suppress("UNCHECKED_CAST")

fun <T : Serializable> Activity.intentSerializableSafeExtra(key: String): ReadWriteProperty<Activity, T> =
    object : ReadWriteProperty<Activity, T> {
        private var cacheValue: T? = null

        override fun getValue(thisRef: Activity, property: KProperty<*>): T {
            if (cacheValue == null) {
                cacheValue = intent.getSerializableExtra(key) as T
            }
            return cacheValue!!
        }

        override fun setValue(thisRef: Activity, property: KProperty<*>, value: T) {
            this.cacheValue = value
            intent.putExtra(key, value)
        }
    }

/**
 * Fragment version of the Int reader, using the host activity's intent. While activity is null it
 * returns def without caching; the first read while attached caches the result.
 */
fun Fragment.intentIntExtra(key: String, def: Int = 0): ReadWriteProperty<Fragment, Int> =
    object : ReadWriteProperty<Fragment, Int> {
        private var cacheValue: Int? = null
        override fun getValue(thisRef: Fragment, property: KProperty<*>): Int {
            if (activity != null && cacheValue == null) {
                cacheValue = activity!!.intent.getIntExtra(key, def)
                if (cacheValue == def) {
                    activity!!.intent.getStringExtra(key)?.run {
                        cacheValue = try {
                            this.toDouble().toInt()
                        } catch (e: Exception) {
                            0
                        }
                    }
                }
            }
            return cacheValue ?: def
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: Int) {
            this.cacheValue = value
            // While detached, the value lives only in this cache and no intent is written. Later
            // reads still return it, because the cache is no longer null.
            activity?.intent?.putExtra(key, value)
        }

    }

/**
 * String reader for the host activity's intent. A detached read returns def uncached, as in the
 * Int reader.
 */
fun Fragment.intentStringExtra(key: String, def: String = ""): ReadWriteProperty<Fragment, String> =
    object : ReadWriteProperty<Fragment, String> {
        private var cacheValue: String? = null
        override fun getValue(thisRef: Fragment, property: KProperty<*>): String {
            if (activity != null && cacheValue == null) {
                cacheValue = activity!!.intent.getStringExtra(key) ?: def
            }
            return cacheValue ?: def
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: String) {
            this.cacheValue = value
            activity?.intent?.putExtra(key, value)
        }
    }

/**
 * Long reader for the host activity's intent. The string fallback truncates through Double, as in
 * the Activity version, so "5.8" reads as 5.
 */
fun Fragment.intentLongExtra(key: String, def: Long = 0): ReadWriteProperty<Fragment, Long> =
    object : ReadWriteProperty<Fragment, Long> {
        private var cacheValue: Long? = null
        override fun getValue(thisRef: Fragment, property: KProperty<*>): Long {
            if (activity != null && cacheValue == null) {
                cacheValue = activity!!.intent.getLongExtra(key, def)
                if (cacheValue == def) {
                    activity!!.intent.getStringExtra(key)?.run {
                        cacheValue = try {
                            this.toDouble().toLong()
                        } catch (e: Exception) {
                            0
                        }
                    }
                }
            }
            return cacheValue ?: def
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: Long) {
            this.cacheValue = value
            activity?.intent?.putExtra(key, value)
        }
    }

/**
 * Boolean reader for the host activity's intent. The string fallback treats "1" or "true" as true
 * and anything else as false.
 */
fun Fragment.intentBooleanExtra(key: String, def: Boolean = false): ReadWriteProperty<Fragment, Boolean> =
    object : ReadWriteProperty<Fragment, Boolean> {
        private var cacheValue: Boolean? = null
        override fun getValue(thisRef: Fragment, property: KProperty<*>): Boolean {
            if (activity != null && cacheValue == null) {
                cacheValue = activity!!.intent.getBooleanExtra(key, def)
                if (cacheValue == def) {
                    activity!!.intent.getStringExtra(key)?.run {
                        cacheValue = try {
                            this == "1" || this.toBoolean()
                        } catch (e: Exception) {
                            false
                        }
                    }
                }
            }
            return cacheValue ?: def
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: Boolean) {
            this.cacheValue = value
            activity?.intent?.putExtra(key, value)
        }
    }

/**
 * Double reader for the host activity's intent. An unparseable string under the key yields 0.0.
 */
fun Fragment.intentDoubleExtra(key: String, def: Double = 0.0): ReadWriteProperty<Fragment, Double> =
    object : ReadWriteProperty<Fragment, Double> {
        private var cacheValue: Double? = null
        override fun getValue(thisRef: Fragment, property: KProperty<*>): Double {
            if (activity != null && cacheValue == null) {
                cacheValue = activity!!.intent.getDoubleExtra(key, def)
                if (cacheValue == def) {
                    activity!!.intent.getStringExtra(key)?.run {
                        cacheValue = try {
                            this.toDouble()
                        } catch (e: Exception) {
                            0.0
                        }
                    }
                }
            }
            // While detached this returns def without caching.
            return cacheValue ?: def
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: Double) {
            this.cacheValue = value
            activity?.intent?.putExtra(key, value)
        }
    }

/**
 * Reads a JSON object from the host activity's intent. Unlike the Activity version, a failure is
 * not cached, so each such read returns a fresh empty JSONObject, and edits to it are lost unless
 * passed to setValue.
 */
fun Fragment.intentJsonExtra(key: String): ReadWriteProperty<Fragment, JSONObject> =
    object : ReadWriteProperty<Fragment, JSONObject> {
        private var cacheValue: JSONObject? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): JSONObject {
            if (activity != null && cacheValue == null) {
                activity!!.intent.getStringExtra(key)?.run {
                    try {
                        cacheValue = JSONObject(this)
                    } catch (e: Exception) {
                    }
                }
            }
            return cacheValue ?: JSONObject()
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: JSONObject) {
            this.cacheValue = value
            activity?.intent?.putExtra(key, value.toString())
        }
    }

/**
 * Array form of the fragment JSON reader. A missing or malformed string gives a fresh empty
 * JSONArray on every read.
 */
fun Fragment.intentJsonArrayExtra(key: String): ReadWriteProperty<Fragment, JSONArray> =
    object : ReadWriteProperty<Fragment, JSONArray> {
        private var cacheValue: JSONArray? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): JSONArray {
            if (activity != null && cacheValue == null) {
                activity!!.intent.getStringExtra(key)?.run {
                    try {
                        cacheValue = JSONArray(this)
                    } catch (e: Exception) {
                    }
                }
            }
            return cacheValue ?: JSONArray()
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: JSONArray) {
            this.cacheValue = value
            activity?.intent?.putExtra(key, value.toString())
        }
    }

/**
 * Int reader backed by the fragment's arguments Bundle, with the same string parsing as the intent
 * readers. While arguments is null it returns def uncached, so arguments set later are still read.
 */
fun Fragment.argIntExtra(key: String, def: Int = 0): ReadWriteProperty<Fragment, Int> =
    object : ReadWriteProperty<Fragment, Int> {
        private var cacheValue: Int? = null
        override fun getValue(thisRef: Fragment, property: KProperty<*>): Int {
            if (arguments != null && cacheValue == null) {
                cacheValue = arguments!!.getInt(key, def)
                if (cacheValue == def) {
                    arguments!!.getString(key)?.run {
                        cacheValue = try {
                            this.toDouble().toInt()
                        } catch (e: Exception) {
                            0
                        }
                    }
                }
            }
            return cacheValue ?: def
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: Int) {
            this.cacheValue = value
            // With no arguments Bundle, the value is kept only in the cache. putInt stores a typed
            // Int, so a new delegate on the same key reads it without the string fallback.
            arguments?.putInt(key, value)
        }

    }

fun Fragment.argStringExtra(key: String, def: String = ""): ReadWriteProperty<Fragment, String> =
    object : ReadWriteProperty<Fragment, String> {
        private var cacheValue: String? = null
        override fun getValue(thisRef: Fragment, property: KProperty<*>): String {
            if (arguments != null && cacheValue == null) {
                // Bundle.getString with a default returns def for a missing key, a null value or a
                // non-string value, and that result is cached.
                cacheValue = arguments!!.getString(key, def)
            }
            return cacheValue ?: def
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: String) {
            this.cacheValue = value
            arguments?.putString(key, value)
        }
    }

/**
 * Long reader backed by arguments. "7.9" stored as a string reads as 7; unparseable text reads as
 * 0.
 */
fun Fragment.argLongExtra(key: String, def: Long = 0): ReadWriteProperty<Fragment, Long> =
    object : ReadWriteProperty<Fragment, Long> {
        private var cacheValue: Long? = null
        override fun getValue(thisRef: Fragment, property: KProperty<*>): Long {
            if (arguments != null && cacheValue == null) {
                cacheValue = arguments!!.getLong(key, def)
                if (cacheValue == def) {
                    arguments!!.getString(key)?.run {
                        cacheValue = try {
                            this.toDouble().toLong()
                        } catch (e: Exception) {
                            0
                        }
                    }
                }
            }
            return cacheValue ?: def
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: Long) {
            this.cacheValue = value
            arguments?.putLong(key, value)
        }
    }

/**
 * Boolean reader backed by arguments. The string "1", or "true" in any letter case, gives true;
 * any other string gives false.
 */
fun Fragment.argBooleanExtra(key: String, def: Boolean = false): ReadWriteProperty<Fragment, Boolean> =
    object : ReadWriteProperty<Fragment, Boolean> {
        private var cacheValue: Boolean? = null
        override fun getValue(thisRef: Fragment, property: KProperty<*>): Boolean {
            if (arguments != null && cacheValue == null) {
                cacheValue = arguments!!.getBoolean(key, def)
                if (cacheValue == def) {
                    arguments!!.getString(key)?.run {
                        cacheValue = try {
                            this == "1" || this.toBoolean()
                        } catch (e: Exception) {
                            false
                        }
                    }
                }
            }
            return cacheValue ?: def
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: Boolean) {
            this.cacheValue = value
            arguments?.putBoolean(key, value)
        }
    }

/**
 * Double from arguments. It returns def while arguments is null.
 */
fun Fragment.argDoubleExtra(key: String, def: Double = 0.0): ReadWriteProperty<Fragment, Double> =
    object : ReadWriteProperty<Fragment, Double> {
        private var cacheValue: Double? = null
        override fun getValue(thisRef: Fragment, property: KProperty<*>): Double {
            if (arguments != null && cacheValue == null) {
                // A typed Double equal to def falls through to getString, which returns null for a
                // non-string value, so def is kept.
                cacheValue = arguments!!.getDouble(key, def)
                // Unparseable text under the key gives 0.0, not def.
                if (cacheValue == def) {
                    arguments!!.getString(key)?.run {
                        cacheValue = try {
                            this.toDouble()
                        } catch (e: Exception) {
                            0.0
                        }
                    }
                }
            }
            return cacheValue ?: def
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: Double) {
            this.cacheValue = value
            arguments?.putDouble(key, value)
        }
    }

/**
 * Reads a JSON object stored as a string in arguments. Missing, malformed or detached reads each
 * return a new empty JSONObject, because failures are not cached.
 */
fun Fragment.argJsonExtra(key: String): ReadWriteProperty<Fragment, JSONObject> =
    object : ReadWriteProperty<Fragment, JSONObject> {
        private var cacheValue: JSONObject? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): JSONObject {
            if (arguments != null && cacheValue == null) {
                arguments!!.getString(key)?.run {
                    try {
                        cacheValue = JSONObject(this)
                    } catch (e: Exception) {
                    }
                }
            }
            return cacheValue ?: JSONObject()
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: JSONObject) {
            this.cacheValue = value
            // Stored as text so that the Bundle holds a String for this key, matching what
            // getValue parses.
            arguments?.putString(key, value.toString())
        }
    }

/**
 * Array form of argJsonExtra, with the same uncached empty fallback.
 */
fun Fragment.argJsonArrayExtra(key: String): ReadWriteProperty<Fragment, JSONArray> =
    object : ReadWriteProperty<Fragment, JSONArray> {
        private var cacheValue: JSONArray? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): JSONArray {
            if (arguments != null && cacheValue == null) {
                arguments!!.getString(key)?.run {
                    try {
                        cacheValue = JSONArray(this)
                    } catch (e: Exception) {
                    }
                }
            }
            return cacheValue ?: JSONArray()
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: JSONArray) {
            this.cacheValue = value
            // If arguments is null, the array is held only in this delegate's cache.
            arguments?.putString(key, value.toString())
        }
    }
