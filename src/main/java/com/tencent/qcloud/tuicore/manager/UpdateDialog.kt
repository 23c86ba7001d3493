/*
 * Shows the update prompt for the version stored in SpUpdate and drives the download and install
 * of its apk. onView fills in the version and notes, wires the buttons, and hides the cancel
 * button when the update is forced. toUpdate either reuses a cached apk or starts a download
 * through LoeHttp, keeping the transfer in UpdateManager.link. Both paths set SpUpdate.apkPath
 * before calling installApk.
 */
package com.tencent.qcloud.tuicore.manager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ld.library.util.IS_DEBUG
import com.lorsator.http.HttpFileUtil
import com.lorsator.http.LoeHttp
import com.lorsator.ktui.KtTextView
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.R
import java.io.File

class UpdateDialog(activity: Activity) :
    BaseDialog(activity, R.layout.dialog_update) {

    override fun ViewGroup.onView() {
        val container = this
        setAnimation()
        // Read once when the view is built, so both cancel paths act on this captured value and
        // close the host activity for a forced update.
        val force= SpUpdate.isForce
        setCanceledOnTouchOutside(false)
        // A back-press cancel releases updateLock and stamps lastUpdateTime like the cancel
        // button, but it does not mark the version as ignored.
        dialog.setOnCancelListener {
            updateLock = false
            UpdateManager.lastUpdateTime = System.currentTimeMillis()
            dismiss()
            if (force) {
                activity.finish()
            }
        }

        container.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            // Only an explicit cancel records the shown version in ignoreVersion.
            SpUpdate.ignoreVersion = SpUpdate.version
            updateLock = false
            UpdateManager.lastUpdateTime = System.currentTimeMillis()
            dismiss()
            if (force) {
                activity.finish()
            }
        }

        container.findViewById<Button>(R.id.buttonUpdate).setDelayClickListener {
            val button = container.findViewById<Button>(R.id.buttonUpdate)
            // The button label doubles as state: once an apk is reused or downloaded the label
            // changes, so the next tap installs instead of downloading again.
            if (button.text == "免流量安装") {
                installApk(activity)
            } else {
                toUpdate(container)
            }
        }

        container.findViewById<TextView>(R.id.textVersion).text = "V${SpUpdate.version}"
        container.findViewById<TextView>(R.id.textDescribe).text =
            SpUpdate.describe.replace(";", "\n")

        // When the update is forced, the notice is shown and the cancel button hidden, leaving
        // update or a back-press that finishes the activity.
        container.findViewById<TextView>(R.id.textForce)?.visibility = if (force) {
            View.VISIBLE
        } else {
            View.GONE
        }

        container.findViewById<Button>(R.id.buttonCancel)?.visibility = if (force) {
            View.GONE
        } else {
            View.VISIBLE
        }

        container.findViewById<KtTextView>(R.id.buttonJumpBrowser).setDelayClickListener(0L) {
            val url = if (IS_DEBUG) {
                "https://www.pgyer.com/YOUR_DEBUG_APP_KEY"
            } else {
                "https://www.pgyer.com/YOUR_RELEASE_APP_KEY"
            }
            container.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    private fun toUpdate(container: ViewGroup) {
        // There is one file per version; for version 3.2 the name ends in update3.2.apk under
        // downApkPath.
        val apkPath = HttpFileUtil.downApkPath + "update" + SpUpdate.version + ".apk"
        val apkFile = File(apkPath)
        val current = System.currentTimeMillis()
        // a downloaded apk is reused for up to five days
        val expirationTime = (apkFile.lastModified() + (1000 * 60 * 60 * 24 * 5) - current) / 1000.0

        // expirationTime is the number of seconds left in the five-day window; for a file written
        // four days ago it is about 86400, so the file is reused.
        if (apkFile.exists() && expirationTime > 0) {
            LoeLogger.d("apk未过期" + expirationTime + "s，回用apk：" + apkPath)
            SpUpdate.apkPath = apkPath
            val button = container.findViewById<Button>(R.id.buttonUpdate)
            button.text = "免流量安装"
            installApk(activity)
            busRefreshUpdate()
            return
        }

        // Old apks are cleared and any previous transfer is ended, so only one download writes to
        // the path.
        HttpFileUtil.clearDownApk()
        UpdateManager.link?.end()
        container.findViewById<LinearLayout>(R.id.viewProgress)?.visibility = View.VISIBLE
        // The button stays disabled until either the error or the okString callback enables it
        // again.
        container.findViewById<Button>(R.id.buttonUpdate).isEnabled = false
        UpdateManager.link = LoeHttp.getFile(SpUpdate.apkUrl)
            .save(apkPath)
            .useTemp(true)
            .progress { _, _, d ->
                container.findViewById<TextView>(R.id.textProgress).text =
                    String.format("%.1f", d)
                // The percentage is scaled by ten, so 42.5 becomes 425 and one decimal place of
                // progress is kept.
                container.findViewById<ProgressBar>(R.id.progressBar).progress =
                    (d * 10).toInt()
            }
            .error {
                toast("下载出错，请检查网络")
                container.findViewById<LinearLayout>(R.id.viewProgress)?.visibility = View.GONE
                container.findViewById<Button>(R.id.buttonUpdate).isEnabled = true
            }
            .okString { s ->
                container.findViewById<Button>(R.id.buttonUpdate).isEnabled = true
                container.findViewById<Button>(R.id.buttonUpdate).text = "免流量安装"
                LoeLogger.d("已下载apk：$s")
                // The saved file path reported by the download becomes the apk that installApk
                // uses.
                SpUpdate.apkPath = s
                installApk(activity)
                busRefreshUpdate()
            }
    }


}
