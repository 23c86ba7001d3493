/*
 * A member of an organization unit, listed in OrgBean.users, with a non-empty default name and
 * avatar and a friendship flag.
 */
package com.ld.item_im.bean

class OrgUserBean {

    var id = ""
    var name = "李四"
    var IMUserName = ""
    var role = ""
    var header =
        "https://img2.baidu.com/it/u=1377184660,504274870&fm=253&app=120&size=w931&n=0&f=JPEG&fmt=auto?sec=1668531600&t=1ba18001abb5b1248c38d3815758ed00"
    var isMyFriend = false
}
