/*
 * Builds an address from a location result by copying its coordinates, description and code. It
 * then resolves the code through DbArea into district, city and province by following parent
 * links.
 */
package com.tencent.qcloud.tuicore.ui

import com.lorsator.json_ext.gotString
import com.lorsator.mvp.util.ResultUtil
import com.tencent.qcloud.tuicore.dao.DbArea

class MapAddressBean(resultBean: ResultUtil.ResultBean) {
    var desc = ""
    var province = ""
    var city = ""
    var area = ""
    var code = ""

    var provinceId = ""
    var cityId = ""
    var areaId = ""
    var latitude = 0.0
    var longitude = 0.0

    /**
     * This is true when any of the three ids is empty, even if the names or coordinates are set.
     */
    fun isEmpty(): Boolean {
        return provinceId.isEmpty() || cityId.isEmpty() || areaId.isEmpty()
    }

    init {
        latitude = resultBean.getDouble("latitude")
        longitude = resultBean.getDouble("longitude")
        desc = resultBean.getString("desc")
        code = resultBean.getString("code")
        var item =  DbArea.getItemByCode(code)
        areaId = item.gotString("id")
        area = item.gotString("name")
        // Each level's "parent" value is the id of the level above, so two lookups go from
        // district to city to province.
        item = DbArea.getItemById(item.gotString("parent"))
        cityId = item.gotString("id")
        city = item.gotString("name")
        item = DbArea.getItemById(item.gotString("parent"))
        provinceId = item.gotString("id")
        province = item.gotString("name")
    }
}
