/*
 * Helpers around org.json: constructors that turn bad text into empty values, readers that return
 * a default instead of throwing, merging and mapping of objects and arrays, and reflection-based
 * conversion between JSON and beans. toBean walks a class's instance fields via beanFields,
 * converts each value with convert (which recurses into toList and toBean for nested arrays and
 * objects), then calls the bean's own init(JSONObject) when it declares one. toJson walks the same
 * fields back out through toJsonValue. The JvmName annotations give Java callers distinct names
 * where a Kotlin overload and an extension would otherwise have the same JVM signature.
 */
@file:JvmName("JsonExt")

package com.lorsator.json_ext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.math.BigDecimal

/** The JSON key of a bean field in toBean/toJson, when it differs from the field's name. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonName(val value: String)

fun Json(): JSONObject = JSONObject()

/** Parses text; blank or broken text gives an empty object. */
fun Json(json: String?): JSONObject =
        if (json.isNullOrBlank()) JSONObject() else try {
            /**
             * JSONObject(String) throws on malformed text and on valid JSON that isn't an object,
             * such as "[1]"; both cases give an empty object here.
             */
            JSONObject(json)
        } catch (e: JSONException) {
            JSONObject()
        }

/**
 * With org.json, put with a null value stores no key, so Json("a", null) is an empty object.
 */
fun Json(key: String, value: Any?): JSONObject = JSONObject().put(key, value)

/**
 * Same rule as Json(String) for arrays: null, blank, malformed or non-array text gives an empty
 * array.
 */
fun JsonArray(json: String? = null): JSONArray =
        if (json.isNullOrBlank()) JSONArray() else try {
            JSONArray(json)
        } catch (e: JSONException) {
            JSONArray()
        }

fun jsOf(vararg items: Any?): JSONArray = JSONArray().apply { items.forEach { put(it) } }

// Readers: a null object, a missing key or a JSON null gives the caller's default; they never throw.

private fun JSONObject?.value(key: String): Any? = this?.opt(key)?.takeIf { it != JSONObject.NULL }

/**
 * A nested object or array comes back as its JSON text, and a number as its digits, e.g. 5 gives
 * "5".
 */
fun JSONObject?.gotString(key: String, def: String = ""): String = value(key)?.toString() ?: def

/**
 * The null check runs first so a JSON null yields def; optInt then turns numeric text into a
 * number, so {"code":"12"} gives 12, while {"code":"x"} gives def.
 */
fun JSONObject?.gotInt(key: String, def: Int = 0): Int = if (value(key) == null) def else this!!.optInt(key, def)

fun JSONObject?.gotLong(key: String, def: Long = 0): Long = if (value(key) == null) def else this!!.optLong(key, def)

/**
 * Text such as "NaN" parses to NaN, which is replaced by def as well.
 */
fun JSONObject?.gotDouble(key: String, def: Double = 0.0): Double =
        if (value(key) == null) def else this!!.optDouble(key, def).takeUnless { it.isNaN() } ?: def

/**
 * optBoolean also accepts the text "true" or "false" in any case; other values give def.
 */
fun JSONObject?.gotBoolean(key: String, def: Boolean = false): Boolean =
        if (value(key) == null) def else this!!.optBoolean(key, def)

/** A number as shown to the user: 12.50 gives "12.5", 3.0 gives "3". */
fun JSONObject.gotDoubleString(key: String): String =
        BigDecimal(gotDouble(key).toString()).stripTrailingZeros().toPlainString()

/**
 * A missing key, or a key holding something other than an object, gives a new empty object that
 * isn't linked to the receiver, so writing to it changes nothing in the source.
 */
fun JSONObject?.gotJson(key: String): JSONObject = this?.optJSONObject(key) ?: JSONObject()

fun JSONObject?.gotArray(key: String): JSONArray = this?.optJSONArray(key) ?: JSONArray()

/**
 * An index outside the array or a JSON null gives "".
 */
fun JSONArray.gotString(index: Int): String = opt(index)?.takeIf { it != JSONObject.NULL }?.toString() ?: ""

fun JSONArray.gotJson(index: Int): JSONObject = optJSONObject(index) ?: JSONObject()

fun JSONObject.isEmpty(): Boolean = length() == 0

fun JSONArray.isEmpty(): Boolean = length() == 0

/** A new object with the keys of both (a null side counts as empty); the right side wins. */
operator fun JSONObject?.plus(other: JSONObject?): JSONObject {
    // Copying through text leaves the receiver unchanged; the values from other are put as the
    // same instances. E.g. {"a":1,"b":2} plus {"b":3} gives {"a":1,"b":3}.
    val out = JSONObject(this?.toString() ?: "{}")
    other?.keys()?.forEach { out.put(it, other.opt(it)) }
    return out
}

/**
 * Neither array is changed; the result holds the receiver's elements followed by other's, in
 * order.
 */
operator fun JSONArray.plus(other: JSONArray): JSONArray {
    val out = JSONArray()
    for (i in 0 until length()) out.put(opt(i))
    for (i in 0 until other.length()) out.put(other.opt(i))
    return out
}

/** The value under key of each object in the array. */
fun JSONArray.map(key: String): JSONArray {
    val out = JSONArray()
    // A slot that isn't an object reads through gotJson as an empty object and so adds null,
    // keeping the output as long as the input, e.g. [{"id":1},"x"] gives [1,null].
    for (i in 0 until length()) out.put(gotJson(i).opt(key))
    return out
}

@JvmName("mapOf")
fun map(array: JSONArray, key: String): JSONArray = array.map(key)

// Beans

fun create(cls: Class<*>): Any = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

@JvmName("createOf")
fun Class<*>.create(): Any = create(this)

inline fun <reified T> create(): T = create(T::class.java) as T

/**
 * Walks from cls up through its superclasses and stops before Object, so a subclass's fields come
 * before those it inherits; static, transient and synthetic fields are skipped, and every kept
 * field is made accessible so private ones can be read and set.
 */
private fun beanFields(cls: Class<*>): List<Field> {
    val fields = ArrayList<Field>()
    var c: Class<*>? = cls
    while (c != null && c != Any::class.java) {
        c.declaredFields.filterTo(fields) {
            !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic
        }
        c = c.superclass
    }
    fields.forEach { it.isAccessible = true }
    return fields
}

private fun Field.jsonKey(): String = getAnnotation(JsonName::class.java)?.value ?: name

/**
 * A wildcard such as ? extends Foo resolves to Foo; type variables and other kinds of Type fall
 * back to Object.
 */
private fun rawClass(type: Type): Class<*> = when (type) {
    is Class<*> -> type
    is ParameterizedType -> rawClass(type.rawType)
    is WildcardType -> rawClass(type.upperBounds[0])
    else -> Any::class.java
}

/** A JSON value converted to cls (and, for lists, to lists of the element type); null when it has no such form. */
private fun convert(value: Any?, cls: Class<*>, type: Type): Any? {
    if (value == null || value == JSONObject.NULL) return null
    return when {
        // Any value becomes its text here, e.g. the number 5 becomes "5" and a nested object its
        // JSON.
        cls == String::class.java -> value.toString()
        // A Number is truncated and numeric text goes through Double, so 12.9 and "12.9" both give
        // 12, while "abc" gives null.
        cls == Int::class.javaPrimitiveType || cls == Int::class.javaObjectType ->
            (value as? Number)?.toInt() ?: value.toString().toDoubleOrNull()?.toInt()
        cls == Long::class.javaPrimitiveType || cls == Long::class.javaObjectType ->
            (value as? Number)?.toLong() ?: value.toString().toDoubleOrNull()?.toLong()
        cls == Double::class.javaPrimitiveType || cls == Double::class.javaObjectType ->
            (value as? Number)?.toDouble() ?: value.toString().toDoubleOrNull()
        cls == Float::class.javaPrimitiveType || cls == Float::class.javaObjectType ->
            (value as? Number)?.toFloat() ?: value.toString().toFloatOrNull()
        // Text other than "true" in any case gives false, so a boolean target never yields null
        // from a non-null value.
        cls == Boolean::class.javaPrimitiveType || cls == Boolean::class.javaObjectType ->
            value as? Boolean ?: value.toString().toBoolean()
        // A target type that already matches, such as a JSONObject or JSONArray field, takes the
        // value as it is.
        cls.isInstance(value) -> value
        List::class.java.isAssignableFrom(cls) && value is JSONArray -> {
            // The element type comes from the field's generic parameter; a raw List gets Object
            // elements, which keeps the JSON values unconverted.
            val item = (type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
            toList(value, rawClass(item))
        }
        // A nested object fills a new instance made through the no-argument constructor; a class
        // without one makes create throw, and the exception propagates.
        value is JSONObject && !cls.isPrimitive && !cls.isInterface -> toBean(value, create(cls))
        else -> null
    }
}

/** Fills the bean's fields from the keys of json (a @JsonName key first); absent keys leave the field as it is. */
@JvmName("toBeanOf")
fun <T> toBean(json: JSONObject, bean: T): T {
    // A field is set only when convert gives non-null, so a JSON null or an unconvertible value
    // also leaves the old value. The init lookup below searches only the bean's own class: a
    // failed lookup is swallowed, but an exception thrown inside init reaches the caller.
    beanFields((bean as Any).javaClass).forEach { f ->
        convert(json.opt(f.jsonKey()), f.type, f.genericType)?.let { f.set(bean, it) }
    }
    // A bean's own init(JSONObject) then fills its derived fields from the whole object.
    runCatching { (bean as Any).javaClass.getDeclaredMethod("init", JSONObject::class.java) }.getOrNull()
        ?.apply { isAccessible = true }?.invoke(bean, json)
    return bean
}

fun <T> JSONObject.toBean(bean: T): T = toBean(this, bean)

inline fun <reified T> JSONObject.toBean(): T = toBean(this, create(T::class.java) as T)

@Suppress("UNCHECKED_CAST")
@JvmName("toListOf")
fun <T> toList(array: JSONArray, cls: Class<T>): ArrayList<T> {
    val list = ArrayList<T>()
    // Elements that convert to null are dropped, so the list can be shorter than the array, e.g.
    // [1,null,"x"] read as Int gives [1].
    for (i in 0 until array.length()) convert(array.opt(i), cls, cls)?.let { list.add(it as T) }
    return list
}

fun <T> JSONArray.toList(cls: Class<T>): ArrayList<T> = toList(this, cls)

inline fun <reified T> JSONArray.toList(): ArrayList<T> = toList(this, T::class.java)

private fun toJsonValue(value: Any?): Any? = when (value) {
    // Values that org.json stores directly pass through; collections and arrays become JSONArray,
    // maps become objects keyed by each key's text, and anything else is converted as a bean,
    // recursively.
    null, is String, is Number, is Boolean, is Char, is JSONObject, is JSONArray -> value
    is Collection<*> -> value.toList().toJsonArray()
    is Array<*> -> value.toList().toJsonArray()
    is Map<*, *> -> JSONObject().apply { value.forEach { (k, v) -> put(k.toString(), toJsonValue(v)) } }
    else -> toJson(value)
}

/** The bean's fields under their JSON keys; the inverse of toBean. */
@JvmName("toJsonOf")
fun toJson(bean: Any): JSONObject {
    // A JSONObject is returned itself, not a copy.
    if (bean is JSONObject) return bean
    val json = JSONObject()
    // A field whose value is null is put as null, which org.json stores as no key, so it is left
    // out of the result.
    beanFields(bean.javaClass).forEach { f -> json.put(f.jsonKey(), toJsonValue(f.get(bean))) }
    return json
}

fun Any.toJson(): JSONObject = toJson(this)

/**
 * A String or number receiver gives its own text, not a quoted JSON value, while a bean, list or
 * map gives JSON text.
 */
fun Any.toJsonString(): String = toJsonValue(this).toString()

@JvmName("toJsonArrayOf")
fun toJsonArray(list: List<*>): JSONArray = JSONArray().apply { list.forEach { put(toJsonValue(it)) } }

fun List<*>.toJsonArray(): JSONArray = toJsonArray(this)

fun List<*>.toJsonArrayString(): String = toJsonArray().toString()
