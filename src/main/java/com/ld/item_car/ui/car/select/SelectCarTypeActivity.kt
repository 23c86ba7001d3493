/*
 * Lets the user pick a vehicle model name from a list that is searched locally. Names cached in
 * preferences feed SameEngine at once through initData. loadData then fetches vehicleModelList,
 * overwrites the cache and calls initData again. search shows every name when the box is empty,
 * otherwise up to nine ranked matches. Tapping a row returns its name under the "name" extra.
 */
package com.ld.item_car.ui.car.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ld.item_car.R
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.picker.util.SameEngine
import com.lorsator.picker.util.SameEngine.SameBean
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import org.json.JSONObject

@Router("selectCarType")
class SelectCarTypeActivity : BaseActivity() {

    private val sameEngine = SameEngine()
    /**
     * This JSONArray is kept in preferences, so the model names from the last fetch are there on
     * the next launch.
     */
    private var cacheData by spJsonArray()

    private val adapter = createAdapter<SameBean>(R.layout.item_select_car_type) { holder, bean ->
        findViewById<View>(R.id.viewLine).visibility =
            if (holder.layoutPosition > 0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.textName).text = bean.name
        findViewById<LinearLayout>(R.id.viewItem).setDelayClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("name", bean.name))
            this@createAdapter.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_car_type)
        initView()
        // initData runs before loadData, so cached names appear while the network request is in
        // flight.
        initData()
        initEvent()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(inflate(R.layout.layout_list_empty))
    }

    override fun initData() {
        // Entries for which gotString("text") yields null are dropped by mapNotNull.
        sameEngine.list = cacheData.toList<JSONObject>().mapNotNull {
            it.gotString("text")
        }
        search()
    }

    override fun loadData() {
        // The third argument is "" only when the cache is empty and null otherwise, so a first
        // load and a refresh call okSuccess differently.
        apiCar.vehicleModelList().okSuccess(base, false, if (cacheData.length() == 0) "" else null) {
            cacheData = it.array
            initData()
        }
    }

    override fun initEvent() {
        // Every edit re-runs search, so results follow the typing without a button press.
        findViewById<KtEditText>(R.id.editSearch).addTextAfterListener {
            search()
        }
        findViewById<KtEditText>(R.id.editSearch).setOnEditorSearchListener {
            // The keyboard search action goes through the button, so it also hides the keyboard.
            findViewById<KtTextView>(R.id.buttonSearch).performClick()
        }
        findViewById<KtTextView>(R.id.buttonSearch).setOnClickListener {
            hideSoft()
            search()
        }
    }

    private fun search() {
        val key = findViewById<KtEditText>(R.id.editSearch).text.trim().toString()
        if (key.isEmpty()) {
            adapter.setNewData(sameEngine.list.map {
                SameBean().apply {
                    name = it
                }
            })
        } else {
            // Match threshold grows with the key length, capped at 100
            var max = findViewById<KtEditText>(R.id.editSearch).length() * 11f
            if (max > 100) max = 100f
            val list = sameEngine.setKey(findViewById<KtEditText>(R.id.editSearch).text.trim().toString())
                .getOrderList(max)
            // Only the first nine matches are shown. For example, 15 matches show subList(0, 9),
            // which is indices 0 to 8.
            if (list.size > 9) {
                adapter.setNewData(list.subList(0, 9))
            } else {
                adapter.setNewData(list)
            }
        }
    }

}
