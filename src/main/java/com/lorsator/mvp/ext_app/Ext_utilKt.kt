/*
 * Image and test-data helpers. One property crops a Bitmap to a circle. The list factories fill
 * lists with reflectively created objects. The BaseView extensions hand such data, or a plain
 * callback, to the 500 ms delay helper, and the last one is wrapped in showLoading and
 * cancelLoading.
 */
package com.lorsator.mvp.ext_app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_java.delay

/**bitmap裁剪为圆形
 */
val Bitmap.circle: Bitmap
    get() {
        // The side is the shorter edge, so a 200x300 bitmap becomes a 200x200 circle of radius
        // 100, cut from its top-left square.
        val width = if (this.width<this.height) this.width else this.height
        val paint = Paint().apply { isAntiAlias = true }
        val bitmap = Bitmap.createBitmap(width,width, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawCircle(width/2f,width/2f,width/2f,paint)
            // SRC_IN keeps source pixels only where the circle was drawn, so everything outside it
            // stays transparent.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            drawBitmap(this@circle,0f,0f,paint)
        }
        return bitmap
    }



/**测试假数据
 */
inline fun <reified T : Any> loadTestList(len:Int=10,block:T.()->Unit):ArrayList<T>{
    val list = arrayListOf<T>()
    for (i in 0 until len){
        // newInstance needs an accessible no-argument constructor, and a len of 0 or less gives an
        // empty list.
        val any = T::class.java.newInstance()
        any.block()
        list.add(any)
    }
    return list
}
/**测试假数据
 */
inline fun <reified T : Any> loadTestList(len:Int=10):ArrayList<T>{
    val list = arrayListOf<T>()
    for (i in 0 until len){
        list.add(T::class.java.newInstance())
    }
    return list
}
/**测试假数据_延时
 */
inline fun <reified T : Any> BaseView.loadTestListDelay(len: Int = 10, noinline ok: (ArrayList<T>) -> Unit){
    500L.delay {
        ok(loadTestList<T>(len))
    }
}
/**测试假数据_延时_Loading动画
 */
fun BaseView.loadTestDelay(ok:()->Unit){
    // The loading indicator is cancelled before ok runs, so ok may show its own UI without the
    // loading view on top.
    showLoading()
    500L.delay {
        cancelLoading()
        ok()
    }
}
