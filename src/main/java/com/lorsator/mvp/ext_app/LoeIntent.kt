/*
 * Intent subclass that builds and launches page navigation as a chain. The constructors pick the
 * target: an Activity class is used directly, any other class goes through FragmentPathActivity
 * with its name in the fragClass extra, and a web URL goes to the shared web class with a url
 * extra. Every Intent setter is overridden only so that it returns LoeIntent and chains keep this
 * type. In start, the stored context and the optional result callback decide whether the launch
 * goes through ResultUtil or plain startActivity.
 */
package com.lorsator.mvp.ext_app

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.lorsator.mvp.FragmentPathActivity
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.util.ResultUtil

import java.io.Serializable

import kotlin.reflect.KClass

/**简写intent
 * */
class LoeIntent : Intent {

    companion object{
        /**
         * Shared by all instances, and it must be set before the URL constructor runs, because
         * that constructor passes it as the target class.
         */
        private var webClass: Class<*>? = null
        fun setWebClass(cls:Class<*>){
            webClass = cls
        }
        fun setWebClass(kCls:KClass<*>){
            webClass = kCls.java
        }
    }

    /**
     * Set through onResult or onResultOk; while it is non-null, start routes the launch through
     * ResultUtil instead of startActivity.
     */
    private var onResult: ((ResultUtil.ResultBean) -> Unit)? = null           //startForResult
    fun getOnResult() = onResult
    /**
     * Stays null with the no-argument constructor, and then start returns without launching
     * anything.
     */
    private var context: Context? = null;fun getContext() = context
    /**
     * True when the requested class was not an Activity and the intent was redirected to
     * FragmentPathActivity.
     */
    private var isFrag = false;fun isFrag() = isFrag

    constructor() : super()
    constructor(context: Context) : super() {
        this.context = context
    }

    constructor(context: Context, webUrl:String) : super(context, webClass) {
        this.context = context
        putExtra("url", webUrl)
    }

    /**
     * The Activity check runs twice, once to choose the component and once to set isFrag. For
     * example, passing a fragment class MyFrag targets FragmentPathActivity with fragClass set to
     * MyFrag's full class name; any non-Activity class is treated the same way.
     */
    constructor(context: Context?,cls: Class<*>) : super(context,
        if (Activity::class.java.isAssignableFrom(cls)) cls else FragmentPathActivity::class.java    //若是Frag则代理至FragmentPathActivity
    ) {
        this.context = context
        isFrag = !Activity::class.java.isAssignableFrom(cls)
        if (isFrag){
            putExtra("fragClass",cls.name)
        }
    }

    /**
     * setFlags replaces any flags set earlier rather than adding to them, and CLEAR_TASK only
     * takes effect together with NEW_TASK, so both are set.
     */
    fun clearTask():LoeIntent{
        setFlags(FLAG_ACTIVITY_CLEAR_TASK or FLAG_ACTIVITY_NEW_TASK)
        return this
    }

    fun onResult(onResult: (ResultUtil.ResultBean) -> Unit): LoeIntent {
        this.onResult = onResult
        return this
    }

    /**成功回调
     */
    fun onResultOk(onResult: (ResultUtil.ResultBean) -> Unit): LoeIntent {
        // The wrapper itself is stored, so the launch still goes through ResultUtil and a result
        // whose isOk is false is simply dropped.
        this.onResult = {
            if (it.isOk()){
                onResult(it)
            }
        }
        return this
    }

    /**开始页面
     */
    fun start() {
        // Launch exceptions, such as having no matching activity, are logged with the tag runtime
        // and swallowed, so callers get no failure signal.
        try {
            context?:return
            // also returns the callback itself, so run is skipped whenever a callback is set; with
            // a callback and a context that is not a FragmentActivity, nothing is launched.
            onResult?.also {
                if (context is FragmentActivity){
                    ResultUtil.startResult(context as Activity, this, it)
                }
            }?:run {
                context?.startActivity(this)
            }
        }catch (e:Exception){
            Log.e("runtime","start: $e")
        }
    }

    /**开始页面并关闭当前页面
     */
    fun startFinish(onAfter:(()->Unit)?=null) {
        // The launch happens before finish, and finish is called only for an Activity context, so
        // from any other context only start and onAfter run.
        start()
        if (context is Activity) finish(context)
        onAfter?.invoke()
    }

    /**方法延时执行
     */
    fun start(delayMillis:Long,onAfter:(()->Unit)?=null) {
        // The intent keeps its context until the delay fires, and start reads the context only at
        // that moment.
        delayMillis.delay {
            start()
            onAfter?.invoke()
        }
    }

    /**方法延时执行_加延时关闭
     */
    fun startFinish(delayMillis:Long,onAfter:(()->Unit)?=null) {
        // Same order as the immediate version (launch, finish for an Activity context, then
        // onAfter), all deferred until the delay fires.
        delayMillis.delay {
            start()
            if (context is Activity) finish(context)
            onAfter?.invoke()
        }

    }

    //添加数据
    override fun setAction(action: String?): LoeIntent = super.setAction(action) as LoeIntent
    override fun setData(data: Uri?): LoeIntent = super.setData(data) as LoeIntent
    override fun setDataAndNormalize(data: Uri): LoeIntent = super.setDataAndNormalize(data) as LoeIntent
    override fun setType(type: String?): LoeIntent = super.setType(type) as LoeIntent
    override fun setTypeAndNormalize(type: String?): LoeIntent = super.setTypeAndNormalize(type) as LoeIntent
    override fun setDataAndType(data: Uri?, type: String?): LoeIntent = super.setDataAndType(data, type) as LoeIntent
    override fun setDataAndTypeAndNormalize(data: Uri, type: String?): LoeIntent = super.setDataAndTypeAndNormalize(data, type) as LoeIntent
    override fun setIdentifier(identifier: String?): LoeIntent = super.setIdentifier(identifier) as LoeIntent
    override fun addCategory(category: String?): LoeIntent = super.addCategory(category) as LoeIntent
    override fun setComponent(component: ComponentName?): LoeIntent = super.setComponent(component) as LoeIntent
    override fun setClassName(packageContext: Context, className: String): LoeIntent = super.setClassName(packageContext, className) as LoeIntent
    override fun setClassName(packageName: String, className: String): LoeIntent = super.setClassName(packageName, className) as LoeIntent
    override fun setClass(packageContext: Context, cls: Class<*>): LoeIntent = super.setClass(packageContext, cls) as LoeIntent
    /**
     * super.cloneFilter returns a plain Intent that cannot be cast, so a fresh LoeIntent is filled
     * instead. fillIn copies the listed fields into the empty copy and context is carried over,
     * but extras, the result callback and isFrag are not.
     */
    override fun cloneFilter(): LoeIntent { val f = super.cloneFilter(); return LoeIntent().also { it.context = context; it.fillIn(f, FILL_IN_ACTION or FILL_IN_DATA or FILL_IN_CATEGORIES or FILL_IN_PACKAGE or FILL_IN_COMPONENT or FILL_IN_IDENTIFIER) } }

    override fun setPackage(packageName: String?): LoeIntent = super.setPackage(packageName) as LoeIntent
    override fun setFlags(flags: Int): LoeIntent = super.setFlags(flags) as LoeIntent
    override fun addFlags(flags: Int): LoeIntent = super.addFlags(flags) as LoeIntent

    //重写数据设置
    override fun putExtra(name: String?, value: Boolean): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Byte): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Char): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Short): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Int): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Long): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Float): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Double): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: String?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: CharSequence?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Parcelable?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Array<Parcelable>?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Serializable?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: BooleanArray?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: ByteArray?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: ShortArray?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: CharArray?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: IntArray?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: LongArray?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: FloatArray?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: DoubleArray?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Array<String>?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Array<CharSequence>?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putExtra(name: String?, value: Bundle?): LoeIntent = super.putExtra(name, value) as LoeIntent
    override fun putParcelableArrayListExtra(name: String?, value: ArrayList<out Parcelable>?): LoeIntent = super.putParcelableArrayListExtra(name, value) as LoeIntent
    override fun putIntegerArrayListExtra(name: String?, value: ArrayList<Int>?): LoeIntent = super.putIntegerArrayListExtra(name, value) as LoeIntent
    override fun putStringArrayListExtra(name: String?, value: ArrayList<String>?): LoeIntent = super.putStringArrayListExtra(name, value) as LoeIntent
    override fun putCharSequenceArrayListExtra(name: String?, value: ArrayList<CharSequence>?): LoeIntent = super.putCharSequenceArrayListExtra(name, value) as LoeIntent
    override fun putExtras(src: Intent): LoeIntent = super.putExtras(src) as LoeIntent
    override fun putExtras(extras: Bundle): LoeIntent = super.putExtras(extras) as LoeIntent
    override fun replaceExtras(src: Intent): LoeIntent = super.replaceExtras(src) as LoeIntent
    override fun replaceExtras(extras: Bundle?): LoeIntent = super.replaceExtras(extras) as LoeIntent


}
