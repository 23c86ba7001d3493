package com.lorsator.mvp.util

import java.io.Serializable
import java.net.URLDecoder
import org.json.JSONObject

class SUrl(url: String) : Serializable {

    val scheme: String //匹配协议
    val path: String //匹配URl路径
    val paramMap = HashMap<String, String>() //匹配参数
    var query = "" //查询字符串（原）
        private set

    init {
        // Only the first two pieces are used, so any text after a second "?" is dropped.
        val uri = url.split("?")
        // 分割协议与路径
        val scheme = URLDecoder.decode(uri[0], "UTF-8").split("://")
        // The whole first piece is decoded before splitting on "://", so a string without "://"
        // becomes an empty scheme plus the full path.
        if (scheme.size > 1) {
            this.scheme = scheme[0]
            this.path = scheme[1]
        } else {
            this.scheme = ""
            this.path = scheme[0]
        }
        // 解析参数
        if (uri.size > 1) {
            this.query = uri[1]
            for (param in query.split("&")) {
                val kv = param.split("=")
                // For "a=b=c" only "b" is kept as the value. A repeated key keeps its last value.
                if (kv.size > 1) paramMap[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv[1], "UTF-8")
                else paramMap[URLDecoder.decode(kv[0], "UTF-8")] = ""
            }
        }
    }

    operator fun get(key: String): String {
        return paramMap[key] ?: ""
    }

    fun getInt(key: String): Int {
        return try {
            // Going through Double lets "3.7" become 3. Non-numeric text throws and is caught, so
            // it returns 0.
            paramMap[key]?.toDouble()?.toInt()?: 0
        } catch (e: Exception) {
            0
        }
    }

    fun getBoolean(key: String): Boolean {
        return try {
            val value = paramMap[key]
            // True only for "1" or "true" in any letter case. Any other value, or a missing key,
            // gives false.
            value== "1" || value?.toBoolean() ?: false
        } catch (e: Exception) {
            false
        }
    }

    fun getDouble(key: String): Double {
        return try {
            paramMap[key]?.toDouble() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    fun getLong(key: String): Long {
        return try {
            paramMap[key]?.toDouble()?.toLong() ?: 0L
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Every value is put as a string, so "3" stays the JSON string "3".
     */
    fun paramJson(): JSONObject {
        val json = JSONObject()
        for (item in paramMap.entries) {
            json.put(item.key, item.value)
        }
        return json
    }

    fun paramString(): String {
        return paramJson().toString()
    }

}
