package com.lorsator.mvp.util

import com.lorsator.mvp.util.dao.DbTable
import android.content.Context

/** A small key/value store: one SQLite table of the given name. */
open class CacheDb(name: String) : DbTable(name) {

    override fun onInit(context: Context) {
        go("CREATE TABLE $name (k VARCHAR PRIMARY KEY, v VARCHAR)")
    }

    fun get(key: String): String? = query("SELECT v FROM $name WHERE k = ?", key).optJSONObject(0)?.optString("v")

    fun put(key: String, value: String) = go("INSERT OR REPLACE INTO $name (k, v) VALUES (?, ?)", key, value)
}
