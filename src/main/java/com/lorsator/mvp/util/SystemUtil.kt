/*
 * Thin wrappers over system services and settings screens, for dialing, the clipboard,
 * notification status and settings, and the device id.
 */
package com.lorsator.mvp.util

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

object SystemUtil {

    /** Opens the dialer with the number filled in. */
    fun callPhone(context: Context, phone: String) {
        // NEW_TASK lets a non-activity context start the page. ACTION_DIAL only fills the dialer
        // and needs no call permission.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun copyToClipboard(context: Context, text: String) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(text, text))
        // The toast is shown after the clip is set, as confirmation.
        SystemToast.toast(context, "已复制")
    }

    fun isNotificationEnabled(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Opens the app's notification settings. */
    fun toSetNotification(context: Context) {
        // EXTRA_APP_PACKAGE selects this app's own notification page.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // NEW_TASK is added so that a non-activity context can start it.
        context.startActivity(intent)
    }

    /** The device's Android id. */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
