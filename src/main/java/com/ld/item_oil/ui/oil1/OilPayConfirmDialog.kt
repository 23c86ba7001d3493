/*
 * Shows a confirmation dialog that summarises a pending fuel payment from the PayBean (site, fuel
 * type, litres, unit price, amount) and either moves on to password entry or backs out. Confirm
 * opens OilPayDialog with the same bean and clears isCancel before dismissing, so the dismiss
 * listener skips the cancelPay request. Any other dismissal, such as the Cancel button, leaves
 * isCancel true and cancels the payment on the server.
 */
package com.ld.item_oil.ui.oil1

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ld.item_oil.R
import com.ld.item_oil.bean.PayBean
import com.lorsator.http.callback.HttpCallBack
import com.lorsator.mvp.BaseDialog
import com.tencent.qcloud.tuicore.api.apiOilStation
import java.math.RoundingMode
import java.text.DecimalFormat

class OilPayConfirmDialog(
    activity: Activity, private val bean: PayBean
) :
    BaseDialog(
        activity, R.layout.dialog_oil_pay_confirm
    ) {

    override fun ViewGroup.onView() { val view = this
        setAnimation()
        setCancelAfterDismiss()
        setCanceledOnTouchOutside(false)
        view.apply {
            findViewById<Button>(R.id.buttonCancel).setOnClickListener {
                dismiss()
            }
            findViewById<Button>(R.id.buttonConfirm).setOnClickListener {
                OilPayDialog(activity, bean).show()
                // This must be cleared before dismiss(), because the dismiss listener reads it to
                // decide whether to call cancelPay.
                isCancel = false
                dismiss()
            }
            findViewById<TextView>(R.id.textName).text = bean.oilSite
            findViewById<TextView>(R.id.textOilType).text = bean.oilType
            // Whole litre counts drop the decimal part, so num 20.0 shows "20升" while 20.5 shows
            // "20.5升".
            findViewById<TextView>(R.id.textAmount).text = "${
                if (bean.num - bean.num.toLong() == 0.0) bean.num.toLong().toString()
                else bean.num.toString()
            }升"
            findViewById<TextView>(R.id.textPrice).text = "${bean.price}元/升"
            // A null or non-numeric money string is shown as 0.00.
            val money = bean.money?.toDoubleOrNull() ?: 0.0
            // small offset so that rounding down does not lose a cent on binary fractions
            val moneyAdd = if (money < 0) money - 1e-7 else money + 1e-7
            val format = DecimalFormat("0.00").apply {
                roundingMode = RoundingMode.DOWN
            }
            // With RoundingMode.DOWN, 12.3 plus the offset formats as "12.30". Negative amounts
            // are pushed away from zero, because DOWN truncates toward zero.
            val result = format.format(moneyAdd)
            findViewById<TextView>(R.id.textMoney).text = "${result}元"

            setOnDismissListener {
                if (isCancel) {
                    apiOilStation.cancelPay(bean.id).ok { }
                }
            }
        }
    }

    /**
     * This defaults to true, so every dismissal except the one through Confirm counts as a
     * cancellation.
     */
    private var isCancel = true
}
