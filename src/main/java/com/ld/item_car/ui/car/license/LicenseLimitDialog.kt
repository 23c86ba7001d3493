/*
 * A dialog built from dialog_license_limit with two exits. One is the OK button; the other is an
 * optional button whose visibility the caller chooses through show(Boolean). Both dismiss the
 * dialog and then call finish.
 */
package com.ld.item_car.ui.car.license

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ld.item_car.R
import com.lorsator.ktui.KtTextView
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_view.setDelayClickListener

/**
 * onToMy is run only by the second button, between dismiss and finish; when it is null, that
 * button just closes.
 */
class LicenseLimitDialog(activity: Activity, private var onToMy: (() -> Unit)? = null) :
    BaseDialog(activity, R.layout.dialog_license_limit) {

    override fun ViewGroup.onView() {
        setAnimation()
        setCancelAfterDismiss()

        findViewById<Button>(R.id.buttonOk).setOnClickListener {
            dismiss()
            finish()
        }
        findViewById<KtTextView>(R.id.buttonToMyLicense).visibility
        findViewById<KtTextView>(R.id.buttonToMyLicense).setDelayClickListener {
            dismiss()
            onToMy?.invoke()
            finish()
        }
    }

    /**
     * Calls show first and then looks the button up through rootView. VISIBLE is set only when
     * ifSelfUploaded is true; GONE takes the button out of the layout.
     */
    fun show(ifSelfUploaded: Boolean){
        show()
        rootView.findViewById<KtTextView>(R.id.buttonToMyLicense).setVisibility(
            if (ifSelfUploaded){
                View.VISIBLE
            }else{
                View.GONE
            }
        )
    }
}
