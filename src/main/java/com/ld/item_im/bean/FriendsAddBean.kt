/*
 * A user entry for adding a friend, with a state code and friendship flag, all defaulted.
 */
package com.ld.item_im.bean

class FriendsAddBean {
    var id:String = ""
    var name:String = ""
    var mobile:String = ""
    var header:String = ""
    var userName:String = ""
    var IMUserName:String = ""
    var orgs:String = ""
    var state:Int = 0
    val isMyFriend:Boolean = false
}
