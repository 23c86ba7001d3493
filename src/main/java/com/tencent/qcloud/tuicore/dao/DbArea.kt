/*
 * Keeps a local table of areas in up to three levels, filled from a server download and read back
 * by parent, id or code. loadData skips work when the stored version matches; otherwise it fetches
 * the area tree on a background thread, clears the table and inserts each node with its parent's
 * id inside goTransaction, then records the version in SpCache. The readers quote values through
 * sqlValue and return rows as JSON. Top-level rows carry an empty parent, which getList's default
 * argument selects.
 */
package com.tencent.qcloud.tuicore.dao

import android.content.ContentValues
import android.content.Context
import android.util.Log
import com.ld.library.util.BASE_URL
import com.lorsator.http.Link
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotString
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.util.dao.DbTable
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

object DbArea : DbTable("area2") {
    override fun onInit(context: Context) {
        this.go(
            """
                CREATE TABLE ${name} ( 
                    id     CHAR( 16 )  PRIMARY KEY,
                    code   CHAR( 6 ),
                    name   VARCHAR,
                    parent CHAR( 16 )
                );
            """.trimIndent()
        )
    }

    /**
     * 建立城区数据库的方法
     */
    fun loadData(dbVersion: String) {
        // A stored version equal to the requested one, for example "3" and "3", means the table is
        // already current, so nothing is downloaded.
        if (dbVersion==SpCache.dbAreaVersion){
            return
        }
        // The download and inserts run off the caller's thread, so loadData returns before the
        // table is rebuilt and readers may briefly see old or partial data.
        thread {
            try {
                val bean = Link("${BASE_URL}/AppCommon/Area").syncGet()
                if (bean.success) {

                    try {
                        // A failed clear is only logged and the inserts still proceed.
                        this.clear()
                    } catch (e: Exception) {
                        Log.e("AndroidRuntime","${e}")
                    }
                    goTransaction {
                        val array = bean.array
                        if (array != null) {
                            for (i in 0 until array.length()) {
                                // A non-object element throws here, and the outer catch abandons
                                // the load before the version is saved.
                                val item = array.get(i) as JSONObject
                                val id = item.gotString("id")
                                val code = item.gotString("code")
                                val title = item.gotString("title")
                                // Top-level rows get an empty parent, matching getList's default.
                                insert(id, code, title, "")

                                val children = item.gotArray("children")
                                if (children != null) {
                                    for (j in 0 until children.length()) {
                                        val item2 = children.get(j) as JSONObject
                                        val id2 = item2.gotString("id")
                                        val code2 = item2.gotString("code")
                                        val title2 = item2.gotString("title")
                                        // Each child points at its enclosing item, so a child of
                                        // item "11" is stored with parent "11".
                                        insert(id2, code2, title2, id)


                                        val children2 = item2.gotArray("children")
                                        if (children2 != null) {
                                            for (k in 0 until children2.length()) {
                                                val item3 = children2.get(k) as JSONObject
                                                val id3 = item3.gotString("id")
                                                val code3 = item3.gotString("code")
                                                val title3 = item3.gotString("title")
                                                insert(id3, code3, title3, id2)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // This is reached only when the request succeeded and every insert finished
                    // without throwing, so a failed load is retried on the next call with the same
                    // version.
                    SpCache.dbAreaVersion=dbVersion
                    LoeLogger.d("DbArea加载完成！ 版本：$dbVersion")
                }
            } catch (e: Exception) {
                LoeLogger.e(e)
            }

        }
    }

    /**
     * 向数据库中插入单条数据
     */
    fun insert(id: String, code: String, name: String, parentId: String) {
        val contentValues = ContentValues()
        contentValues.put("id", id)
        contentValues.put("code", code)
        contentValues.put("name", name)
        contentValues.put("parent", parentId)
        insert(contentValues)
    }

    /**
     * 获取 最高一级的 值
     */
    fun getList(parent: String = ""): JSONArray {
        // Passing an id lists that area's direct children, while the default lists the top level.
        return this.query("select * from $name where parent='${sqlValue(parent)}'")
    }

    fun getName(id: String): String {
        // Any exception from the query or the row lookup, such as an unknown id, yields an empty
        // string.
        return try {
            this.query("select name from $name where id='${sqlValue(id)}'").gotJson(0).gotString("name")
        } catch (e: Exception) {
            ""
        }
    }

    fun getItemByCode(code: String): JSONObject {
        // Unlike getName, nothing is caught here, so failures reach the caller.
        return this.query("select * from $name where code='${sqlValue(code)}'").gotJson(0)
    }

    fun getItemById(id: String): JSONObject {
        return this.query("select * from $name where id='${sqlValue(id)}'").gotJson(0)
    }

    /** Escapes single quotes so the value stays inside an SQL string literal. */
    private fun sqlValue(value: String): String = value.replace("'", "''")

}
