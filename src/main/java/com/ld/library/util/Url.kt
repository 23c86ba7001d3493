/*
 * Splits a URL-like string into scheme, path, query and a map of decoded parameters, then rebuilds
 * a string from them. setUrl runs from the constructor and resets every part. The getters turn
 * missing or unparsable values into defaults. The edit methods change only paramMap, so
 * getFormatUrl reflects edits but toString does not.
 */
package com.ld.library.util

import java.net.URLDecoder
import java.util.Locale

class Url(s: String) {

    lateinit var string: String
        private set

    var scheme: String = ""
        private set
    var path: String = ""
        private set
    var query: String = ""
        private set

    val paramMap = HashMap<String, String>()

    val schemeAndPath: String
        get() = "$scheme://$path"

    val autoPath: String
        get() {
            // For schemes starting with "http", the scheme and path are lowercased together; any
            // other scheme returns the path alone.
            return if (scheme.startsWith("http")) {
                schemeAndPath.lowercase(Locale.getDefault())
            } else {
                path
            }
        }

    init {
        setUrl(s)
    }

    fun setUrl(url: String) {
        var str = url
        string =
                if (str.contains("://")) {
                    str
                } else {
                    "http://main$str"
                }
        scheme = ""
        val schemes = str.split("://")
        if (schemes.size > 1) {
            scheme = schemes[0]
            str = schemes[1]
        }
        val paths = str.split("?")
        path = paths[0]
        query = ""
        if (paths.size > 1) {
            query = paths[1]
        }
        paramMap.clear()
        if (query.isNotEmpty()) {
            query.split("&").forEach { q ->
                val p = q.split("=")
                // Only the text between the first and second "=" becomes the value. A key with no
                // "=" maps to an empty string, and a repeated key keeps its last value.
                if (p.size > 1) {
                    paramMap[p[0]] = URLDecoder.decode(p[1], "UTF-8")
                } else {
                    paramMap[p[0]] = ""
                }
            }
        }
    }

    fun getParam(key: String): String {
        return paramMap[key] ?: ""
    }

    fun getParamInt(key: String): Int {
        return try {
            // Parsing through Double accepts decimals, so "3.7" gives 3; a missing key or a bad
            // number gives 0.
            paramMap[key]?.toDouble()?.toInt() ?: 0
        } catch (e: Exception) {
            0
        }
    }

    fun getParamLong(key: String): Long {
        return try {
            paramMap[key]?.toDouble()?.toLong() ?: 0
        } catch (e: Exception) {
            0
        }
    }

    fun getParamDouble(key: String): Double {
        return try {
            paramMap[key]?.toDouble() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    fun getParamBoolean(key: String): Boolean {
        return try {
            // This is true for "1" or for "true" in any case; anything else, including a missing
            // key, gives false.
            paramMap[key] == "1" || paramMap[key].toBoolean()
        } catch (e: Exception) {
            false
        }
    }

    override fun toString(): String {
        return string
    }

    /**
     * 添加参数 或替换参数
     */
    fun putParam(key: String, value: Any) {
        paramMap[key] = value.toString()
    }

    /**
     * 移除参数
     */
    fun removeParam(key: String) {
        paramMap.remove(key)
    }

    /**
     * 清空参数
     */
    fun clearParam() {
        paramMap.clear()
    }

    /**
     * 格式化Url
     */
    fun getFormatUrl(): String {
        if (paramMap.isEmpty()) {
            return schemeAndPath
        }

        var s = schemeAndPath
        s += "?"
        val list:MutableList<String> = ArrayList(paramMap.size)
        // HashMap iteration decides the order of the parameters, and the stored values are joined
        // without encoding.
        for (map in paramMap) {
            list.add("${map.key}=${map.value}")
        }
        s += list.joinToString("&")
        return s
    }

}
