/*
 * Collects an amount, remark, payment type and, when required, a company, then submits a transfer
 * to the card passed in as a serialized OilCardBean. initView writes the card's type label and
 * number into the header. initEvent shows or hides the company row as the payment type changes,
 * and sends the confirm button to ok. ok checks the inputs in order and stops at the first one
 * missing. Once all pass, it calls apiOilCard.transfer and, on success, toasts the server message
 * and calls finish.
 */
package com.ld.item_oil.ui.oil2

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ld.item_oil.R
import com.ld.item_oil.ui.oilcard.OilCardBean
import com.ld.library.util.okSuccess
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.custom.KtFormRadioView
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentSerializableSafeExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilCard

@Router("oilCard2Transfer")
class OilCard2TransferActivity : BaseActivity() {
    /**
     * The card being transferred to, read from the "bean" intent extra; its id and oilCardType are
     * sent with the transfer.
     */
    private val bean by intentSerializableSafeExtra<OilCardBean>("bean")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_card2_transfer)
        initView()
        initEvent()
    }

    /**
     * Any exception while filling the header is logged under the "AndroidRuntime" tag, and the
     * TextViews keep their layout text.
     */
    override fun initView() {
        try {
            findViewById<TextView>(R.id.textName).text = "划拨给${bean.oilCardTypeStr}"
            findViewById<TextView>(R.id.textCode).text = bean.cardNo
        } catch (e: Exception) {
            Log.e("AndroidRuntime", "$e")
        }
    }

    override fun initEvent() {
        // The lambda's bean parameter shadows the card bean field. Only index 1 shows the company
        // row; every other selection hides it.
        findViewById<KtFormRadioView>(R.id.formPayType).setOnSelectListener { index, bean ->
            findViewById<KtFormSelectView>(R.id.formCompanyName).visibility =
                if (index == 1) View.VISIBLE else View.GONE
        }
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    /**
     * The checks run in the order amount, pay type, company, and a toast names the first missing
     * input.
     */
    private fun ok() {
        // Whitespace-only input counts as empty, and the toast shows the field's hint as the
        // message.
        if (findViewById<KtEditText>(R.id.editMoney).text.trim().toString().isEmpty()) {
            toast(findViewById<KtEditText>(R.id.editMoney).hint)
            return
        }
        if (findViewById<KtFormRadioView>(R.id.formPayType).isEmpty()) {
            toast("请选择支付方式")
            return
        }
        // The company is required only while its row is visible, which means payment index 1 is
        // selected.
        if (findViewById<KtFormSelectView>(R.id.formCompanyName).visibility == View.VISIBLE) {
            if (findViewById<KtFormSelectView>(R.id.formCompanyName).isEmpty()) {
                toast("请选择企业名称")
                return
            }
        }

        // Amount and remark are sent as trimmed text, with the pay type's code and the company.
        apiOilCard.transfer(
            bean.id,
            bean.oilCardType,
            findViewById<KtEditText>(R.id.editMoney).text.trim().toString(),
            findViewById<KtEditText>(R.id.editRemark).text.trim().toString(),
            findViewById<KtFormRadioView>(R.id.formPayType).getCode(),
            findViewById<KtFormSelectView>(R.id.formCompanyName).string
        ).okSuccess(base) {
            toast(it.msg)
            // Closes this screen after a success by calling finish with 1000; a failed request
            // leaves the form open.
            finish(this@OilCard2TransferActivity, 1000)
        }
    }
}
