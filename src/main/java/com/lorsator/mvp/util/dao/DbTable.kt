package com.lorsator.mvp.util.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject

/**
 * One SQLite table in its own database file. init opens it and, the first time, lets onInit create the table;
 * queries give their rows as a JSONArray of objects keyed by column. SQL values go in as ? parameters.
 */
abstract class DbTable(val name: String) {
    private var db: SQLiteDatabase? = null
    private val database: SQLiteDatabase get() = db ?: throw IllegalStateException("DbTable $name: call init(context) first")

    fun init(context: Context) {
        if (db?.isOpen == true) return
        db = context.openOrCreateDatabase("db_$name.db", Context.MODE_PRIVATE, null)
        val exists = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(name)).use { it.moveToFirst() }
        if (!exists) onInit(context)
    }

    /** Creates the table (with go("CREATE TABLE ...")). */
    abstract fun onInit(context: Context)

    fun go(sql: String, vararg args: Any?) {
        database.execSQL(sql, args)
    }

    /** Runs block in one transaction: all of it is kept, or none when it throws. */
    fun goTransaction(block: () -> Unit) {
        database.beginTransaction()
        try {
            block()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun insert(values: ContentValues) {
        database.insertOrThrow(name, null, values)
    }

    fun query(sql: String, vararg args: String): JSONArray {
        val rows = JSONArray()
        database.rawQuery(sql, args).use { cursor ->
            while (cursor.moveToNext()) {
                val row = JSONObject()
                for (i in 0 until cursor.columnCount) {
                    row.put(cursor.getColumnName(i), when (cursor.getType(i)) {
                        Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(i)
                        Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(i)
                        Cursor.FIELD_TYPE_NULL -> JSONObject.NULL
                        else -> cursor.getString(i)
                    })
                }
                rows.put(row)
            }
        }
        return rows
    }

    fun clear() {
        database.delete(name, null, null)
    }
}
