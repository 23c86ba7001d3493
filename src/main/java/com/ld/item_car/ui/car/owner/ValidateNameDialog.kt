/*
 * Dialog that shows a given name in a ValidateNameView and lets the user complete it. OK returns
 * the entered text through the callback registered by show(on), then closes. Cancel just closes.
 */
package com.ld.item_car.ui.car.owner

import android.app.Activity
import android.view.ViewGroup
import com.ld.item_car.R
import com.ld.item_car.view.ValidateNameView
import com.lorsator.ktui.KtButton
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_app.showSoft
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.ext_view.setDelayClickListener

class ValidateNameDialog(activity: Activity, private var name: String) :
    BaseDialog(activity, R.layout.dialog_validate_name) {
    /**
     * Set only by show(on); a plain show() leaves it null, so OK just closes the dialog.
     */
    private var onResult: ((String) -> Unit)? = null

    override fun ViewGroup.onView() {
        setAnimation()
        setCancelAfterDismiss()
        // Outside taps are ignored, so only the two buttons dismiss it.
        setCanceledOnTouchOutside(false)
        findViewById<ValidateNameView>(R.id.validateNameView).setData(name)
        findViewById<KtButton>(R.id.buttonCancel).setOnClickListener {
            cancel()
        }
        findViewById<KtButton>(R.id.buttonOk).setDelayClickListener {
            // An incomplete name keeps the dialog open with a toast, and the callback is not
            // called.
            if (findViewById<ValidateNameView>(R.id.validateNameView).isEmpty()) {
                toast("请补全姓名")
                return@setDelayClickListener
            }
            onResult?.invoke(findViewById<ValidateNameView>(R.id.validateNameView).getString())
            cancel()
        }
        // Opens the keyboard on the field's editView 200 ms after setup; editView is asserted
        // non-null.
        delay(200) {
            activity.showSoft(
                findViewById<ValidateNameView>(R.id.validateNameView).editView!!
            )
        }
    }

    /**
     * Stores the callback before showing, so OK always sees it.
     */
    fun show(on: (String) -> Unit) {
        this.onResult = on
        show()
    }

}
