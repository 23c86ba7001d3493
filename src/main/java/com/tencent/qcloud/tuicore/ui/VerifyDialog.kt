/*
 * Asks the user to verify identity, offering a button that opens the "idCardUpload" route and a
 * cancel button.
 */
package com.tencent.qcloud.tuicore.ui

import android.app.Activity
import android.view.ViewGroup
import com.lorsator.ktui.KtButton
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.R

class VerifyDialog(activity: Activity) : BaseDialog(activity, R.layout.dialog_verify) {
    override fun ViewGroup.onView() { val root = this
        setAnimation()
        // This is set so that a cancel follows the dismiss.
        setCancelAfterDismiss()

        root.findViewById<KtButton>(R.id.buttonOk).setDelayClickListener {
            openIntent("idCardUpload")
                    .start()
            // The route is started before the dialog is dismissed.
            dismiss()
        }
        root.findViewById<KtButton>(R.id.buttonCancel).setOnClickListener {
            cancel()
        }
    }

}
