/*
 * Changes the six-digit payment password, checked by an SMS code sent to the phone number in
 * SpCache. onCreate loads the layout, titles the screen and then wires the views. The get-code
 * button requests a code and starts a countdown that keeps the button disabled. The confirm button
 * checks the three inputs before sending the phone number, the code and the RSA-encrypted
 * password. sendCode and onDestroy share the countdown handle.
 */
package com.tencent.qcloud.tuicore.ui.enter

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.ld.library.util.okSuccess
import com.ld.library.util.RSAUtil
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

//修改支付密码
class ModifyPayPassActivity : BaseActivity() {


    /**
     * Falls back to the modify wording when the intent carries no title; the value prefixes both
     * the screen title and the success toast.
     */
    private val intentTitle by intentStringExtra("title", "修改")

    private var code by bindString { findViewById<KtEditText>(R.id.editCode) }
    private var pass by bindString { findViewById<KtEditText>(R.id.editPass) }
    private var pass2 by bindString { findViewById<KtEditText>(R.id.editPass2) }

    /**
     * Set only while a countdown runs, so onDestroy has at most one countdown to stop.
     */
    var timer: AsyncTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_pay_pass)

        findViewById<KtTitleView>(R.id.titleView).textTitleView.setText("${intentTitle}支付密码")

        initData()
        initEvent()

    }

    override fun initData() {
        findViewById<TextView>(R.id.textPhone).text = SpCache.phone
    }

    override fun initEvent() {
        findViewById<KtToggleImage>(R.id.toggleVisible).setOnCheck {
            // Switches between two input types to match the toggle state, then puts the cursor
            // back at the end of the current text.
            findViewById<KtEditText>(R.id.editPass).inputType = if (it) 145 else 129
            findViewById<KtEditText>(R.id.editPass).setSelection(pass.length)
        }
        findViewById<KtToggleImage>(R.id.toggleVisible2).setOnCheck {
            findViewById<KtEditText>(R.id.editPass2).inputType = if (it) 145 else 129
            findViewById<KtEditText>(R.id.editPass2).setSelection(pass2.length)
        }
        findViewById<KtTextView>(R.id.buttonGetCode).setDelayClickListener {
            sendCode()
        }
        findViewById<Button>(R.id.buttonConfirm).setDelayClickListener {
            confirm()
        }
    }

    private fun sendCode() {
        apiMain.sendSmsCode(SpCache.phone, 7).okSuccess(getBase()) {
            toast("验证码已发送")
            findViewById<KtTextView>(R.id.buttonGetCode).isEnabled = false
            // Each tick value is shown as seconds; at zero or below, the button is enabled again,
            // relabelled and the handle cleared.
            timer = timer(0, 1000, 60) {
                findViewById<KtTextView>(R.id.buttonGetCode).text = "${it}秒"
                if (it <= 0) {
                    findViewById<KtTextView>(R.id.buttonGetCode).isEnabled = true
                    findViewById<KtTextView>(R.id.buttonGetCode).text = "发送"
                    timer = null
                }
            }
        }
    }

    private fun confirm() {
        // Codes shorter than six characters are rejected but longer ones pass, while the password
        // must be exactly six, so "12345" or "1234567" stops at the next check.
        if (code.length < 6) {
            toast("请输入6位验证码")
            return
        }
        if (pass.length != 6) {
            toast("请输入6位新密码")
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
        // Only the password is encrypted; the phone number and code are sent as they are.
        apiMain.changePayPassWord(SpCache.phone, code, RSAUtil.encrypt(pass)).okSuccess(getBase()) {
            toast("密码${intentTitle}成功")
            finish(1000L)
        }
    }

    override fun onDestroy() {
        timer?.stop()
        super.onDestroy()
    }
}
