/*
 * Wraps small Android system actions: sharing text through the system chooser, checking whether a
 * package is installed, and playing the default notification sound. Each function uses the
 * caller's Context and keeps no state.
 */
package com.ld.library.util

import android.content.Context
import android.content.Intent
import android.media.RingtoneManager

object SysUtil {

    /**
     * 分享文本
     */
    fun shareText(context: Context, text: String?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
        intent.putExtra(Intent.EXTRA_TITLE, "分享")
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // Wrapping the intent in a chooser makes the system show the app picker instead of opening
        // a remembered default handler.
        context.startActivity(Intent.createChooser(intent, "分享到"))
    }

    /**
     * 是否安装了指定应用
     */
    private fun hasApp(context: Context, packageName: String): Boolean {
        return try {
            // getPackageInfo throws when the package is absent, so reaching the next line means it
            // is installed, and any exception gives false.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 播放默认通知声音
     */
    fun playDefNotification(context: Context) {
        val defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // No sound plays when the device has no default notification sound.
        if (defaultUri != null) {
            val ringTone = RingtoneManager.getRingtone(context, defaultUri)
            ringTone?.play()
        }
    }
}
