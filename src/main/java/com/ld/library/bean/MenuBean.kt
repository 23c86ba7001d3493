/*
 * Serializable menu entry read from JSON; androidUrl is filled from link_value_android.
 */
package com.ld.library.bean

import com.lorsator.json_ext.JsonName
import java.io.Serializable

class MenuBean : Serializable {
    var title = ""

    var icon = ""
    var checkedIcon = ""
    var url = ""
    var id = ""
    var isPoint = false

    var pageType = 0
    /**
     * When the stored value is blank (empty or whitespace only), the getter returns url instead,
     * and the stored value stays unchanged.
     */
    @JsonName("link_value_android")
    var androidUrl = ""
        get() = if (field.isBlank()) {
            url
        } else field

    var path = ""

    constructor()

    constructor(title: String, icon: String) {
        this.title = title
        this.icon = icon
    }

}
