/*
 * Describes one filter group: its title, the params key its selection is written under, its option
 * list, its type and its hint. Two callbacks are stored in internal fields through their setters.
 */
package com.ld.library.view

import org.json.JSONObject

class FilterItem {

    //标题
    var title = ""

    //请求参数对应的key
    var paramKey = ""

    /**
     * 筛选类型 select:单选，其他为多选
     *
     */
    var type = ""

    var dateType = ""

    //数据列表
    var list: List<FilterBean> = ArrayList()

    //默认提示语
    var hint = ""

    internal var onToParams: ((JSONObject) -> Unit)? = null

    fun setOnToParams(onToParams: (JSONObject) -> Unit) {
        this.onToParams = onToParams
    }

    internal var onReset: (() -> Unit)? = null

    fun setOnReset(onReset: () -> Unit) {
        this.onReset = onReset
    }
}
