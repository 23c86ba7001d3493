/*
 * An abstract fragment base that inflates the layout from getLayout and, once the view exists,
 * builds toast and loading helpers, notifies the global BaseIniter hook, registers on the default
 * EventBus and calls onCreated. Visibility reaches subclasses through onShow and onHide from both
 * hide/show changes and resume/pause, plus a one-time onInit deferred after the first resume. Bus
 * messages are filtered by path, then routed to finish, loadData and onBus.
 */
package com.lorsator.mvp

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.initer.BaseIniter
import com.lorsator.mvp.initer.BaseLoading
import com.lorsator.mvp.initer.BaseToast
import com.lorsator.mvp.util.BusMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment : Fragment(), BaseView {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.inflater = inflater
        // Inflated without attaching to the container; the default getLayout of -1 is passed
        // straight to inflate, so subclasses override it.
        rootView = inflater.inflate(getLayout(), container, false)
        return rootView
    }


    /**
     * Set to true only inside the delayed block, after onInit has run.
     */
    protected var isInit = false
    protected lateinit var rootView: View
    protected lateinit var inflater: LayoutInflater
    open fun getLayout(): Int { return -1 }
    abstract fun onCreated(savedInstanceState: Bundle?)

    protected open fun onInit() {}
    open fun onShow(isResume: Boolean = false) {}
    open fun onHide(isPause: Boolean = false) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both helpers take the host activity, which must be attached here or the !! throws.
        mToast = BaseToast(activity!!)
        mLoading = BaseLoading(activity!!)
        BaseIniter.onBaseView?.onCreate(this)
        // Any registration exception is discarded so onCreated still runs.
        kotlin.runCatching { EventBus.getDefault().register(this) }
        onCreated(savedInstanceState)
    }


    override fun getRoot(): Activity {
        return activity!!
    }

    private lateinit var mLoading: BaseLoading
    override fun getLoading(): BaseLoading {
        return mLoading
    }

    private lateinit var mToast: BaseToast
    override fun getToast(): BaseToast {
        return mToast
    }

    // Handles only messages addressed to this page's path
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBusMessage(message: BusMessage) {
        if (message.path != this.path) return
        // After these built-in commands, the global hook and onBus still receive every matching
        // message, including these two.
        when (message.msg) {
            "closePage" -> this.finish()
            "updatePage" -> this.loadData()
        }
        BaseIniter.onBaseView?.onBus(this, message.msg)
        onBus(message.msg)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Passing no argument yields false, telling subclasses this came from hide/show rather
        // than resume/pause, which pass true.
        if (hidden) onHide() else onShow()
    }

    override fun onResume() {
        super.onResume()
        BaseIniter.onBaseView?.onResume(this)
        this.onShow(true)
        if (!isInit) { delay { onInit(); isInit = true } }
    }

    override fun onPause() {
        this.onHide(true)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        BaseIniter.onBaseView?.onDestroy(this)
    }
}
