/*
 * A friend record that is Serializable, so every property must have a serializable type, as these
 * Strings and Int do.
 */
package com.ld.item_im.bean

import java.io.Serializable

class FriendsBean : Serializable {
    var header = ""
    var name = ""
    var title = ""
    var orgId = ""
    var id = ""
    var IMUserName = ""
    var mobile = ""
    var role = ""
    var userCount = 0
}
