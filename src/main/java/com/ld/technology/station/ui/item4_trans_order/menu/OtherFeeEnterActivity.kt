/*
 * Lets the user record an extra fee against the order whose id comes in the "id" extra. onCreate
 * wires the listeners and then loads the fee-type options. Both loading and submitting pick their
 * endpoint from TransType.type, with separate calls for types 1 and 3. For any other type, nothing
 * is loaded or sent. ok checks the form fields in a fixed order before anything is submitted.
 */
package com.ld.technology.station.ui.item4_trans_order.menu

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.ld.library.ui.WebActivity
import com.ld.library.util.TransType
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import kotlinx.android.synthetic.main.activity_other_fee_enter.*

@Router("otherFeeEnter")
class OtherFeeEnterActivity : BaseActivity() {

    // Read from the launching intent and passed unchanged as the first argument of both submit
    // calls.
    private val id by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_fee_enter)
        initEvent()
        loadData()
    }

    override fun initEvent() {
        findViewById<KtTextView>(R.id.buttonProtocol).setDelayClickListener {
            openIntent(WebActivity::class)
                .putExtra("name", "运输补充协议")
                .putExtra("url", "http://ts2.0.freight-portal.example/page/task/serviceAgreement.html")
                .start()
        }
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
        // Fee type "3" has no oil money field
        findViewById<KtFormSelectView>(R.id.formFeeType).setOnSelectListener { position, picker ->
            findViewById<KtFormEditView>(R.id.formOilMoney).isGone = picker.code == "3"
        }
    }

    // Both branches fill the fee-type picker from the response's "otherFeeTypeData" array. For any
    // other type the picker stays empty, so ok stops at its first check.
    override fun loadData() {
        when (TransType.type) {
            1 -> {
                apiOrder.otherFeeEnterInfo()
                    .okSuccess(base) {
                        findViewById<KtFormSelectView>(R.id.formFeeType)
                            .setSinglePicker(it.gotArray("otherFeeTypeData"))
                    }
            }
            3 -> {
                apiOrder.otherFee3EnterInfo()
                    .okSuccess(base) {
                        findViewById<KtFormSelectView>(R.id.formFeeType)
                            .setSinglePicker(it.gotArray("otherFeeTypeData"))
                    }
            }
        }
    }

    // Fields are checked in this order: fee type, cash money, oil money (only while it is shown),
    // description, then the protocol checkbox. The first failure shows a toast and returns before
    // any request is made.
    private fun ok() {
        if (formFeeType.isEmpty()) {
            toast("请选择${formFeeType.title}")
            return
        }
        if (formCashMoney.isEmpty()) {
            toast("请输入${formCashMoney.title}")
            return
        }
        // Stays an empty string when the oil field is hidden (fee type code "3"), so that value is
        // what gets submitted.
        var oilMoney = ""
        if (formOilMoney.isVisible) {
            oilMoney = formOilMoney.getString()
            if (oilMoney.isEmpty()) {
                toast("请输入${formOilMoney.title}")
                return
            }
        }
        // The local copy lets the is-check smart-cast it. If the view is not a TextView, describe
        // is empty and the check below fails.
        val editDescribe = editDescribe
        val describe = if (editDescribe is TextView) {
            editDescribe.text.trim().toString()
        } else {
            ""
        }
        if (describe.isEmpty()) {
            // The field's own hint text is reused as the prompt.
            toast(editDescribe.hint.toString())
            return
        }
        if (!checkProtocol.isChecked()) {
            toast("请阅读并勾选协议")
            return
        }

        // Same type-to-endpoint split as loadData. A type other than 1 or 3 passes every check but
        // sends nothing.
        when (TransType.type) {
            1 -> {
                apiOrder.otherFeeEnter(
                    id,
                    formFeeType.code,
                    formFeeType.string,
                    formCashMoney.getString(),
                    oilMoney,
                    describe
                ).okSuccess(base) {
                    toast(it.msg)
                    // On success, the server message is shown, updatePage is called with
                    // TransOrderInfoActivity, and the screen closes through finish(1000).
                    updatePage(TransOrderInfoActivity::class)
                    finish(1000)
                }
            }
            3 -> {
                apiOrder.otherFee3Enter(
                    id,
                    formFeeType.code,
                    formFeeType.string,
                    formCashMoney.getString(),
                    oilMoney,
                    describe
                ).okSuccess(base) {
                    toast(it.msg)
                    updatePage(TransOrderInfoActivity::class)
                    finish(1000)
                }
            }
        }
    }

}
