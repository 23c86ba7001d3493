/*
 * Pairs a media URL with an index; the default -1 makes MyPlayer.play assign the bean's list
 * position.
 */
package com.ld.library.util

class PlayBean(var url: String, var index: Int = -1)
