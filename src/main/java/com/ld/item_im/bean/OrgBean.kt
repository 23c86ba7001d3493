/*
 * An organization tree node, mapped from the JSON keys orgTitle, orgLogo, lUser and children, that
 * holds its direct users and child units.
 */
package com.ld.item_im.bean

import com.lorsator.json_ext.JsonName

class OrgBean {

    @JsonName("orgTitle")
    var name = "司机"
    @JsonName("orgLogo")
    var icon = ""
    @JsonName("lUser")
    var users: List<OrgUserBean> = listOf()
    @JsonName("children")
    var childs: List<OrgBean> = listOf()

    var isOpen = false
    var userCount = 0

    /**
     * Recursively adds the users of every descendant: 2 users plus one child with 3 users gives 5.
     */
    fun getCount(): Int {
        var count = users.size
        childs.forEach {
            count += it.getCount()
        }
        return count
    }
}
