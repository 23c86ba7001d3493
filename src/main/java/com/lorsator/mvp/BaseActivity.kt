/*
 * Base activity that wires every screen into a global hook (BaseIniter.onBaseView), an EventBus
 * subscription, toast and loading helpers, and optional custom-DPI resources. onCreate stores the
 * activity reference and builds the helpers that getRoot, getToast and getLoading return, so those
 * getters must not be called before it. onBusMessage reacts to messages for this page's path or
 * for the empty path. onResume runs onInit once and onDelayResume after long gaps.
 */
package com.lorsator.mvp

import android.app.Activity
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import com.lorsator.mvp.ext_app.setStatusText
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.initer.BaseIniter
import com.lorsator.mvp.initer.BaseLoading
import com.lorsator.mvp.initer.BaseToast
import com.lorsator.mvp.util.BusMessage
import com.lorsator.mvp.util.DpiResources
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Activity基类
 */
abstract class BaseActivity : AppCompatActivity(), BaseView {

    private lateinit var mLoading: BaseLoading
    private lateinit var mToast: BaseToast
    protected var isInit = false
    protected var isShow = false

    override fun getRoot(): BaseActivity = activity
    override fun getToast(): BaseToast = mToast
    override fun getLoading(): BaseLoading = mLoading

    @get:JvmName("activity")
    lateinit var activity: BaseActivity
    fun getActivity() = activity
    inline fun <reified T : Activity> openIntent() = openIntent(T::class.java)
    @JvmName("toastText")
    fun String.toast() = toast(this)
    fun finish(delayMs: Long) = delay(delayMs) { finish() }

    private var lastResumeTime = 0L
    /**
     * Gap in milliseconds between resumes that must pass before onDelayResume runs again.
     */
    protected var delayResumeDuration = 5000


    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so the global hook acts ahead of the framework's own
        // creation and state restoration.
        BaseIniter.onBaseView?.onCreatePre(this)
        super.onCreate(savedInstanceState)
        // Must be assigned before the helpers below, which are built from it; reading activity
        // earlier throws because it is lateinit.
        activity = this
        mToast= BaseToast(activity)
        mLoading= BaseLoading(activity)
        //设置状态栏文字
        setStatusText()
        BaseIniter.onBaseView?.onCreate(this)
        runCatching {
            //注册事件总线，失败时忽略
            EventBus.getDefault().register(this)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBusMessage(message: BusMessage) {
        // Only a matching path triggers the built-in closePage/updatePage actions; an empty path
        // reaches every registered page but only through the onBus callbacks.
        if (message.path == path) {
            // 控制通用页面业务路由
            when(message.msg){
                "closePage"->finish()
                "updatePage"->loadData()
            }
            //分发给全局回调和当前页面
            BaseIniter.onBaseView?.onBus(this, message.msg)
            onBus(message.msg)
        } else if (message.path == "") {
            //如果路由是参数为空的控制Activity
            BaseIniter.onBaseView?.onBus(this, message.msg)
            onBus(message.msg)
        }
    }

    protected open fun onDelayResume() {

    }

    override fun onResume() {
        super.onResume()
        isShow = true
        // lastResumeTime starts at 0, so the first resume always fires; with 5000, returning 3 s
        // after the previous resume skips it.
        if (System.currentTimeMillis() - lastResumeTime > delayResumeDuration) {
            onDelayResume()
        }

        //打开生命周期回调
        BaseIniter.onBaseView?.onResume(this)
        // Runs after the global onResume hook, and only on the first resume of this instance.
        if (!isInit) {
            onInit()
            isInit = true
        }
        lastResumeTime = System.currentTimeMillis()
    }
    protected open fun onInit() {

    }
    override fun onPause() {
        isShow = false
        super.onPause()
    }

    open override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            // Hook failures are logged and swallowed so the touch still reaches the normal
            // dispatch below.
            try {
                BaseIniter.onBaseView?.onTouchEvent(it)
            } catch (e: Exception) {
                Log.e("AndroidRuntime", "" + e)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    open override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        BaseIniter.onBaseView?.onDestroy(this)
    }
    private var mDpiResources: DpiResources? = null
    override fun getResources(): Resources {
        // With a custom DPI set, one wrapper is created on first use and reused; otherwise the
        // unwrapped resources are returned.
        if (DpiResources.getDpi()>0){
            //按自定义dpi包装资源
            if (mDpiResources == null) {
                mDpiResources = DpiResources(super.getResources())
            }
            return mDpiResources!!
        }
        return super.getResources()
    }
}
