/*
 * Lets the user set a new login password after verifying their phone by SMS code. The phone field
 * is filled from the "phone" intent extra, or from SpCache when that extra is "-". getCode checks
 * the number, asks the server for a code and starts a resend countdown whose handle sits in the
 * timer field. confirm validates every field and sends the RSA-encrypted password to
 * changeLoginPassWord. onDestroy stops the countdown.
 */
package com.tencent.qcloud.tuicore.ui.enter

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import com.ld.library.util.RSAUtil
import com.ld.library.util.okSuccess
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.ktui.custom.KtToggleImage
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_java.AsyncTimer
import com.lorsator.mvp.ext_java.bindString
import com.lorsator.mvp.ext_java.timer
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.R
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.SpCache

class ModifyLoginPassActivity : BaseActivity() {
    private val pageTitle by intentStringExtra("title")
    private val phoneText by intentStringExtra("phone")
    private var phone by bindString { findViewById<KtEditText>(R.id.editPhone) }
    private var verifyCode by bindString { findViewById<KtEditText>(R.id.editCode) }
    private var pass by bindString { findViewById<KtEditText>(R.id.editPass) }
    private var pass2 by bindString { findViewById<KtEditText>(R.id.editPass2) }
    /**
     * Set while a resend countdown runs and cleared when it reaches zero, so onDestroy only stops
     * a live one.
     */
    private var timer: AsyncTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_pass)
        // An empty title extra keeps the title the layout already shows.
        if (pageTitle.isNotEmpty()) findViewById<KtTitleView>(R.id.titleView).textTitleView.text =
            pageTitle
        initData()
        initEvent()
    }

    override fun initData() {
        // The value "-" means use the stored phone and lock the field; any other value, empty
        // included, is shown editable.
        if (phoneText == "-") {
            findViewById<KtEditText>(R.id.editPhone).isEnabled = false
            findViewById<KtEditText>(R.id.editPhone).setText(SpCache.phone)
        } else {
            findViewById<KtEditText>(R.id.editPhone).setText(phoneText)
        }
    }

    override fun initEvent() {
        // Switches the field between shown and masked text, then puts the cursor back at the end
        // of the current input.
        findViewById<KtToggleImage>(R.id.toggleVisible).setOnCheck { r: Boolean ->
            findViewById<KtEditText>(R.id.editPass).inputType =
                if (r) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                else InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            findViewById<KtEditText>(R.id.editPass).setSelection(pass.length)
        }
        // Same toggle for the confirmation field.
        findViewById<KtToggleImage>(R.id.toggleVisible2).setOnCheck { r: Boolean ->
            findViewById<KtEditText>(R.id.editPass2).inputType =
                if (r) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                else InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            findViewById<KtEditText>(R.id.editPass2).setSelection(pass2.length)
        }
        findViewById<KtTextView>(R.id.buttonGetCode)
            .setDelayClickListener { getCode() }
        findViewById<Button>(R.id.buttonConfirm)
            .setDelayClickListener { confirm() }
    }

    private fun getCode() {
        // Only the length is checked, so any 11-character input is sent; a shorter one shows the
        // toast and sends nothing.
        if (phone.length != 11) {
            toast("请输入11位手机号")
            return
        }
        // Passes the fixed argument 3 with the phone; the block is the handler given to okSuccess.
        apiMain.sendSmsCode(phone, 3).okSuccess(base)
        {
            toast("验证码已发送")
            findViewById<KtTextView>(R.id.buttonGetCode).isEnabled = false
            // 60-second countdown before the code can be requested again
            timer = timer(0, 1000, 60) { l: Long ->
                findViewById<KtTextView>(R.id.buttonGetCode).text = "${l}秒"
                // At zero the button is re-enabled with its send label and the handle dropped.
                if (l <= 0) {
                    findViewById<KtTextView>(R.id.buttonGetCode).isEnabled = true
                    findViewById<KtTextView>(R.id.buttonGetCode).text = "发送"
                    timer = null
                }
            }
        }
    }

    private fun confirm() {
        // Checks run in order and stop at the first failure, so one toast shows at a time.
        if (phone.isEmpty()) {
            toast("请输入11位手机号")
            return
        }
        // Only shorter codes are rejected; seven or more characters pass.
        if (verifyCode.length < 6) {
            toast("请输入6位验证码")
            return
        }
        if (pass.isEmpty()) {
            toast("请输入密码")
            return
        }
        if (pass2.isEmpty()) {
            toast("请再次输入密码确认")
            return
        }
        if (pass != pass2) {
            toast("两次密码输入不一致")
            return
        }
        // Only the first password is sent, encrypted by RSAUtil; phone and code go unchanged.
        apiMain.changeLoginPassWord(phone, verifyCode, RSAUtil.encrypt(pass)).okSuccess(base)
        {
            toast("密码修改成功")
            // Closes the screen with the argument 1000 after the success toast.
            finish(this, 1000)
        }
    }

    override fun onDestroy() {
        // Stops a running countdown so its callback no longer updates this screen's views.
        timer?.stop()
        super.onDestroy()
    }
}
