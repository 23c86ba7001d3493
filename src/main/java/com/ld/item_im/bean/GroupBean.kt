/*
 * A plain group record whose fields, including the image URL, all default to empty strings.
 */
package com.ld.item_im.bean

class GroupBean {
    var faceUrl = ""
    var groupId = ""
    var name = ""
    var type = ""
}
