/*
 * Runs a login screen with two paths: SMS code login from phone0 and code, and password login from
 * phone1 and pass. Each path checks the protocol checkbox and its inputs, calls apiMain, and on
 * success sends a broadcast and copies the token, IM fields and push ids from the response into
 * SpCache. It then calls LoginManager.login and, after 300 ms, opens "selectTransType" or "main"
 * depending on SpCache.transTypeCode. A countdown disables the send-code button between requests,
 * and dispatchTouchEvent hides the keyboard on taps outside the form.
 */
package com.tencent.qcloud.tuicore.ui.enter

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.MotionEvent
import com.ld.library.util.RSAUtil
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.gotLong
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_app.setStatusText
import com.lorsator.mvp.ext_app.transInAlpha
import com.lorsator.mvp.ext_java.AsyncTimer
import com.lorsator.mvp.ext_java.bindString
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.ext_java.timer
import com.lorsator.mvp.ext_view.inRangeOfView
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.R
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.ld.toProtocolPrivacy
import com.tencent.qcloud.tuicore.manager.LoginManager
import kotlinx.android.synthetic.main.activity_login.*

/**
 * 登录页面
 * */
class LoginActivity : BaseActivity() {

    // Holds the resend countdown; it is set back to null when the count reaches zero and stopped
    // in onDestroy.
    private var timer: AsyncTimer? = null
    // These properties are delegated through bindString to the given edit text, so the string
    // values read and written here are bound to those views; the setters are private to this
    // activity.
    var phone0 by bindString { editPhone0 }
        private set
    private var code by bindString { editCode }
    var phone1 by bindString { editPhone1 }
        private set
    var pass by bindString { editPass }
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusText(this, true)
        setContentView(R.layout.activity_login)
        initEvent()
    }

    override fun initEvent() {
        editPhone0.linkEditText(editPhone1)
        // Prefills the code-login phone from SpCache.phone, which both login paths write on
        // success; the password is restored only while saving is enabled.
        phone0 = SpCache.phone
        if (SpCache.isSavePass) {
            pass = SpCache.savedPass
        }

        buttonGetCode.setDelayClickListener {
            getCode()
        }
        buttonLogin0.setDelayClickListener {
            loginCode()
        }
        // The handler calls loginCode when the event is null or is not ACTION_UP, for example on
        // the key-down of Enter, and returns true in every case to consume the action.
        editCode.setOnEditorActionListener { _, _, event ->
            if (event?.action != KeyEvent.ACTION_UP) loginCode()
            true
        }

        toggleVisible.setOnCheck {
            editPass.inputType = if (it) {
                InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Moves the cursor to the end of the text after inputType changes, e.g. to position 8
            // for an 8-character password.
            editPass.setSelection(pass.length)
        }
        buttonFindPass.setDelayClickListener {
            openIntent(ModifyLoginPassActivity::class)
                .putExtra("phone", phone1)
                .start()
        }
        buttonLogin1.setDelayClickListener {
            loginPass()
        }
        editPass.setOnEditorActionListener { _, _, event ->
            if (event?.action != KeyEvent.ACTION_UP) loginPass()
            true
        }
        // The checkbox state is set before its listener is attached, so this assignment is not
        // written back to SpCache.
        checkSavePass.isChecked = SpCache.isSavePass
        checkSavePass.setOnCheck {
            SpCache.isSavePass = it
        }

        buttonProtocolPrivacy0.setDelayClickListener {
            toProtocolPrivacy()
        }
        buttonProtocolPrivacy1.setDelayClickListener {
            toProtocolPrivacy()
        }

    }


    /**
     * 获取验证码
     * */
    private fun getCode() {
        // This path requires exactly 11 characters, while loginCode only rejects fewer than 11 and
        // loginPass only rejects an empty phone.
        if (phone0.length != 11) {
            toast("请输入11位手机号")
            return
        }
        apiMain.sendSmsCode(phone0, 2).okSuccess(base) {
            toast("验证码已发送")
            buttonGetCode.isEnabled = false
            // 60 秒倒计时，每秒更新一次按钮文字
            timer = timer(0L, 1000L, 60L) {
                // The tick value is shown as the remaining seconds; once it is at or below zero,
                // the button is re-enabled, its text is reset and the timer reference is dropped.
                buttonGetCode.text = "${it}秒"
                if (it <= 0) {
                    buttonGetCode.isEnabled = true
                    buttonGetCode.text = "发送"
                    timer = null
                }
            }
        }
    }

    /**
     * 验证码登陆
     * */
    private fun loginCode() {
        // The checks run in order: protocol, then phone, then code. Only a protocol failure hides
        // the keyboard.
        if (!checkProtocol0.isChecked) {
            toast("请阅读并勾选协议")
            hideSoft(this)
            return
        }
        if (phone0.length < 11) {
            toast("请输入11位手机号")
            return
        }
        if (code.length < 6) {
            toast("请输入6位验证码")
            return
        }
        apiMain.loginByCode(phone0, code).okSuccess(base, noCancelLoading = true) {
            // The broadcast carries the phone number and is sent before any of the response fields
            // are copied into SpCache.
            sendBroadcast(Intent("com.ld.LOGOUTchain").putExtra("phone", phone0))
            hideSoft(this)
            SpCache.phone = phone0
            SpCache.token = it.gotString("token")
            SpCache.imUserName = it.gotString("IMUserName")
            SpCache.imUserSign = it.gotString("imUserSign")
            SpCache.imAppId = it.gotInt("IMAppid")
            //推送注册
            val pushId = it.gotJson("IMPushID")
            SpCache.pushXiaomiId = pushId.gotLong("XIAOMI")
            SpCache.pushHuaweiId = pushId.gotLong("HUAWEI")
            SpCache.pushOppoId = pushId.gotLong("OPPO")
            SpCache.pushVivoId = pushId.gotLong("VIVO")


            LoginManager.login(base) {
                toast("登录成功")
                delay(300) {
                    // A transTypeCode of zero or less opens "selectTransType"; any positive value
                    // opens "main" with an alpha transition.
                    if (SpCache.transTypeCode <= 0) {
                        openIntent("selectTransType").startFinish()
                    } else {
                        openIntent("main").startFinish {
                            transInAlpha()
                        }
                    }
                }
            }
        }
    }

    /**
     * 密码登录
     * */
    private fun loginPass() {
        if (!checkProtocol1.isChecked) {
            toast("请阅读并勾选协议")
            hideSoft(this)
            return
        }
        if (phone1.isEmpty()) {
            toast("请输入11位手机号")
            return
        }
        if (pass.isEmpty()) {
            toast("请输入密码")
            return
        }
        // Unlike the code path, which sends phone0 as typed, both the phone and the password are
        // RSA-encrypted before the request.
        apiMain.loginByPass(RSAUtil.encrypt(phone1), RSAUtil.encrypt(pass))
            .okSuccess(base, noCancelLoading = true) {
                sendBroadcast(Intent("com.ld.LOGOUTchain").putExtra("phone", phone1))
                hideSoft(this)
                SpCache.phone = phone1
                SpCache.token = it.gotString("token")
                SpCache.imUserName = it.gotString("IMUserName")
                SpCache.imUserSign = it.gotString("imUserSign")
                SpCache.imAppId = it.gotInt("IMAppid")
                //推送注册
                val pushId = it.gotJson("IMPushID")
                SpCache.pushXiaomiId = pushId.gotLong("XIAOMI")
                SpCache.pushHuaweiId = pushId.gotLong("HUAWEI")
                SpCache.pushOppoId = pushId.gotLong("OPPO")
                SpCache.pushVivoId = pushId.gotLong("VIVO")

                // When save-pass is unchecked, the stored password is overwritten with an empty
                // string, so a previously saved password is cleared on this login.
                SpCache.savedPass = if (checkSavePass.isChecked) pass else ""

                LoginManager.login(base) {
                    toast("登录成功")
                    delay(300) {

                        if (SpCache.transTypeCode <= 0) {
                            openIntent("selectTransType").startFinish()
                        } else {
                            openIntent("main").startFinish {
                                transInAlpha()
                            }
                        }
                    }
                }
            }
    }

    // Set on ACTION_DOWN and cleared on ACTION_MOVE, so a drag never hides the keyboard; only a
    // press that lifts without moving and lands outside every listed view does.
    private var isCanHide = true
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                isCanHide = true
            }
            MotionEvent.ACTION_MOVE -> {
                isCanHide = false
            }
            MotionEvent.ACTION_UP -> {
                if (isCanHide) {
                    if (!inRangeOfView(editPhone0, ev) &&
                        !inRangeOfView(editCode, ev) &&
                        !inRangeOfView(buttonGetCode, ev) &&
                        !inRangeOfView(editPhone1, ev) &&
                        !inRangeOfView(editPass, ev) &&
                        !inRangeOfView(toggleVisible, ev) &&
                        !inRangeOfView(checkSavePass, ev) &&
                        !inRangeOfView(buttonLogin0, ev) &&
                        !inRangeOfView(buttonLogin1, ev) &&
                        !inRangeOfView(viewProtocol0, ev) &&
                        !inRangeOfView(viewProtocol1, ev)
                    ) {
                        hideSoft(this)
                    }
                }
            }
        }
        // The event is always passed on to the superclass, so child views still receive taps that
        // also hid the keyboard.
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        // Stops the countdown before the superclass teardown runs.
        timer?.stop()
        super.onDestroy()
    }
}
