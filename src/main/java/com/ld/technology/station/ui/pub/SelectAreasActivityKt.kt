/*
 * Starts SelectAreasActivity with a title and starting selection, and passes the returned list to
 * onResult only on RESULT_OK.
 */
@file:JvmName("SelectAreasActivityKt")

package com.ld.technology.station.ui.pub

import android.content.Context
import com.ld.technology.station.bean.AreaBean
import com.lorsator.mvp.ext_app.openIntent

fun Context.selectAreas(
    title: String,
    list: List<AreaBean>,
    onResult: (list: ArrayList<AreaBean>) -> Unit
) {
    // list must really be an ArrayList, because the cast throws for other List types.
    openIntent<SelectAreasActivity>().putExtra("title", title).putExtra("list", list as ArrayList<AreaBean>)
        .onResultOk {
            val locationBeans = it.getSerializable("list") as ArrayList<AreaBean>
            onResult.invoke(locationBeans)
        }.start()
}
