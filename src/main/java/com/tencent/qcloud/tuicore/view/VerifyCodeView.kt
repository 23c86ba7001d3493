/*
 * Combines a phone field, a code field and a get-code button into one view that asks the server to
 * send an SMS code to the stored phone. The layout is inflated before XML attributes are applied
 * because the phoneTitle and phone setters write into the inflated formPhone. A click runs
 * getCode, which starts the countdown kept in timer; detaching stops it.
 */
package com.tencent.qcloud.tuicore.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ld.library.util.okSuccess
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_java.AsyncTimer
import com.lorsator.mvp.ext_java.timer
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.R
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.SpCache

/**
 * VerifyCodeView 验证码布局
 *
 */
class VerifyCodeView: FrameLayout {
    /**
     * The hosting context must be a BaseActivity, or the first use throws ClassCastException.
     */
    internal val activity by lazy {
        context as BaseActivity
    }

    // 短信验证码类型
    var type: Int = 0

    var phoneTitle = "手机号码"
        set(value) {
            field = value
            findViewById<KtFormEditView>(R.id.formPhone).title = value
        }

    /**
     * The initializer skips the setter, so with the one-argument constructor this value is not
     * shown in formPhone until phone is assigned.
     */
    var phone = SpCache.phone
        set(value) {
            field = value
            findViewById<KtFormEditView>(R.id.formPhone).text = value
        }

    constructor(context: Context) : super(context) {
        initXML(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeView))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeView, defStyleAttr, 0))
    }

    /**
     * typedArray is null only for the code-only constructor; when present it is recycled after its
     * attributes are read.
     */
    private fun initXML(typedArray: TypedArray?) {
        inflate(context, R.layout.view_verify_code, this)
        typedArray?.let {
            type = it.getInt(R.styleable.VerifyCodeView_verify_type, 0)
            phoneTitle = it.getString(R.styleable.VerifyCodeView_verify_phoneTitle) ?: phoneTitle
            phone = it.getString(R.styleable.VerifyCodeView_verify_phone) ?: phone
            it.recycle()
        }
        findViewById<KtTextView>(R.id.buttonGetCode).setDelayClickListener {
            getCode()
        }
    }

    private var codeIntercept: (() -> Boolean)? = null

    /**
     * The check uses the phone property, not text typed into formPhone.
     */
    private fun getCode() {
        codeIntercept?.let {
            if(it()) return
        }

        if (phone.isEmpty()) {
            (context as BaseActivity).toast("手机号不能为空")
            return
        }
        apiMain.sendSmsCode(phone, type).okSuccess(activity) {
            activity.toast("验证码已发送")
            findViewById<KtTextView>(R.id.buttonGetCode).isEnabled = false
            // Each callback value is shown with 秒; at 0 or below, the button is re-enabled,
            // relabelled and the timer reference dropped.
            timer = timer(0, 1000, 60) {
                findViewById<KtTextView>(R.id.buttonGetCode).text = "${it}秒"
                if (it <= 0) {
                    findViewById<KtTextView>(R.id.buttonGetCode).isEnabled = true
                    findViewById<KtTextView>(R.id.buttonGetCode).text = "获取验证码"
                    timer = null
                }
            }
        }
    }

    internal var timer: AsyncTimer? = null
    /**
     * Stops any countdown still held in timer before the view detaches.
     */
    override fun onDetachedFromWindow() {
        timer?.stop()
        super.onDetachedFromWindow()
    }

    // ------------ 对外方法 ------------

    fun testEmpty(): Boolean {
        // Returns true and toasts the code field's hint when no code was entered, so callers can
        // abort on true.
        if (findViewById<KtFormEditView>(R.id.formVerifyCode).isEmpty()) {
            activity.toast(findViewById<KtFormEditView>(R.id.formVerifyCode).hint.toString())
            return true
        }
        return false
    }

    fun getText(): CharSequence {
        return findViewById<KtFormEditView>(R.id.formVerifyCode).text
    }

    /**
     * getCode runs this before sending; returning true cancels the request.
     */
    fun setCodeIntercept(on: () -> Boolean) {
        this.codeIntercept = on
    }
}
