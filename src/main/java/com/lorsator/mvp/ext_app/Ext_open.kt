package com.lorsator.mvp.ext_app

import android.app.Activity
import android.content.Context
import android.view.View
import kotlin.reflect.KClass

/** The shapes of openIntent that name the page as a type parameter or take the context as first argument. */
@JvmName("openIntentOf")
inline fun <reified T : Activity> Context?.openIntent(): LoeIntent = openIntent(T::class.java)

inline fun <reified T> openIntent(context: Context?): LoeIntent = context.openIntent(T::class.java)

inline fun <reified T> openIntent(view: View?): LoeIntent = view.openIntent(T::class.java)

fun openIntent(context: Context?, kCls: KClass<*>): LoeIntent = context.openIntent(kCls)

fun openIntent(view: View?, kCls: KClass<*>): LoeIntent = view.openIntent(kCls)

fun openIntent(context: Context?, url: String): LoeIntent = context.openIntent(url)

fun openIntent(view: View?, url: String): LoeIntent = view.openIntent(url)

/** Each entry as a String extra (the query parameters of a route). */
fun LoeIntent.putExtras(map: Map<String, String>): LoeIntent {
    map.forEach { (k, v) -> putExtra(k, v) }
    return this
}
