/*
 * Bottom sheet that collects a six-digit payment password on an on-screen keypad and submits it
 * for the order in bean. Each key tap goes through onKey, which appends to stack and redraws the
 * digit boxes with updatePass. The sixth digit triggers apiOilStation.pay with the RSA-encrypted
 * "digits-id" string. On success it opens OilPaySuccessActivity and clears isCancel so that
 * dismissing does not cancel the order. On failure it shows the server message and empties the
 * entry for another try, and any other dismissal calls cancelPay.
 */
package com.ld.item_oil.ui.oil1

import android.app.Activity
import android.text.InputType
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ld.item_oil.R
import com.ld.item_oil.bean.PayBean
import com.ld.library.util.RSAUtil
import com.ld.library.util.ok
import com.lorsator.http.callback.HttpCallBack
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtToggleImage
import com.lorsator.mvp.BaseBottomDialog
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.api.apiOilStation
import com.tencent.qcloud.tuicore.ui.enter.ModifyPayPassActivity
import java.math.RoundingMode
import java.text.DecimalFormat

class OilPayDialog(
    activity: Activity, private var bean: PayBean
) :
    BaseBottomDialog(
        activity, R.layout.dialog_oil_pay
    ) {

    override fun ViewGroup.onView() { val view = this
        setCancelAfterDismiss()
        setCanceledOnTouchOutside(false)
        view.apply {
            findViewById<TextView>(R.id.textMessage).text = "付款给-${bean.oilSite}"
            // The amount is parsed and truncated to two decimals the same way as in the confirm
            // dialog, so a null or unparsable money value shows ￥0.00.
            val money = bean.money?.toDoubleOrNull() ?: 0.0
            // small offset so that rounding down does not lose a cent on binary fractions
            val moneyAdd = if (money < 0) money - 1e-7 else money + 1e-7
            val format = DecimalFormat("0.00").apply {
                roundingMode = RoundingMode.DOWN
            }
            val result = format.format(moneyAdd)
            findViewById<TextView>(R.id.textMoney).text = "￥$result"
            val lay = findViewById<GridLayout>(R.id.layoutKey)
            // Every TextView child of the keypad grid becomes a key, and its trimmed label is the
            // value that gets pushed. Children that are not TextViews get no listener.
            for (i in 0 until lay.childCount) {
                val view = lay.getChildAt(i)
                if (view is TextView) {
                    view.setOnClickListener {
                        val text = if (it is TextView) it.text.trim().toString() else ""
                        if (text == "◁") {
                            // This guard is needed because removeLast on an empty ArrayDeque
                            // throws NoSuchElementException.
                            if (stack.isNotEmpty()) {
                                stack.removeLast()
                                this.updatePass()
                            }
                        } else {
                            this.onKey(text)
                        }
                    }
                }
            }
            // Checked shows the boxes as plain numbers, and unchecked masks them as password text.
            // Every child of layoutPassword is cast to TextView, so any other child type would
            // throw.
            findViewById<KtToggleImage>(R.id.toggleVisible).setOnCheck {
                val layPassword = findViewById<LinearLayout>(R.id.layoutPassword)
                for (i in 0 until layPassword.childCount) {
                    val tv = layPassword.getChildAt(i) as TextView
                    tv.inputType = if (it) InputType.TYPE_CLASS_NUMBER
                    else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
            }

            // A long press on delete wipes all entered digits. Returning false means the long
            // click is not reported as consumed.
            findViewById<KtTextView>(R.id.keyDelete).setOnLongClickListener {
                stack.clear()
                this.updatePass()
                false
            }

            findViewById<KtImageView>(R.id.buttonCancel).setOnClickListener {
                dismiss()
            }
            findViewById<KtTextView>(R.id.buttonFindPass).setDelayClickListener {
                openIntent(ModifyPayPassActivity::class).start()
            }

            setOnDismissListener {
                if (isCancel) {
                    apiOilStation.cancelPay(bean.id).ok { }
                }
            }
        }
    }

    /**
     * Once six values are held, further taps are ignored, so keys pressed while the pay request is
     * pending add nothing.
     */
    private fun ViewGroup.onKey(str: String) {
        if (stack.size >= 6) {
            return
        }
        stack.add(str)
        updatePass()
        if (stack.size == 6) {
            // Digits 1 to 6 with id "A9" become "123456-A9" before encryption.
            val pass = "${stack.joinToString(separator = "")}-${bean.id}"
            apiOilStation.pay(bean.id, RSAUtil.encrypt(pass)).ok(base) {
                if (it.success) {
                    openIntent(OilPaySuccessActivity::class)
                        .putExtra("id", bean.id)
                        .start()
                    // This is cleared before dismiss() so the dismiss listener does not cancel an
                    // order that was just paid.
                    isCancel = false
                    dismiss()
                } else {
                    findViewById<TextView>(R.id.textTip).text = it.msg
                    // Clearing the stack and redrawing empties all boxes so the user can enter the
                    // password again from the first digit.
                    stack.clear()
                    updatePass()
                }
            }
        }
    }

    /**
     * Box i shows stack[i] while i is below the stack size, and blank otherwise. With three digits
     * entered, boxes 0 to 2 show digits and the rest are empty.
     */
    private fun ViewGroup.updatePass() {
        val layPassword = findViewById<LinearLayout>(R.id.layoutPassword)
        for (i in 0 until layPassword.childCount) {
            val tv = layPassword.getChildAt(i) as TextView
            if (stack.size > i) {
                tv.text = stack[i]
            } else {
                tv.text = ""
            }
        }
    }

    /**
     * Entered key values are kept in tap order, and onKey keeps the size between 0 and 6.
     */
    private var stack = ArrayDeque<String>()
    /**
     * This stays true until a payment succeeds and is read by the dismiss listener.
     */
    private var isCancel = true
}
