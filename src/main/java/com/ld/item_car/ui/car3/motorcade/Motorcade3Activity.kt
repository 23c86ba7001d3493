/*
 * Shows two paged lists behind tabs: the user's fleet and a record of applications. Each
 * KtRefreshLayout is paired with its own adapter and its own loader callback. That callback
 * requests the layout's current page and hands the parsed rows back to the same layout together
 * with the refresh flag. loadData triggers a refresh of both lists. Bus messages refresh one list
 * each. The add button invites a selected car and then reloads both lists.
 */
package com.ld.item_car.ui.car3.motorcade

import android.os.Bundle
import android.widget.Button
import com.ld.item_car.R
import com.ld.item_car.adapter.MotorcadeAdapter
import com.ld.item_car.adapter.MotorcadeRecordAdapter
import com.ld.library.bean.CarBean
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.okSuccess
import com.ld.library.view.TextTabView
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.selectAllCar
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuicore.api.apiShip
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.manager.AppDataManager

@Router("motorcade3")
class Motorcade3Activity : BaseActivity() {

    /**
     * Both adapters are built when the activity is constructed and are attached to their views in
     * initView.
     */
    private val adapter1 = MotorcadeAdapter(base)
    private val adapter2 = MotorcadeRecordAdapter(base)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motorcade)
        initView()
        initEvent()
        loadData()
    }

    /**
     * "UPDATE_0" maps to the fleet list and "UPDATE_1" to the record list; any other message is
     * ignored.
     */
    override fun onBus(msg: String) {
        when (msg) {
            "UPDATE_0" -> findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData(true)
            "UPDATE_1" -> findViewById<KtRefreshLayout>(R.id.refreshLayout2).loadData(true)
        }
    }

    override fun initView() {
        // The tab labels are in the same order as the two lists: fleet first, records second.
        findViewById<TextTabView>(R.id.tabView).datas = listOf("我的船队", "申请记录")
        findViewById<Button>(R.id.buttonAdd).text = "添加船舶"

        // The title is set only in the callback, after loadUserInfo completes, so it uses the name
        // then held in SpCache.
        AppDataManager.loadUserInfo(base, true) {
            findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "${SpCache.name}的船队"
        }

        findViewById<KtRecyclerView>(R.id.recyclerView1).adapter = adapter1
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).setAdapter(adapter1)

        findViewById<KtRecyclerView>(R.id.recyclerView2).adapter = adapter2
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).setAdapter(adapter2)

        // The fleet loader reads the page counter from refreshLayout1 at call time and passes 1 as
        // the second argument. okRefreshSuccess receives the same layout and refresh flag.
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).setOnLoaData { refresh ->
            apiShip.motorcadeList(
                findViewById<KtRefreshLayout>(
                    R.id.refreshLayout1
                ).page, 1
            ).okRefreshSuccess(base, findViewById<KtRefreshLayout>(R.id.refreshLayout1), refresh) {
                // The response's top-level array is parsed into CarBean rows; setData receives the
                // refresh flag along with them.
                val list = it.array.toList(CarBean::class.java)
                findViewById<KtRefreshLayout>(R.id.refreshLayout1).setData(list, refresh)
            }
        }

        // The record loader follows the fleet loader's pattern but takes only the page argument.
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).setOnLoaData { refresh ->
            apiShip.motorcadeRecordList(
                findViewById<KtRefreshLayout>(
                    R.id.refreshLayout2
                ).page
            ).okRefreshSuccess(base, findViewById<KtRefreshLayout>(R.id.refreshLayout2), refresh) {
                // Record rows are parsed into CarBean as well, so both adapters receive the same
                // bean type.
                val list = it.array.toList(CarBean::class.java)
                findViewById<KtRefreshLayout>(R.id.refreshLayout2).setData(list, refresh)
            }
        }
    }

    override fun initEvent() {
        findViewById<Button>(R.id.buttonAdd).setDelayClickListener {
            // After a car is picked, an invite is sent for its id. On success the server message
            // is shown and both lists are refreshed.
            selectAllCar { car ->
                apiIm.inviteJoinMotorcade(car.id).okSuccess(base) {
                    toast(it.msg)
                    loadData()
                }
            }
        }
    }

    override fun loadData() {
        // true is passed as the refresh flag, the same flag the loaders receive, for both layouts.
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData(true)
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).loadData(true)
    }
}
