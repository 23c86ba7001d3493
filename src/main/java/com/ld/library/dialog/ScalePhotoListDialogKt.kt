/*
 * Opens the photo list dialog from a Context over a list of URLs, starting at the given index.
 */
package com.ld.library.dialog

import android.content.Context

fun Context.scalePhotoList(index: Int = 0, list: List<String>) {
    ScalePhotoListDialog().index(index).addUrls(list).show(this)
}
