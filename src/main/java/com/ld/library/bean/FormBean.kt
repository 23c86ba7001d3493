/*
 * Holds one form row: a title, its display text and an empty flag.
 */
package com.ld.library.bean

class FormBean(var title: String = "", var text: CharSequence = "", var isEmpty: Boolean = false)
