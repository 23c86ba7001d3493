package com.lorsator.picker.util

import org.json.JSONObject

/**
 * One choice of a picker: [code] is the value sent, [name] the text shown, [data] the item it
 * came from.
 */
class PickerBean(var code: String, var name: String) {
    constructor(name: String) : this(name, name)

    var data = JSONObject()
    var isSelect = false

    companion object {
        const val NAME_KEY = "text"
        const val CODE_KEY = "value"
    }
}
