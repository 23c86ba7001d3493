/*
 * Wraps an AlertDialog built on the given activity as a base for custom dialogs that also act as a
 * BaseView, supplying the activity, a toast and a loading helper. Each time show finds the dialog
 * hidden, it shows it, puts the layout into its window, applies width, height and gravity, then
 * hands the window's decor view to the subclass's onView. Cancel and dismiss listeners go straight
 * to the dialog. The confirm callback is only stored and runs only when confirm is called.
 */
package com.lorsator.mvp

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.initer.BaseLoading
import com.lorsator.mvp.initer.BaseToast

abstract class BaseDialog(
        protected val activity: Activity,
        private val resId: Int
) : BaseView {
    /**
     * Assigned only inside show, so reading it before a successful show throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: ViewGroup
    protected val dialog: AlertDialog = AlertDialog.Builder(activity).create()
    private val mToast: BaseToast = BaseToast(activity)
    private val mLoading: BaseLoading = BaseLoading(activity)

    /**
     * Read at show time, so changes apply on the next show from a hidden state.
     */
    open var width = ViewGroup.LayoutParams.MATCH_PARENT
    open var height = ViewGroup.LayoutParams.WRAP_CONTENT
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
    /**
     * Schedules finish through the delay helper after delayMs.
     */
    fun finish(delayMs: Long) = delay(delayMs) { activity.finish() }

    override fun getRoot()=activity
    override fun getToast()=mToast
    override fun getLoading()=mLoading

    /**
     * get the window of dialog
     */
    fun getWindow(): Window? {
        return dialog.window
    }

    @JvmOverloads
    fun show(gravity: Int = Gravity.CENTER) {
        try {
            // If already showing, the call does nothing, and the gravity argument is ignored.
            if (!dialog.isShowing) {
                dialog.show()
                dialog.window?.apply {
                    // Set after dialog.show(), so every show re-applies the layout and runs onView
                    // again on the new views.
                    setContentView(resId)
                    setBackgroundDrawableResource(android.R.color.transparent)
                    // Clearing this flag lets text fields in the layout bring up the soft
                    // keyboard.
                    clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                    setLayout(width, height)
                    setGravity(gravity)
                    rootView = decorView as ViewGroup
                    rootView.setPadding(0, 0, 0, 0)
                    rootView.onView()
                }
            }
        } catch (e: Exception) {
            // Failures are only logged, so the dialog may stay visible without content.
            Log.e("AndroidRuntime", "" + e)
        }

    }

    fun cancel() {
        dialog.cancel()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun isShowing(): Boolean{
        return dialog.isShowing
    }

    /**
     * 设置动画
     */
    fun setAnimation(resId: Int = R.style.dialogAnimation) {
        dialog.window?.setWindowAnimations(resId)
    }

    /**
     * 设置弹层遮罩的暗度
     */
    fun setDimAmount(amount: Float = 0.4f) {
        dialog.window?.setDimAmount(amount)
    }

    /**
     * 取消后关闭弹窗
     */
    fun setCancelAfterDismiss() {
        // The dialog keeps one cancel listener, so this and setOnCancelListener replace each other
        // and the last call wins.
        dialog.setOnCancelListener {
            dismiss()
        }
    }

    private var onConfirm: ((DialogInterface) -> Unit)? = null

    fun setOnDismissListener(on: (dialog: DialogInterface) -> Unit): BaseDialog {
        dialog.setOnDismissListener {
            on(it)
        }
        return this
    }

    fun setOnCancelListener(on: (dialog: DialogInterface) -> Unit): BaseDialog {
        dialog.setOnCancelListener {
            on(it)
        }
        return this
    }

    fun setOnConfirmListener(on: (dialog: DialogInterface) -> Unit): BaseDialog {
        onConfirm = on
        return this
    }

    /**
     * Does not close the dialog and does nothing if no listener was set.
     */
    fun confirm() {
        onConfirm?.invoke(dialog)
    }



    abstract fun ViewGroup.onView()

    /**
     * 快速创建一个弹窗
     */
    companion object {
        @JvmStatic
        fun create(activity: Activity, resId: Int, onView: (ViewGroup) -> Unit): BaseDialog {
            // The anonymous subclass passes the decor view to the lambda.
            return object : BaseDialog(activity, resId) {
                override fun ViewGroup.onView() {
                    onView.invoke(this)
                }
            }

        }
    }

}
