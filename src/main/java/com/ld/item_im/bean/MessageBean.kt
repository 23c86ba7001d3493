/*
 * A message list entry that, unlike the other beans, starts with non-empty defaults, such as an
 * unread count of 3.
 */
package com.ld.item_im.bean

class MessageBean {
    var name = "李四"
    var head =
        "https://img2.baidu.com/it/u=1377184660,504274870&fm=253&app=120&size=w931&n=0&f=JPEG&fmt=auto?sec=1668531600&t=1ba18001abb5b1248c38d3815758ed00"
    var time = "12:55"
    var newCount = 3
    var phone = "13800000000"
}
