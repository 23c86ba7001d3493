/*
 * Groups friends by role, with the JSON keys role, roleLogo and lMyFriends mapped onto renamed
 * properties.
 */
package com.ld.item_im.bean

import com.lorsator.json_ext.JsonName

class FriendsGroupBean {
    @JsonName("role")
    var name = ""
    @JsonName("roleLogo")
    var icon = ""

    var isOpen = false

    @JsonName("lMyFriends")
    var childs: List<FriendsBean> = listOf()

}
