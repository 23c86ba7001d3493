/*
 * Completes the runnable's handler with the selected group member string unchanged.
 */
package com.ld.technology.station.dynamic

class SelectGroupMemberCallback(private val outer: SelectGroupMemberRunnable) : (String) -> Unit {
    override fun invoke(it: String) {
        outer.handler.complete(it)
    }
}
