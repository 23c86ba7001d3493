/*
 * Collects a bank card's number, bank name, region and branch, then submits them with the cached
 * user identity and a verification code. It adds a new card, or edits one when a JSON record
 * arrives in the intent. The card fields are filled from three sources: the passed record on
 * start, a lookup by number once the number is long enough, and a photo sent to the upload API.
 * One completeness check guards both sending the verification code and the final submit. On
 * success the info page is refreshed, the list screen gets a bus message and the activity closes.
 */
package com.ld.item_bankcard.ui

import android.os.Bundle
import android.widget.Button
import com.ld.item_bankcard.R
import com.ld.library.util.hideIdCard
import com.ld.library.util.okSuccess
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtImageView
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
import com.tencent.qcloud.tuicore.manager.AppDataManager
import com.tencent.qcloud.tuicore.view.VerifyCodeView

@Router("bankcardAddMine")
class BankcardAddMineActivity : BaseActivity() {

    /**
     * Null means add mode and a record means edit mode; the titles, button text, request action
     * and success message all switch on this.
     */
    private val data by intentJsonOrNullExtra("data")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bankcard_add_mine)
        // takeIf keeps the add-mode text only when data is null; otherwise the elvis falls through
        // to the edit-mode text.
        findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "添加银行卡".takeIf { data == null } ?: "修改银行卡"
        findViewById<Button>(R.id.buttonAdd).text = "确认添加".takeIf { data == null } ?: "确认修改"
        initData()
        initEvent()
    }

    override fun initData() {
        // Name and ID card always come from SpCache after the user info load, never from data; the
        // form shows the masked ID card, while add() sends the unmasked value.
        AppDataManager.loadUserInfo(base, true) {
            findViewById<KtFormEditView>(R.id.formName).text = SpCache.name
            findViewById<KtFormEditView>(R.id.formIdCard).text = SpCache.idCard.hideIdCard
        }
        if (data != null) {
            // Spaces are stripped so the field holds only the run-together number, the same form
            // the scan callback writes.
            findViewById<KtFormEditView>(R.id.formBankcard).text = data!!.gotString("accountNumber").replace(" ", "")
            findViewById<KtFormEditView>(R.id.formBankName).text = data!!.gotString("bankName")
            findViewById<KtFormEditView>(R.id.formBankCity).text = data!!.gotString("provinceCityTitle")
            findViewById<KtFormEditView>(R.id.formBankInfo).text = data!!.gotString("openingBank")
        }
    }

    override fun initEvent() {
        TakePhotoDialog(this).setOnPathCallback(::certificateBankcard).also { photoDialog ->
            findViewById<KtImageView>(R.id.buttonScanBankcard).setOnClickListener { photoDialog.show() }
        }
        // The listener runs on every change, so typing a 19-digit number starts a lookup at each
        // of lengths 16, 17, 18 and 19.
        findViewById<KtFormEditView>(R.id.formBankcard).addTextAfterListener { str ->
            if (str.length >= 16) {
                loadBankcard()
            }
        }
        // Returning true blocks the code request, so a code is sent only when isDataFull passes; a
        // failed check has already shown its toast.
        findViewById<VerifyCodeView>(R.id.verifyCode).setCodeIntercept {
            !isDataFull()
        }
        findViewById<Button>(R.id.buttonAdd).setDelayClickListener { add() }
    }

    private fun loadBankcard() {
        // A lookup overwrites bank name and region but leaves the branch field as it was.
        apiBankcard.bankcardInfoByNumber(findViewById<KtFormEditView>(R.id.formBankcard).getString())
            .okSuccess {
                findViewById<KtFormEditView>(R.id.formBankName).text = it.gotString("bankName")
                findViewById<KtFormEditView>(R.id.formBankCity).text = it.gotString("provinceCityTitle")
            }
    }

    private fun certificateBankcard(path: String) {
        // The recognition result replaces number, bank name and region; the branch stays as typed.
        apiUpload.certificate(7, path).okSuccess(base) {
            findViewById<KtFormEditView>(R.id.formBankcard).text = it.gotString("accountNumber").replace(" ", "")
            findViewById<KtFormEditView>(R.id.formBankName).text = it.gotString("bankName")
            findViewById<KtFormEditView>(R.id.formBankCity).text = it.gotString("provinceCityTitle")
        }
    }

    /**
     * Fields are checked in order: card, bank name, region. The first empty one has its hint
     * toasted and stops the check, so only one message shows. The branch field is optional.
     */
    private fun isDataFull(): Boolean {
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
        return true
    }

    private fun add() {
        if (!isDataFull()) {
            return
        }
        if (findViewById<VerifyCodeView>(R.id.verifyCode).testEmpty()) {
            return
        }
        // BankID is null in add mode because data is null.
        apiBankcard.addBankcard("Add".takeIf { data == null } ?: "Edit", 0)
            .param("BankID", data?.gotString("id"))
            .param("personaCardNumber", SpCache.idCard)
            .param("accountName", SpCache.name)
            .param("accountNumber", findViewById<KtFormEditView>(R.id.formBankcard).text)
            .param("bankName", findViewById<KtFormEditView>(R.id.formBankName).text)
            .param("provinceCityTitle", findViewById<KtFormEditView>(R.id.formBankCity).text)
            .param("openingBank", findViewById<KtFormEditView>(R.id.formBankInfo).text)
            .param("mobilePhone", SpCache.phone)
            .param("code", findViewById<VerifyCodeView>(R.id.verifyCode).getText())
            .okSuccess(base) {
                // Refreshes the info page, messages the list screen, then finishes with a delay
                // argument of 1000.
                toast("添加成功".takeIf { data == null } ?: "修改成功")
                updatePage(BankcardInfoActivity::class)
                postBusMsg(BankcardActivity::class, "UPDATE_0")
                finish(1000)
            }
    }
}
