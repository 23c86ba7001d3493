/*
 * Lets the user add a new bank card or edit an existing one, as either a personal account (type 1)
 * or a company account (any other type). The optional JSON extra "data" selects the mode: when it
 * is null the screen adds a card, otherwise it edits one, and initData fills the form from it.
 * initEvent wires the photo-scan buttons, whose uploads fill fields from the server response, plus
 * a bank lookup by card number, the radio switch between the two form panels, and the submit
 * button. Submitting validates the active panel, checks the verify code and sends addBankcard,
 * then refreshes the bank card pages and closes.
 */
package com.ld.item_bankcard.ui

import android.os.Bundle
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.view.isVisible

import com.ld.item_bankcard.R
import com.ld.library.util.okSuccess
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentJsonOrNullExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.postBusMsg
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiBankcard
import com.tencent.qcloud.tuicore.api.apiUpload
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.view.VerifyCodeView

@Router("bankcardAddOther")
class BankcardAddOtherActivity : BaseActivity() {

    /**
     * A null value means add mode; a non-null value means edit mode, and its "id" is later sent as
     * BankID.
     */
    private val data by intentJsonOrNullExtra("data")

    /**
     * A value of 1 routes validation and submit to the personal fields and add1; any other value
     * uses the company fields and add2.
     */
    private var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bankcard_add_other)
        findViewById<KtTitleView>(R.id.titleView).textTitleView.text =
            if (data == null) "添加银行卡" else "修改银行卡"
        findViewById<Button>(R.id.buttonAdd).text =
            if (data == null) "确认添加" else "确认修改"
        // initEvent must run before initData, so the radio listener is already registered when
        // initData checks radio2, and that listener then switches panels and sets type.
        initEvent()
        initData()
    }

    override fun initData() {
        data?.apply {
            // This overwrites the default, so an edit of a company card starts with type taken
            // from the stored record.
            type = gotInt("type")
            if (type == 1) {
                findViewById<KtFormEditView>(R.id.formIdCard).text = gotString("personaCardNumber")
                findViewById<KtFormEditView>(R.id.formName).text = gotString("accountName")
                findViewById<KtFormEditView>(R.id.formBankcard).text =
                    gotString("accountNumber").replace(" ", "")
                findViewById<KtFormEditView>(R.id.formBankName).text = gotString("bankName")
                findViewById<KtFormEditView>(R.id.formBankCity).text = gotString("provinceCityTitle")
                findViewById<KtFormEditView>(R.id.formBankInfo).text = gotString("openingBank")
            } else {
                // Checking radio2 fires the RadioGroup listener, which sets type to 2 and shows
                // viewContent2.
                findViewById<RadioButton>(R.id.radio2).isChecked = true
                findViewById<KtFormEditView>(R.id.formCompanyName).text = gotString("accountName")
                findViewById<KtFormEditView>(R.id.formCompanyBankCode).text =
                    gotString("accountNumber").replace(" ", "")
                findViewById<KtFormEditView>(R.id.formCompanyBankName).text = gotString("bankName")
                findViewById<KtFormEditView>(R.id.formCompanyBankInfo).text =
                    gotString("openingBank")
            }
        }
    }

    override fun initEvent() {
        // A single dialog is shared by both scan buttons, and each click replaces its path
        // callback, so the button pressed last decides which upload handler receives the photo
        // path.
        val dialog = TakePhotoDialog(this)
        findViewById<KtImageView>(R.id.buttonScanIdCard).setOnClickListener {
            dialog.setOnPathCallback(::certificateIdCard).show()
        }
        findViewById<KtImageView>(R.id.buttonScanBankcard).setOnClickListener {
            dialog.setOnPathCallback(::certificateBankcard).show()
        }
        // Look up the bank once enough of the card number has been entered
        findViewById<KtFormEditView>(R.id.formBankcard).addTextAfterListener {
            // The lookup runs on every text change once the length reaches 16. Typing a
            // 19-character number therefore triggers lookups at 16, 17, 18 and 19 characters.
            if (it.length >= 16) {
                loadBankcard()
            }
        }
        // The lambda returns true when isDataFull fails, and isDataFull also shows a toast with
        // the first empty field's hint.
        findViewById<VerifyCodeView>(R.id.verifyCode).setCodeIntercept { !isDataFull() }
        findViewById<Button>(R.id.buttonAdd).setDelayClickListener {
            if (type == 1) {
                add1()
            } else {
                add2()
            }
        }
        // Both panels are hidden first, so only the selected panel ends up visible. An id matching
        // neither button leaves both panels hidden and type unchanged.
        findViewById<RadioGroup>(R.id.radio).setOnCheckedChangeListener { _, i ->
            findViewById<KtLinearLayout>(R.id.viewContent1).isVisible = false
            findViewById<KtLinearLayout>(R.id.viewContent2).isVisible = false
            when (i) {
                findViewById<RadioButton>(R.id.radio1).id -> {
                    type = 1
                    findViewById<KtLinearLayout>(R.id.viewContent1).isVisible = true
                }
                findViewById<RadioButton>(R.id.radio2).id -> {
                    type = 2
                    findViewById<KtLinearLayout>(R.id.viewContent2).isVisible = true
                }
            }
        }
    }

    private fun loadBankcard() {
        // Only the bank name and city fields are filled from the response, and unlike the upload
        // calls no base is passed to okSuccess.
        apiBankcard.bankcardInfoByNumber(findViewById<KtFormEditView>(R.id.formBankcard).getString())
            .okSuccess {
                findViewById<KtFormEditView>(R.id.formBankName).text = it.gotString("bankName")
                findViewById<KtFormEditView>(R.id.formBankCity).text =
                    it.gotString("provinceCityTitle")
            }
    }

    fun certificateIdCard(path: String) {
        // Sends the photo at path with upload kind 1, then copies "personalCard" and
        // "personalCardName" from the response into the ID card and name fields.
        apiUpload.certificate(1, path).okSuccess(base) {
            findViewById<KtFormEditView>(R.id.formIdCard).text = it.gotString("personalCard")
            findViewById<KtFormEditView>(R.id.formName).text = it.gotString("personalCardName")
        }
    }

    fun certificateBankcard(path: String) {
        // Uses upload kind 7 and fills the card number, bank name and city fields. The filled card
        // number can also trigger the lookup in the text listener if it is at least 16 characters
        // long.
        apiUpload.certificate(7, path).okSuccess(base) {
            findViewById<KtFormEditView>(R.id.formBankcard).text = it.gotString("accountNumber")
            findViewById<KtFormEditView>(R.id.formBankName).text = it.gotString("bankName")
            findViewById<KtFormEditView>(R.id.formBankCity).text = it.gotString("provinceCityTitle")
        }
    }

    /**
     * Fields are checked in form order, and the first empty one shows its hint as a toast and
     * returns false. Type 1 checks five personal fields, and any other type checks the four
     * company fields.
     */
    private fun isDataFull(): Boolean {
        if (type == 1) {
            if (findViewById<KtFormEditView>(R.id.formIdCard).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formIdCard).hint)
                return false
            }
            if (findViewById<KtFormEditView>(R.id.formName).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formName).hint)
                return false
            }
            if (findViewById<KtFormEditView>(R.id.formBankcard).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formBankcard).hint)
                return false
            }
            if (findViewById<KtFormEditView>(R.id.formBankName).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formBankName).hint)
                return false
            }
            if (findViewById<KtFormEditView>(R.id.formBankCity).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formBankCity).hint)
                return false
            }
        } else {
            if (findViewById<KtFormEditView>(R.id.formCompanyName).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formCompanyName).hint)
                return false
            }
            if (findViewById<KtFormEditView>(R.id.formCompanyBankCode).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formCompanyBankCode).hint)
                return false
            }
            if (findViewById<KtFormEditView>(R.id.formCompanyBankName).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formCompanyBankName).hint)
                return false
            }
            if (findViewById<KtFormEditView>(R.id.formCompanyBankInfo).isEmpty()) {
                toast(findViewById<KtFormEditView>(R.id.formCompanyBankInfo).hint)
                return false
            }
        }
        return true
    }

    private fun add1() {
        // Validation is repeated here even though the verify code intercept also calls isDataFull,
        // so a submit with an empty field still stops here.
        if (!isDataFull()) {
            return
        }
        // Submission stops when testEmpty reports true for the verify code view.
        if (findViewById<VerifyCodeView>(R.id.verifyCode).testEmpty()) {
            return
        }
        // The action is "Add" or "Edit" depending on data, and BankID is null in add mode because
        // data?.gotString yields null.
        apiBankcard.addBankcard(
            if (data == null) "Add" else "Edit",
            type
        ).param("BankID", data?.gotString("id"))
            .param("personaCardNumber", findViewById<KtFormEditView>(R.id.formIdCard).text)
            .param("accountName", findViewById<KtFormEditView>(R.id.formName).text)
            .param("accountNumber", findViewById<KtFormEditView>(R.id.formBankcard).text)
            .param("bankName", findViewById<KtFormEditView>(R.id.formBankName).text)
            .param("provinceCityTitle", findViewById<KtFormEditView>(R.id.formBankCity).text)
            .param("openingBank", findViewById<KtFormEditView>(R.id.formBankInfo).text)
            .param("mobilePhone", SpCache.phone)
            .param("code", findViewById<VerifyCodeView>(R.id.verifyCode).getText())
            .okSuccess(base) {
                // On success this toasts, refreshes BankcardInfoActivity, sends "UPDATE_1" to
                // BankcardActivity, and then calls finish with 1000.
                toast(if (data == null) "添加成功" else "修改成功")
                updatePage(BankcardInfoActivity::class)
                postBusMsg(BankcardActivity::class, "UPDATE_1")
                finish(1000)
            }
    }

    private fun add2() {
        if (!isDataFull()) {
            return
        }
        if (findViewById<VerifyCodeView>(R.id.verifyCode).testEmpty()) {
            return
        }
        // Same request as add1 but built from the company panel, so personaCardNumber and
        // provinceCityTitle are not sent.
        apiBankcard.addBankcard(
            if (data == null) "Add" else "Edit",
            type
        ).param("BankID", data?.gotString("id"))
            .param("accountName", findViewById<KtFormEditView>(R.id.formCompanyName).text)
            .param("accountNumber", findViewById<KtFormEditView>(R.id.formCompanyBankCode).text)
            .param("bankName", findViewById<KtFormEditView>(R.id.formCompanyBankName).text)
            .param("openingBank", findViewById<KtFormEditView>(R.id.formCompanyBankInfo).text)
            .param("mobilePhone", SpCache.phone)
            .param("code", findViewById<VerifyCodeView>(R.id.verifyCode).getText())
            .okSuccess(base) {
                // Uses the same success sequence as add1, so both account types refresh the same
                // two pages.
                toast(if (data == null) "添加成功" else "修改成功")
                updatePage(BankcardInfoActivity::class)
                postBusMsg(BankcardActivity::class, "UPDATE_1")
                finish(1000)
            }
    }
}
