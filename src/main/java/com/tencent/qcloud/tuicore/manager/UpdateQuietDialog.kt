/*
 * Shows an app-update prompt whose text and forced mode come from SpUpdate. Closing it by cancel
 * or by the cancel button clears updateLock, stamps UpdateManager.lastUpdateTime and, when the
 * update is forced, finishes the host activity. The update button hands off to installApk, and a
 * separate button opens a download page in the browser.
 */
package com.tencent.qcloud.tuicore.manager

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import com.ld.library.util.IS_DEBUG
import com.lorsator.ktui.KtTextView
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.R

class UpdateQuietDialog(activity: Activity) : BaseDialog(activity, R.layout.dialog_update) {
    override fun ViewGroup.onView() { val root = this
        setAnimation()
        // The forced flag is read once when the view is built, so both close paths below act on
        // that value.
        val force = SpUpdate.isForce

        // Touches outside the dialog no longer cancel it, so closing goes through the cancel
        // listener or the cancel button.
        setCanceledOnTouchOutside(false)

        root.findViewById<Button>(R.id.buttonUpdate).text = "免流量安装"
        dialog.setOnCancelListener {
            updateLock = false
            UpdateManager.lastUpdateTime = System.currentTimeMillis()
            dismiss()
            if (force) {
                activity.finish()
            }
        }
        root.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            // Only this path marks the shown version as ignored; a plain cancel leaves
            // ignoreVersion untouched.
            SpUpdate.ignoreVersion = SpUpdate.version
            updateLock = false
            UpdateManager.lastUpdateTime = System.currentTimeMillis()
            dismiss()
            if (force) {
                activity.finish()
            }
        }
        root.findViewById<Button>(R.id.buttonUpdate).setDelayClickListener {
            installApk(activity)
        }

        root.findViewById<TextView>(R.id.textVersion).text = "V" + SpUpdate.version
        // Semicolons in the description become line breaks, so "a;b" shows as two lines.
        root.findViewById<TextView>(R.id.textDescribe).text = SpUpdate.describe.replace(";", "\n")
        root.findViewById<TextView?>(R.id.textForce)?.isVisible = force
        // In forced mode the cancel button is hidden, leaving cancel as the only close path
        // besides updating.
        root.findViewById<Button?>(R.id.buttonCancel)?.isVisible = !force

        root.findViewById<KtTextView>(R.id.buttonJumpBrowser).setDelayClickListener(0) {
            // The link depends on IS_DEBUG, so debug and release builds open different pages.
            val link = if (IS_DEBUG){
                // 测试签名版本
                "https://www.pgyer.com/DEBUG_APP_ID"
            }else{
                // 正式版本
                "https://www.pgyer.com/RELEASE_APP_ID"
            }
            root.context.startActivity( Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
    }
}
