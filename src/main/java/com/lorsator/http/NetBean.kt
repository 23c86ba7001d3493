package com.lorsator.http

import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotDouble
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotLong
import com.lorsator.json_ext.gotString
import org.json.JSONArray
import org.json.JSONObject

/**
 * A response read as the envelope that [init] names. When the body has no code, the HTTP status
 * stands for it.
 */
class NetBean(val result: String, httpCode: Int) {
    val json: JSONObject = Json(result)
    val code: Int = json.gotInt(codeKey, httpCode)
    val msg: String = json.gotString(msgKey)
    val success: Boolean = isSuccess(code, json)
    val data: JSONObject = json.gotJson(dataKey)
    val array: JSONArray = json.gotArray(dataKey)
    /** The data as text: a string as it is, an object or array as JSON. */
    val string: String = json.gotString(dataKey)

    fun gotString(key: String, def: String = "") = data.gotString(key, def)
    fun gotInt(key: String, def: Int = 0) = data.gotInt(key, def)
    fun gotLong(key: String, def: Long = 0) = data.gotLong(key, def)
    fun gotDouble(key: String, def: Double = 0.0) = data.gotDouble(key, def)
    fun gotBoolean(key: String, def: Boolean = false) = data.gotBoolean(key, def)
    fun gotJson(key: String) = data.gotJson(key)
    fun gotArray(key: String) = data.gotArray(key)

    companion object {
        private var msgKey = "msg"
        private var codeKey = "code"
        private var dataKey = "data"
        private var isSuccess: (code: Int, json: JSONObject) -> Boolean = { code, _ -> code == 200 }

        fun init(msgKey: String, codeKey: String, dataKey: String, isSuccess: (code: Int, json: JSONObject) -> Boolean) {
            this.msgKey = msgKey
            this.codeKey = codeKey
            this.dataKey = dataKey
            this.isSuccess = isSuccess
        }
    }
}
