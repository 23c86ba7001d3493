package com.tencent.qcloud.tuicore.dao

import android.content.Context
import android.content.SharedPreferences
import com.lorsator.mvp.util.LoeRouter
import com.lorsator.mvp.util.postBusMsg
import kotlin.reflect.KClass

/**
 * Stored red-dot flags, one per page path (MenuBean.path), read by MainTabView. Each change posts
 * "UPDATE_POINT", on which MainActivity redraws the tab dots.
 */
object SpPoint {
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.getSharedPreferences("SpPoint", Context.MODE_PRIVATE)
    }

    /** 新的好友数量 */
    var newFriendCount: Int
        get() = sp.getInt("newFriendCount", 0)
        set(value) = sp.edit().putInt("newFriendCount", value).apply()

    fun setPoint(path: String, show: Boolean) {
        if (isPoint(path) == show) return
        sp.edit().putBoolean("point_$path", show).apply()
        postBusMsg("UPDATE_POINT")
    }

    fun setPoint(cls: KClass<*>, show: Boolean) = setPoint(LoeRouter.getPath(cls.java), show)

    fun isPoint(path: String): Boolean = sp.getBoolean("point_$path", false)

    fun clear() {
        sp.edit().clear().apply()
        postBusMsg("UPDATE_POINT")
    }
}
