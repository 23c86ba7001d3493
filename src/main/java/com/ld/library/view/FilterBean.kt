/*
 * Holds one filter option's code, its display name (defaulting to the code) and its selection
 * flag.
 */
package com.ld.library.view

class FilterBean(var code: String, var name: String = code) {

    var isSelect = false

}
