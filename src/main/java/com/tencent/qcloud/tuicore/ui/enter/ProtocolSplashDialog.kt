/*
 * Splash dialog that asks for agreement: OK calls confirm and then dismisses, the privacy link
 * opens the privacy page, and cancelling dismisses the dialog and calls finish on the host
 * activity.
 */
package com.tencent.qcloud.tuicore.ui.enter

import android.app.Activity
import android.view.ViewGroup
import com.lorsator.ktui.KtButton
import com.lorsator.ktui.KtTextView
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.R
import com.tencent.qcloud.tuicore.ld.toProtocolPrivacy

class ProtocolSplashDialog(activity: Activity) :
    BaseDialog(activity, R.layout.dialog_splash_protocol) {

    override fun ViewGroup.onView() {
        setAnimation()
        setCancelAfterDismiss()
        // Outside taps are ignored, so only the cancel button or another cancel reaches the
        // listener below.
        setCanceledOnTouchOutside(false)

        setOnCancelListener {
            dismiss()
            activity.finish(100L)
        }

        findViewById<KtTextView>(R.id.buttonProtocolPrivacy).setDelayClickListener() {
            activity.toProtocolPrivacy()
        }
        findViewById<KtButton>(R.id.buttonOk).setDelayClickListener() {
            confirm()
            dismiss()
        }
        // cancel() triggers the cancel listener above, which also finishes the activity, rather
        // than only closing the dialog.
        findViewById<KtTextView>(R.id.buttonCancel).setOnClickListener {
            cancel()
        }
    }

    /**
     * Schedules show() with the library's delay helper instead of showing the dialog at once.
     */
    fun showDelay(long: Long) {
        delay(long) {
            show()
        }
    }

}
