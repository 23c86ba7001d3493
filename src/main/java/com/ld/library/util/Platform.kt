/*
 * Keeps one global role code that isDriver and isChain test; either setter given false resets it
 * to 0, whatever role was set before.
 */
package com.ld.library.util

object Platform {

    var TYPE = 0 // 0平民 1司机 2链主

    val isDriver: Boolean get() = TYPE == 1
    fun setDriver(isDriver: Boolean) {
        TYPE = if (isDriver) 1 else 0
    }

    val isChain: Boolean get() = TYPE == 2
    fun setChain(isChain: Boolean) {
        TYPE = if (isChain) 2 else 0
    }
}
