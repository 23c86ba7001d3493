/*
 * Keeps a two-way registry between route path strings and classes, plus optional hooks for
 * intercepting pages and opening web content. addRouter merges static classMap and pathMap fields,
 * read by reflection from a given class, and bind adds one pair to both maps. Path lookups cast or
 * assert the stored class, while getPath returns an empty string for an unregistered class.
 */
package com.lorsator.mvp.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

object LoeRouter {

    /**
     * addRouter and bind fill both maps together. A repeated key is overwritten by the latest
     * entry, and clear empties both.
     */
    val classMap = HashMap<String, Class<*>>()
    val pathMap = HashMap<Class<*>, String>()
    /**
     * Set only through the setters below. Being internal, they can be read only inside this
     * module.
     */
    internal var onPageIntercept : ((Context, SUrl) -> Boolean)? = null
    internal var onWebOpen : ((Context, String, Long) -> Intent)? = null

    fun addRouter(buildRouter: KClass<*>){
        addRouter(buildRouter.java)
    }

    fun addRouter(buildRouter: Class<*>){
        try {
            // The given class must declare static fields named classMap and pathMap of these map
            // types, and get(null) reads them as statics. On any failure the error and a setup
            // hint are logged instead of thrown, so entries merged before the failure stay in
            // place.
            val classMap = buildRouter.getDeclaredField("classMap")
            this.classMap.putAll(classMap.get(null) as HashMap<String, Class<*>>)
            val pathMap = buildRouter.getDeclaredField("pathMap")
            this.pathMap.putAll(pathMap.get(null) as HashMap<Class<*>, String>)
        }catch (e: Exception){
            Log.e("runtime","LoeRouter赋值出错，请在主模块build.gradle添加：\ndependencies {\n" +
                    "    kapt 'com.gitee.LoeZhang:router:latest.release'\n" +
                    "}")
            e.printStackTrace()
        }
    }

    fun clear(){
        classMap.clear()
        pathMap.clear()
    }

    fun bind(cls: Class<*>, path: String) {
        classMap[path] = cls
        pathMap[cls] = path
    }

    fun getActivity(path: String): Class<Activity> {
        // A path that is not registered gives null here, so callers must pass a known path.
        // getClass fails with !! instead.
        return classMap[path] as Class<Activity>
    }

    fun getFragment(path: String): Class<Fragment> {
        return classMap[path] as Class<Fragment>
    }

    fun getClass(path: String): Class<*> {
        return classMap[path]!!
    }

    fun getPath(cls: Class<*>): String {
        return pathMap[cls] ?: ""
    }

    fun setOnPageIntercept(on: (Context, SUrl) -> Boolean){
        onPageIntercept = on
    }

    fun setOnWebOpen(on: (Context, String, Long) -> Intent){
        onWebOpen = on
    }
}
