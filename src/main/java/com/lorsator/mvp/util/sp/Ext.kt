/*
 * Provides property delegates that read a stored value through SpPublic or SpJsonPublic on every
 * get and write it on every set. Each delegate builds its key the same way, from the owning
 * object's class name, the shared spKey and the property name, so the same property name in two
 * classes gets separate keys. spKey is read at each access rather than captured, so its value at
 * the moment of a get or set decides the key, and it must be set before the properties are used.
 */
package com.lorsator.mvp.util.sp

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared by every delegate in this file; changing it moves each delegated property to a different
 * key on its next access, and values written under the old key are no longer read.
 */
var spKey: String = ""

fun spString(def: String = ""): ReadWriteProperty<Any?, String> {
    return object : ReadWriteProperty<Any?, String> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String {
            // For a property token in class com.a.User with spKey "v1", the key is
            // "com.a.User-v1-token"; if thisRef is null, the template puts "null" in the class
            // part. def is passed on as the fallback for the read.
            return SpPublic.getString("${thisRef?.javaClass?.name}-$spKey-${property.name}", def)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
            SpPublic.putString("${thisRef?.javaClass?.name}-$spKey-${property.name}", value)
        }
    }
}

/**
 * Uses the same key scheme as spString, with only the value type and the SpPublic accessor
 * changed; the Long, Float, Double and Boolean delegates below follow the same pattern.
 */
fun spInt(def: Int = 0): ReadWriteProperty<Any?, Int> {
    return object : ReadWriteProperty<Any?, Int> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Int {
            return SpPublic.getInt("${thisRef?.javaClass?.name}-$spKey-${property.name}", def)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
            SpPublic.putInt("${thisRef?.javaClass?.name}-$spKey-${property.name}", value)
        }
    }
}

fun spLong(def: Long = 0): ReadWriteProperty<Any?, Long> {
    return object : ReadWriteProperty<Any?, Long> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Long {
            return SpPublic.getLong("${thisRef?.javaClass?.name}-$spKey-${property.name}", def)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Long) {
            SpPublic.putLong("${thisRef?.javaClass?.name}-$spKey-${property.name}", value)
        }
    }
}

fun spFloat(def: Float = 0F): ReadWriteProperty<Any?, Float> {
    return object : ReadWriteProperty<Any?, Float> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Float {
            return SpPublic.getFloat("${thisRef?.javaClass?.name}-$spKey-${property.name}", def)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Float) {
            SpPublic.putFloat("${thisRef?.javaClass?.name}-$spKey-${property.name}", value)
        }
    }
}

fun spDouble(def: Double = 0.0): ReadWriteProperty<Any?, Double> {
    return object : ReadWriteProperty<Any?, Double> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Double {
            return SpPublic.getDouble("${thisRef?.javaClass?.name}-$spKey-${property.name}", def)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Double) {
            SpPublic.putDouble("${thisRef?.javaClass?.name}-$spKey-${property.name}", value)
        }
    }
}

fun spBoolean(def: Boolean = false): ReadWriteProperty<Any?, Boolean> {
    return object : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
            return SpPublic.getBoolean("${thisRef?.javaClass?.name}-$spKey-${property.name}", def)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
            SpPublic.putBoolean("${thisRef?.javaClass?.name}-$spKey-${property.name}", value)
        }
    }
}

/**
 * Unlike the scalar delegates, this takes no default, so the result for a key never written is
 * left to SpJsonPublic.getJsonArray.
 */
fun spJsonArray(): ReadWriteProperty<Any?, JSONArray> {
    return object : ReadWriteProperty<Any?, JSONArray> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): JSONArray {
            return SpJsonPublic.getJsonArray("${thisRef?.javaClass?.name}-$spKey-${property.name}")
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: JSONArray) {
            SpJsonPublic.putJsonArray("${thisRef?.javaClass?.name}-$spKey-${property.name}", value)
        }
    }
}

/**
 * Same key scheme and no default; SpJsonPublic.getJson decides what a missing key returns.
 */
fun spJson(): ReadWriteProperty<Any?, JSONObject> {
    return object : ReadWriteProperty<Any?, JSONObject> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): JSONObject {
            return SpJsonPublic.getJson("${thisRef?.javaClass?.name}-$spKey-${property.name}")
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: JSONObject) {
            SpJsonPublic.putJson("${thisRef?.javaClass?.name}-$spKey-${property.name}", value)
        }
    }
}
