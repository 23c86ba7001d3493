/*
 * Hosts the app's main tabbed screen: it builds a fragment pager and a bottom tab bar from the
 * cached menu JSON, then routes bus messages and scanned QR codes to pages. initTab fills
 * fragItems and the tab data together, so a tab index is also a pager index, which selectTab
 * relies on. Most page openings go through testVerify, and a few paths are checked against a fixed
 * phone number. The logout receiver and the tick are set up in onCreate and released in onDestroy.
 */
package com.ld.technology.station.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.ld.library.BaseApp
import com.ld.library.bean.MenuBean
import com.ld.library.dialog.DoubleDialog
import com.ld.library.dialog.MainMenuPop
import com.ld.library.util.SHARE_URL
import com.ld.library.util.TransType
import com.ld.library.util.Url
import com.ld.technology.station.R
import com.ld.technology.station.dynamic.X5WebFragment
import com.ld.technology.station.ui.item1_goods.GoodsFragment
import com.ld.technology.station.ui.item1_goods.OrderInfoActivity
import com.ld.technology.station.ui.item20_stage.StageFragment
import com.ld.technology.station.ui.item6_mine.MineFragment
import com.ld.technology.station.ui.item6_mine.trans_type.SelectTransTypeActivity
import com.lorsator.camera.LoeCamera
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.toList
import com.lorsator.ktui.util.KtFragItem
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.transOut
import com.lorsator.mvp.ext_java.expBoolean
import com.lorsator.mvp.util.LoeRouter
import com.lorsator.mvp.util.SystemToast
import com.lorsator.mvp.util.SystemUtil
import com.lorsator.mvp.util.UIDialog
import com.lorsator.mvp.util.closePage
import com.lorsator.router.Router
import com.lorsator.scan.LoeScan
import com.tencent.qcloud.tuicore.BaseRouter
import com.tencent.qcloud.tuicore.ServiceInitializer
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.manager.LoginManager
import com.tencent.qcloud.tuicore.ui.enter.LoginActivity
import com.tencent.qcloud.tuicore.ui.testVerify
import kotlinx.android.synthetic.main.activity_main.*

@Router("main")
class MainActivity : BaseActivity() {
    // Filled only in initTab. Each entry is added alongside its MenuBean in tabMenus, so index i
    // here is tab i in tabView.
    private lateinit var fragItems: ArrayList<KtFragItem>

    // Started in onCreate, run again on every onResume and stopped in onDestroy.
    private val tick by lazy { MainTick(this) }
    private val menuPop by lazy { MainMenuPop(this) }

    // Logs out only when the broadcast's phone equals the cached phone and the app is in the
    // background. It then closes MainActivity pages and replaces them with LoginActivity.
    private val receiver = object :BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            val phone=intent.getStringExtra("phone")
            if(phone==SpCache.phone){
                if(!BaseApp.isForeground){
                    LoginManager.logout {
                        closePage(MainActivity::class)
                        openIntent(LoginActivity::class).startFinish {
                            transOut(this@MainActivity)
                        }
                    }
                }
            }
        }
    }
    // First back press sets this and shows a toast, and a press while it is still true exits. How
    // long it stays true is up to the expBoolean delegate.
    private var isBack by expBoolean(1.4)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        BaseApp.loginTime = System.currentTimeMillis()
        initTab()
        tick.start()
        testNotification()
        LoeCamera.clearPhoto(activity)
        // Paired with unregisterReceiver in onDestroy, so the receiver lives as long as this
        // activity.
        registerReceiver(receiver, IntentFilter("com.ld.LOGOUTdriver"))
    }
    override fun onResume() {
        super.onResume()
        tick.run()
        // Swiping between pages is allowed only for verified users. It is re-read on each resume,
        // so a verification finished elsewhere takes effect on return.
        viewPager.canMove=SpCache.isVerify
    }

    override fun onBus(msg: String) {
        // Every "to" in the message is removed, not just the prefix. For example "toGoods" becomes
        // "Goods", but "tostore" becomes "sre".
        if (msg.startsWith("to")) {
            selectTab(msg.replace("to", ""))
            return
        }
        when (msg) {
            "UPDATE_POINT" -> {
                tabView.updatePoint()
            }
            "OPEN_MAIN_MENU" ->{
                testVerify {
                    menuPop.show(window.decorView)
                }
            }
            "START_MAIN_SCAN" ->{
                // The scanner is not offered for this one cached phone number.
                if (SpCache.phone == "13000000000") {
                    SystemToast.toast(ServiceInitializer.getAppContext(), "暂不支持该功能")
                } else {
                    LoeScan.scan(this, object : LoeScan.OnStringCallback {
                        override fun onString(content: String) {
                            // Only text containing a colon is treated as a URL for qrLogic, and
                            // any exception from it is logged. Other text is shown as a toast.
                            if (content.contains(":")) {
                                try {
                                    qrLogic(content)
                                } catch (e: Exception) {
                                    Log.e("AndroidRuntime","$e")
                                }
                            } else toast(content)
                        }
                    })
                }
            }
        }
    }

    private fun qrLogic(content: String) {
        val url = Url(content)
        // The "scan" query parameter picks the branch. Anything unmatched falls through to the
        // generic URL handling.
        val path = url.getParam("scan")
        when (path) {
            "car" -> {
                val id = url.getParam("id")
                testVerify {
                    openIntent("carPickInfo?id=$id").start()
                }
            }
            "username" -> {
                val id = url.getParam("id")
                testVerify {
                    BaseRouter.toFriendsInfo(this, id)
                }
            }
            "orderdetail", "orderdetail1", "orderdetail3" -> {
                val id = url.getParam("id")
                val type = try {
                    // The suffix after "orderdetail" is the transport type: "orderdetail3" gives
                    // "3", then 3.0, then 3. Plain "orderdetail" leaves an empty string, which
                    // fails to parse and gives 0.
                    path.replace("orderdetail", "").toDouble().toInt()
                } catch (e: Exception) {
                    0
                }

                testVerify {
                    // The order opens only if its type matches the current TransType. Otherwise a
                    // dialog offers to switch the transport type.
                    if (type == TransType.type) {
                        openIntent(OrderInfoActivity::class).putExtra("id", id).start()
                    } else {
                        DoubleDialog(this)
                            .title("订单类型不匹配")
                            .msg("该订单为${TransType.getTypeName(type)}订单，是否去切换运输类型")
                            .show {
                                openIntent(SelectTransTypeActivity::class).start()
                            }
                    }
                }
            }
            else -> {
                // Web pages get the JsApi bridge, so a scanned web address opens only on the app's
                // own web host (SHARE_URL's); any other is shown as text.
                if (content.trim().startsWith("http", true) &&
                    url.path.substringBefore("/") != Url(SHARE_URL).path.substringBefore("/")) {
                    toast(content)
                    return
                }
                testVerify {
                    openIntent(url.string).start()
                }
            }

        }
    }

    private fun testNotification() {
        // The same fixed phone number as the scan path gets a toast instead of a permission check.
        if (SpCache.phone == "13000000000") {
            SystemToast.toast(ServiceInitializer.getAppContext(), "暂不支持该功能")
        } else if (SpCache.isVerify) {
            if (!SystemUtil.isNotificationEnabled(this)) {
                UIDialog(this).msg("缺少通知权限，是否前往设置？")
                    .show {
                        SystemUtil.toSetNotification(this)
                    }
            }
        }
    }

    private fun initTab() {
        val json = Json(SpCache.appBasicsData)
        val menus = json.gotArray("bottomMenu").toList(MenuBean::class.java)
        val rightMenus = json.gotArray("rightTopMenu").toList(MenuBean::class.java)

        // With no bottom menu configured, a single "mine" tab is shown so the pager is never
        // empty.
        if (menus.isEmpty()) {//兜底展示
            menus.add(MenuBean().apply {
                title = "我的"
                icon = "tab_mine_unselect"
                checkedIcon = "tab_mine_select"
                url = "native://mine"
            })
        }

        fragItems = ArrayList()
        val tabMenus = ArrayList<MenuBean>()
        for (menu in menus) {
            val url = Url(menu.url)
            try {
                // An http menu becomes a web fragment carrying its URL. Other menus are resolved
                // through LoeRouter and kept only if the class is a Fragment. Only native menus
                // get menu.path, so web tabs never match the safe list.
                if (menu.url.startsWith("http")) {
                    fragItems.add(
                        KtFragItem(
                            X5WebFragment::class,
                            url.path
                        ).addArg("sId", menu.id).addArg("url", menu.url)
                    )
                    tabMenus.add(menu)
                } else {
                    // If getClass or Url throws, the empty catch below skips just this menu and
                    // the loop continues.
                    val cla = LoeRouter.getClass(url.path)
                    menu.path = url.path
                    if (Fragment::class.java.isAssignableFrom(cla)) {
                        val item = KtFragItem(cla as Class<Fragment>, url.path).addArg("sId", menu.id)
                        fragItems.add(item)
                        tabMenus.add(menu)
                    }
                }
            } catch (e: Exception) {
            }
        }
        //不拦截的页面
        val safes = listOf(
            LoeRouter.getPath(GoodsFragment::class.java),
            LoeRouter.getPath(StageFragment::class.java),
            LoeRouter.getPath(MineFragment::class.java)
        )
        menuPop.setData(rightMenus)
        viewPager.setFragItems(fragItems)
        tabView.setData(tabMenus)
        // Taps on the goods, stage and mine tabs pass through. Any other tab returns true unless
        // testVerify runs its block before returning and sets the flag to false.
        tabView.onItemIntercept = { _, _, bean ->
            if (safes.contains((bean as MenuBean).path)) {
                false
            } else {
                var bool = true
                testVerify{
                    bool=false
                }
                bool
            }
        }
        // Keeps every tab page alive, so switching tabs does not recreate fragments.
        viewPager.offscreenPageLimit = fragItems.size

        // Opens on the goods tab or the stage tab. If both exist, select is called for each in
        // index order.
        selectTab(LoeRouter.getPath(GoodsFragment::class.java), LoeRouter.getPath(StageFragment::class.java))
    }

    // The default "-" matches no path in normal use, so a single-path call selects only path1.
    private fun selectTab(path1: String, path2: String = "-") {
        fragItems.forEachIndexed { index, ktFragItem ->
            if (ktFragItem.path == path1||ktFragItem.path == path2) {
                tabView.select(index)
            }
        }
    }

    override fun onBackPressed() {
        if (isBack) {
            super.onBackPressed()
        } else {
            isBack = true
            SystemToast.toast(this, "再按一次退出")
        }
    }
    override fun onDestroy() {
        // Unregistered before super.onDestroy so the receiver cannot fire into a destroyed
        // activity, and the tick is stopped alongside it.
        unregisterReceiver(receiver)
        tick.stop()
        super.onDestroy()
    }
}
