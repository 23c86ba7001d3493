/*
 * Describes an area by its id and the ids of its city and province, so it counts as a city or a
 * province when its own id matches that id.
 */
package com.ld.technology.station.bean

import com.lorsator.json_ext.create
import com.lorsator.json_ext.toBean
import com.lorsator.json_ext.toJson

import java.io.Serializable

class AreaBean : Serializable {

    var id: String = ""
    var name: String = ""
    var nickName: String = ""

    var parent: String = ""

    var cityId: String = ""
    var provinceId: String = ""


    fun isCity(): Boolean {
        return id == cityId
    }

    fun isProvince(): Boolean {
        return id == provinceId
    }

    /**
     * Serializes this object to JSON and reads it back into the instance made by create(), so the
     * copy shares no reference with this one.
     */
    fun copy(): AreaBean {
        val json = toJson(this)
        return toBean(json, AreaBean::class.java.create() as AreaBean)
    }
}
