/*
 * Opens a picker screen by route name and passes the picked item back through a callback.
 * Single-pick helpers read a "bean" from the OK result. List helpers also send "check"=true and
 * read "list" instead. When the key is absent, the callback is not called.
 */
package com.tencent.qcloud.tuicore

import android.content.Context
import com.ld.library.bean.CarBean
import com.ld.library.bean.SelectFriendBean
import com.lorsator.mvp.ext_app.openIntent

fun Context?.selectLink(onResult: (SelectFriendBean) -> Unit) {
    openIntent("selectLink")
        .onResultOk {
            // If a value of another type is stored under "bean", the cast throws instead of
            // skipping the callback.
            it.getSerializable("bean")?.let { bean ->
                onResult(bean as SelectFriendBean)
            }
        }.start()
}

fun Context?.selectLinkList(onResult: (ArrayList<SelectFriendBean>) -> Unit) {
    openIntent("selectLink")
        .putExtra("check", true)
        .onResultOk {
            // Because of type erasure, the cast checks only for ArrayList, so a wrong element type
            // fails later, where an item is read.
            it.getSerializable("list")?.let { list ->
                @Suppress("UNCHECKED_CAST")
                onResult(list as ArrayList<SelectFriendBean>)
            }
        }.start()
}

fun Context?.selectFriend(onResult: (SelectFriendBean) -> Unit) {
    openIntent("selectFriend")
        .onResultOk {
            it.getSerializable("bean")?.let { bean ->
                onResult(bean as SelectFriendBean)
            }
        }.start()
}

fun Context?.selectFriendList(onResult: (ArrayList<SelectFriendBean>) -> Unit) {
    openIntent("selectFriend")
        .putExtra("check", true)
        .onResultOk {
            it.getSerializable("list")?.let { list ->
                @Suppress("UNCHECKED_CAST")
                onResult(list as ArrayList<SelectFriendBean>)
            }
        }.start()
}

/**
 * Groups come back as SelectFriendBean too, under the same "bean" key.
 */
fun Context?.selectGroup(onResult: (SelectFriendBean) -> Unit) {
    openIntent("selectGroup")
        .onResultOk {
            it.getSerializable("bean")?.let { bean ->
                onResult(bean as SelectFriendBean)
            }
        }.start()
}

fun Context?.selectCar(onResult: (CarBean) -> Unit) {
    openIntent("selectCar")
        .onResultOk {
            it.getSerializable("bean")?.let { bean ->
                onResult(bean as CarBean)
            }
        }.start()
}

/**
 * Same as selectCar except for the route, so only the screen that opens differs.
 */
fun Context?.selectAllCar(onResult: (CarBean) -> Unit) {
    openIntent("selectAllCar")
        .onResultOk {
            it.getSerializable("bean")?.let { bean ->
                onResult(bean as CarBean)
            }
        }.start()
}
