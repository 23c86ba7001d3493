package com.lorsator.mvp.ext_java

import com.lorsator.ktui.ktC

/** Wraps in a <font color> tag: the ktui helper under the name the pages use. */
fun String.c(color: String): String = ktC(color)
