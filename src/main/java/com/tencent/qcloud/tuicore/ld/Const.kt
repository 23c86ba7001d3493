package com.tencent.qcloud.tuicore.ld

import android.content.Context
import androidx.annotation.ColorInt
import com.ld.item_card.adapter.cardStatusColor
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.util.LoeRouter
import com.lorsator.mvp.util.postBusMsg
import kotlin.reflect.KClass

/**
 * Audit status of a licence or card: 1 审核中, 2 已驳回, 3 已过期, 4 重新审核中, 5 已认证; 0 shows the
 * caller's text.
 */
object Const {
    fun statusName(status: Int, zeroText: String = "未上传"): String {
        return when (status) {
            1 -> "审核中"
            2 -> "已驳回"
            3 -> "已过期"
            4 -> "重新审核中"
            5 -> "已认证"
            else -> zeroText
        }
    }

    @ColorInt
    fun statusColor(status: Int): Int = cardStatusColor(status)
}

private var lastLimitTime = 0L

/**
 * Runs block unless another limited call ran less than 1 s ago; flag false runs it always.
 */
fun limitFun(flag: Boolean, block: () -> Unit) {
    val now = System.currentTimeMillis()
    if (flag && now - lastLimitTime < 1000L) return
    lastLimitTime = now
    block()
}

/** Messages that MainActivity.onBus handles. */
object BusMsg {
    fun startMainScan() = postBusMsg("START_MAIN_SCAN")
    fun openMainMenu() = postBusMsg("OPEN_MAIN_MENU")
}

/** Switches the main page to the tab of this page class. */
fun selectMainTab(cls: KClass<*>) {
    postBusMsg("to" + LoeRouter.getPath(cls.java))
}

const val PRIVACY_URL = "https://h5.example/agreements/privacyAgreement.html"

/** Opens the privacy policy as a web page. */
fun Context.toProtocolPrivacy() {
    openIntent(PRIVACY_URL).putExtra("name", "隐私政策").start()
}
