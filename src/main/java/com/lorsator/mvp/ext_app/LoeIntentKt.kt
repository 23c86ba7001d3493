/*
 * Entry points that turn a Context, Fragment or View into a LoeIntent, either by class or by URL
 * string. The Fragment and View variants resolve to their activity or context. A null anywhere
 * along the way yields an empty LoeIntent, which has no context and so launches nothing on start.
 */
package com.lorsator.mvp.ext_app

import android.content.Context
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment

import com.lorsator.mvp.util.LoeRouter
import com.lorsator.mvp.util.SUrl

import kotlin.reflect.KClass

/**打开指定页面
 */
fun Context?.openIntent(cls:Class<*>):LoeIntent{
    return this?.let {
        LoeIntent(it,cls)
    }?:run {
        LoeIntent()
    }
}
/**打开指定页面
 */
fun Context?.openIntent(kCls:KClass<*>):LoeIntent{
    return openIntent(kCls.java)
}
/**打开指定页面
 */
fun Context?.openIntent(url:String):LoeIntent{
    return this?.let {
        // Any string starting with http, including https, opens the web page; anything else is
        // treated as a route.
        if (url.startsWith("http")){
            LoeIntent(context = this,webUrl = url)
        }else{
            try {
                val sUrl = SUrl(url)
                // The return inside let leaves openIntent itself, so an intercept result of true
                // yields an empty intent and skips routing, while false or a missing hook
                // continues.
                LoeRouter.onPageIntercept?.invoke(this,sUrl)?.let {
                    if (it) return LoeIntent()
                }
                val intent = openIntent(LoeRouter.getClass(sUrl.path))
                intent.putExtras(sUrl.paramMap)
                // An isClearStack parameter in the route makes the target clear the task.
                if (sUrl.getBoolean("isClearStack")) intent.clearTask()
                intent
            }catch (e:Exception){
                Log.e("runtime","openIntent: $e")
                LoeIntent()
            }
        }
    }?:run {
        LoeIntent()
    }
}

/**打开指定页面(Fragment)
 */
fun Fragment?.openIntent(cls:Class<*>):LoeIntent{
   return this?.activity.openIntent(cls)
}
/**打开指定页面(Fragment)
 */
fun Fragment?.openIntent(kCls:KClass<*>):LoeIntent{
   return this?.activity.openIntent(kCls.java)
}
/**打开指定页面(Fragment)
 */
fun Fragment?.openIntent(url:String):LoeIntent{
   return this?.activity.openIntent(url)
}
/**打开指定页面(View)
 */
fun View?.openIntent(cls:Class<*>):LoeIntent{
   return this?.context.openIntent(cls)
}
/**打开指定页面(View)
 */
fun View?.openIntent(kCls:KClass<*>):LoeIntent{
   return this?.context.openIntent(kCls.java)
}
/**打开指定页面(View)
 */
fun View?.openIntent(url:String):LoeIntent{
   return this?.context.openIntent(url)
}
