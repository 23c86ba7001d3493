/*
 * Settings screen that shows the app version, signals a pending update, and stores two playback
 * switches in SpCache. It also opens the password, privacy and about pages. onCreate fills the
 * views, wires the handlers, then calls UpdateManager.loadUpdate. A BusRefreshUpdate event re-runs
 * initData, so the update hint follows SpUpdate.apkPath. Logout and account deregistration both
 * ask for confirmation through DoubleDialog, then log out, close MainActivity and open the login
 * screen.
 */
package com.ld.technology.station.ui.item6_mine.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.okSuccess
import com.ld.library.util.VERSION_NAME
import com.ld.technology.station.R
import com.ld.technology.station.ui.MainActivity
import com.ld.technology.station.ui.item6_mine.AboutActivity
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.ktui.custom.KtSwitch
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.transOut
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.closePage
import com.lorsator.picker.util.XTime
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.ld.toProtocolPrivacy
import com.tencent.qcloud.tuicore.manager.BusRefreshUpdate
import com.tencent.qcloud.tuicore.manager.LoginManager
import com.tencent.qcloud.tuicore.manager.SpUpdate
import com.tencent.qcloud.tuicore.manager.UpdateManager
import com.tencent.qcloud.tuicore.ui.enter.LoginActivity
import com.tencent.qcloud.tuicore.ui.enter.ModifyLoginPassActivity
import com.tencent.qcloud.tuicore.ui.enter.ModifyPayPassActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Router("setting")
class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        initData()
        initEvent()

        UpdateManager.loadUpdate(activity, false)
    }

    /**
     * Runs on the main thread because initData writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBus(bus: BusRefreshUpdate) {
        initData()
    }

    /**
     * A non-empty SpUpdate.apkPath means an APK is ready, so the hint text and update point are
     * shown. An empty path clears the hint and hides the point with GONE, so it takes no layout
     * space.
     */
    override fun initData() {
        findViewById<TextView>(R.id.textVersion).text = "系统版本 V${VERSION_NAME}"
        findViewById<TextView>(R.id.textVersionHint).text = if (SpUpdate.apkPath.isNotEmpty()) "点击立即更新" else ""
        findViewById<View>(R.id.viewUpdatePoint).visibility =
            if (SpUpdate.apkPath.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun initEvent() {
        // Each switch gets its state from SpCache before its listener is attached, so the initial
        // state writes nothing back. Every later toggle is saved at once.
        findViewById<KtSwitch>(R.id.switchPlayAudio).setChecked(SpCache.isPlayAudio)
        findViewById<KtSwitch>(R.id.switchPlayAudio).setOnChecked {
            SpCache.isPlayAudio = it
        }

        findViewById<KtSwitch>(R.id.switchPlayNotice).setChecked(SpCache.isPlayNotice)
        findViewById<KtSwitch>(R.id.switchPlayNotice).setOnChecked {
            SpCache.isPlayNotice = it
        }

        findViewById<KtFormSelectView>(R.id.formProtocolPrivacy).setDelayClickListener {
            toProtocolPrivacy()
        }

        // The server deregistration runs only after the user confirms the dialog.
        findViewById<KtFormSelectView>(R.id.formUnRegister).setOnClickListener {
            DoubleDialog(root, "是否确认注销账号？").show {
                apiMain.unRegister()
                    .okSuccess(base) {
                        // This runs inside the okSuccess callback and shows the server's message
                        // before the local logout.
                        toast(it.msg)

                        LoginManager.logout(base) {
                            // MainActivity is closed before LoginActivity is opened with
                            // startFinish, so the signed-in pages are not left under the login
                            // screen.
                            closePage(MainActivity::class)
                            openIntent(LoginActivity::class)
                                .startFinish {
                                    transOut()
                                }
                        }
                    }
            }
        }

        findViewById<KtFormSelectView>(R.id.formModifyLoginPass).setDelayClickListener {
            // The title and a placeholder phone value of "-" are passed as extras.
            openIntent(ModifyLoginPassActivity::class)
                .putExtra("title", "修改登录密码")
                .putExtra("phone", "-")
                .start()
        }

        findViewById<KtFormSelectView>(R.id.formModifyPayPass).setDelayClickListener {
            openIntent(ModifyPayPassActivity::class)
                .start()
        }

        findViewById<KtFormSelectView>(R.id.formAbout).setDelayClickListener {
            openIntent(AboutActivity::class)
                .start()
        }

        findViewById<KtRelativeLayout>(R.id.buttonVersion).setDelayClickListener {
            // Tapping the version row does nothing unless a stored APK path exists, which matches
            // the hint shown by initData.
            if (SpUpdate.apkPath.isNotEmpty()) {
                UpdateManager.toInstallApk(this)
            }
        }

        findViewById<KtTextView>(R.id.buttonLogout).setOnClickListener {
            DoubleDialog(root, "是否退出登录？").show {
                // This is the same sequence as deregistration but without a server call.
                LoginManager.logout(base) {
                    closePage(MainActivity::class)
                    openIntent(LoginActivity::class)
                        .startFinish {
                            transOut()
                        }
                }
            }
        }

        // The year comes from XTime at runtime, so the notice shows the current year.
        findViewById<TextView>(R.id.textCopyright).text = "皖ICP备20004288号-5A\nCopyright © ${XTime().getYear()} Example Company"
    }

}
