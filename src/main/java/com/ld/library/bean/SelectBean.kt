/*
 * Plain pair of display text and its value for one selectable option.
 */
package com.ld.library.bean

class SelectBean {
    var text = ""
    var value = ""
}
