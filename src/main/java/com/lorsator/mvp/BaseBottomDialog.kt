/*
 * Wraps a Material BottomSheetDialog as a BaseView and fills it from a layout resource the first
 * time it is shown. show() builds the content only once: it makes the backgrounds transparent,
 * opens the sheet fully expanded, sets rootView, and runs onView. After that, every show runs
 * onShow. The listener setters return this so calls can be chained.
 */
package com.lorsator.mvp

import android.app.Activity
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorsator.mvp.initer.BaseLoading
import com.lorsator.mvp.initer.BaseToast

abstract class BaseBottomDialog(@get:JvmName("activity") val activity: Activity, private val resId: Int) : BaseView {
    fun getActivity() = activity

    companion object {
        @JvmStatic
        fun create(activity: Activity, resId: Int, onView: (ViewGroup) -> Unit): BaseBottomDialog {
            return object : BaseBottomDialog(activity, resId) {
                override fun ViewGroup.onView() {
                    onView.invoke(this)
                }
            }
        }
    }

    /**
     * Only assigned inside show(), so reading it before the first show throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: ViewGroup
    protected var isInit = false

    protected val dialog = BottomSheetDialog(activity)

    private var mToast = BaseToast(activity)
    override fun getToast(): BaseToast {
        return mToast
    }

    override fun getRoot(): Activity {
        return activity
    }

    private var mLoading = BaseLoading(activity)
    override fun getLoading(): BaseLoading {
        return mLoading
    }

    abstract fun ViewGroup.onView()

    open fun ViewGroup.onShow() {}

    fun show() {
        if (!dialog.isShowing) {
            // isInit keeps setContentView and onView to a single run, so later shows reuse the
            // same views.
            if (!isInit) {
                dialog.setContentView(resId)
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
                try {
                    // 拉下的时候直接关闭
                    val dlg = BottomSheetBehavior.from(dialog.window?.findViewById<View>(R.id.design_bottom_sheet)!!)
                    dlg.skipCollapsed = true
                    dlg.peekHeight = 3 * 1000
                    dlg.state = BottomSheetBehavior.STATE_EXPANDED
                } catch (e: Exception) {
                    Log.e("AndroidRuntime", "$e")
                }
                // This is the window's decor view, not the inflated layout itself.
                rootView = dialog.window?.decorView as ViewGroup
                rootView.setPadding(0, 0, 0, 0)
                isInit = true
                rootView.onView()
            }
            dialog.show()
            rootView.onShow()
        }
    }

    /**
     * The initial true is never pushed to the dialog; only assignments call setCancelable.
     */
    var cancelable: Boolean = true
        set(value) {
            field = value
            dialog.setCancelable(value)
        }

    fun setCanceledOnTouchOutside(value: Boolean) {
        dialog.setCanceledOnTouchOutside(value)
    }

    /** Closes the host activity. */
    fun finish() = activity.finish()

    fun cancel() {
        dialog.cancel()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun setCancelAfterDismiss() {
        // This and setOnCancelListener both set the dialog's single cancel listener, so whichever
        // is called last wins.
        dialog.setOnCancelListener { this.dismiss() }
    }

    fun setOnDismissListener(on: (DialogInterface) -> Unit): BaseBottomDialog {
        dialog.setOnDismissListener { on(it) }
        return this
    }

    fun setOnCancelListener(on: (DialogInterface) -> Unit): BaseBottomDialog {
        dialog.setOnCancelListener { on(it) }
        return this
    }

    private var onConfirm: ((DialogInterface) -> Unit)? = null

    fun setOnConfirmListener(on: (DialogInterface) -> Unit): BaseBottomDialog {
        onConfirm = on
        return this
    }

    /**
     * Does nothing when no confirm listener is set, and never closes the dialog itself.
     */
    fun confirm() {
        onConfirm?.invoke(dialog)
    }

}
