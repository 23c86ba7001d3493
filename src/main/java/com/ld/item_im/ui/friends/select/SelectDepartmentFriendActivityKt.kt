/*
 * Opens the department picker with an optional starting id and title. When the picker returns OK,
 * the chosen person's Bean, read from the "bean" extra, is handed to onResult.
 */
@file:JvmName("SelectDepartmentFriendActivityKt")

package com.ld.item_im.ui.friends.select

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent

fun Context.selectDepartmentFriend(
    id: String = "",
    title: String = "",
    onResult: (SelectDepartmentFriendActivity.Bean) -> Unit
) {
    openIntent(SelectDepartmentFriendActivity::class)
        .putExtra("id", id)
        .putExtra("title", title)
        .onResultOk {
            onResult(it.getSerializable("bean") as SelectDepartmentFriendActivity.Bean)
        }.start()
}
