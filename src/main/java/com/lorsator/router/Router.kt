package com.lorsator.router

/**
 * Route key of a page, read by [RouterProcessor]. An empty value derives the key from the class
 * name ("LoginActivity" gives "login").
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Router(val value: String = "")
