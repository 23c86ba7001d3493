/*
 * Posts BusMessage events on the default EventBus, each pairing a target page path with a message
 * string. The Class and KClass overloads turn the class into its path through LoeRouter.getPath,
 * and closePage and updatePage send the CLOSE_PAGE or UPDATE_PAGE constants.
 */
package com.lorsator.mvp.util

import org.greenrobot.eventbus.EventBus
import kotlin.reflect.KClass

const val UPDATE_PAGE = "updatePage"
const val CLOSE_PAGE = "closePage"

fun postBusMsg(path: String, msg: String) {
    EventBus.getDefault().post(BusMessage(path, msg))
}

fun postBusMsg(cls: Class<*>, msg: String) {
    EventBus.getDefault().post(BusMessage(LoeRouter.getPath(cls), msg))
}

fun postBusMsg(kCls: KClass<*>, msg: String) {
    EventBus.getDefault().post(BusMessage(LoeRouter.getPath(kCls.java),msg))
}

/**
 * Sends an empty path, the same value getPath returns for a class that was never registered.
 */
fun postBusMsg(msg: String) {
    EventBus.getDefault().post(BusMessage("", msg))
}

fun closePage(path: String) {
    postBusMsg(path, CLOSE_PAGE)
}

fun closePage(cls: Class<*>) {
    postBusMsg(cls, CLOSE_PAGE)
}

fun closePage(kCls: KClass<*>) {
    postBusMsg(kCls, CLOSE_PAGE)
}

fun updatePage(path: String) {
    postBusMsg(path, UPDATE_PAGE)
}

fun updatePage(cls: Class<*>) {
    postBusMsg(cls, UPDATE_PAGE)
}

fun updatePage(kCls: KClass<*>) {
    postBusMsg(kCls, UPDATE_PAGE)
}
