/*
 * Holds a menu entry's text, code and icon, and code defaults to the text.
 */
package com.ld.library.dialog

class TitleMenuBean(var text: String, var code: String = text, var icon: String = "") {
    constructor() : this("", "", "")
}
