package com.lorsator.mvp.util

import kotlin.reflect.KClass

/** What the event bus carries to pages: the page path it is for ("" = every page) and the message. */
data class BusMessage(val path: String, val msg: String)

fun KClass<*>.updatePage() = updatePage(this)
