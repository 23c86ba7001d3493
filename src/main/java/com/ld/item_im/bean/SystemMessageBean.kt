/*
 * A system notice record in which the JSON key link_value_android fills url.
 */
package com.ld.item_im.bean

import com.lorsator.json_ext.JsonName

class SystemMessageBean {
    var id = ""
    var title = ""
    var contents = ""
    var time = ""
    @JsonName("link_value_android")
    var url = ""
    var icon = ""
    var checkStatus = true
    var checkedStatus = 0
}
