/*
 * Shows the app version on the update row and a dot whenever SpUpdate.apkPath is non-empty, and
 * redraws both each time a BusRefreshUpdate event is delivered on the main thread. onCreate
 * inflates the layout, fills and wires the views, and only then calls UpdateManager.loadUpdate
 * with false. Tapping the update row calls toInstallApk only when a path is stored. Tapping the
 * phone row dials the trimmed text of textPhone.
 */
package com.ld.technology.station.ui.item6_mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ld.library.util.IS_DEBUG
import com.ld.library.util.VERSION_NAME
import com.ld.technology.station.R
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.SystemUtil
import com.tencent.qcloud.tuicore.manager.BusRefreshUpdate
import com.tencent.qcloud.tuicore.manager.SpUpdate
import com.tencent.qcloud.tuicore.manager.UpdateManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        initData()
        initEvent()
        UpdateManager.loadUpdate(getActivity(), false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBus(bus: BusRefreshUpdate) {
        initData()
    }

    override fun initData() {
        // Debug builds append a label after the version name, and release builds show the bare
        // name.
        if (IS_DEBUG) {
            findViewById<KtFormSelectView>(R.id.formUpdate).text = "$VERSION_NAME 测试版"
        } else {
            findViewById<KtFormSelectView>(R.id.formUpdate).text = VERSION_NAME
        }
        // The dot is removed with GONE rather than hidden, so it takes no space when no path is
        // stored.
        findViewById<View>(R.id.viewPoint)?.visibility = if (SpUpdate.apkPath.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun initEvent() {
        findViewById<KtFormSelectView>(R.id.formUpdate).setDelayClickListener {
            if (SpUpdate.apkPath.isNotEmpty()) {
                UpdateManager.toInstallApk(this@AboutActivity)
            }
        }
        findViewById<KtFormSelectView>(R.id.formPhone).setDelayClickListener {
            // If textPhone is missing or is not a TextView, an empty string is passed instead.
            SystemUtil.callPhone(
                this,
                (findViewById<View>(R.id.textPhone) as? TextView)?.text?.trim()?.toString() ?: ""
            )
        }
    }
}
