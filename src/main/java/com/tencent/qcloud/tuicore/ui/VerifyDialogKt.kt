/*
 * Runs the callback when SpCache reports the user as verified, and otherwise shows VerifyDialog.
 */
@file:JvmName("VerifyDialogKt")

package com.tencent.qcloud.tuicore.ui

import android.app.Activity
import android.content.Context
import com.tencent.qcloud.tuicore.dao.SpCache

/**
 * 是否验证了
 */
fun Context?.testVerify(ok: (() -> Unit)? = null) {
    this ?: return
    if (SpCache.isVerify) {
        ok?.invoke()
        return
    }
    // A non-Activity context fails this cast and throws.
    VerifyDialog(this as Activity).show()
}
