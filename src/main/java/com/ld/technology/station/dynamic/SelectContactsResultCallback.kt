/*
 * Reads the selected friend list from the result and completes the handler with that list as a
 * JSON array string.
 */
package com.ld.technology.station.dynamic

import com.ld.library.bean.SelectFriendBean
import com.lorsator.json_ext.toJsonArrayString
import com.lorsator.mvp.util.ResultUtil

class SelectContactsResultCallback(private val outer: SelectContactsRunnable) : (ResultUtil.ResultBean) ->
Unit {
    override fun invoke(it: ResultUtil.ResultBean) {
        val list = it.getSerializable("list")
        // If the result holds no list, the handler is never completed.
        if (list != null) {
            // The stored value must be an ArrayList of SelectFriendBean, or this cast throws.
            outer.handler.complete((list as ArrayList<SelectFriendBean>).toJsonArrayString())
        }
    }
}
