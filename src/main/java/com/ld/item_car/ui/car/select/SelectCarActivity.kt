/*
 * Lists shared vehicles and hands the one the user taps back to the caller. onCreate sets the
 * layout, then initView attaches the adapter and empty view, initEvent wires the search view, and
 * loadData fetches vehicles from apiCar.shareVehicleList using the search text. Each search
 * re-runs that request, and a row tap returns the CarBean as a result.
 */
package com.ld.item_car.ui.car.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.ReplacementTransformationMethod
import com.ld.item_car.R
import com.ld.item_car.view.CarItemHeadView
import com.ld.library.bean.CarBean
import com.ld.library.util.okSuccess
import com.ld.library.view.LdSearchView
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar

@Router("selectCar")
class SelectCarActivity : BaseActivity() {

    /**
     * Each row shows its CarBean in the head view, and tapping the row ends the screen with that
     * bean as the result.
     */
    private val adapter = createAdapter<CarBean>(R.layout.item_select_car) { _, bean ->
        findViewById<CarItemHeadView>(R.id.headView).setData(bean)
        findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
            // Callers read the selected CarBean from the "bean" extra of a RESULT_OK intent.
            setResult(Activity.RESULT_OK, Intent().putExtra("bean", bean))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initView and initEvent look up views
        // from it.
        setContentView(R.layout.activity_car_search)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(inflate(R.layout.layout_list_empty))
    }

    override fun initEvent() {
        // Each search sends a new request with the current text instead of filtering the loaded
        // list.
        findViewById<LdSearchView>(R.id.searchView).setOnSearchListener { loadData() }
        // Shows typed lower-case letters as upper case
        findViewById<LdSearchView>(R.id.searchView).editSearch.transformationMethod =
            object : ReplacementTransformationMethod() {
                override fun getOriginal(): CharArray {
                    // Both arrays hold 26 characters, so each index maps one letter to the other
                    // ('a' to 'A'). The change affects only the display, and the stored text keeps
                    // the case the user typed.
                    return ('a'..'z').toList().toCharArray()
                }

                override fun getReplacement(): CharArray {
                    return ('A'..'Z').toList().toCharArray()
                }
            }
    }

    override fun loadData() {
        apiCar.shareVehicleList(findViewById<LdSearchView>(R.id.searchView).string)
            .okSuccess(base) {
                // Each response replaces the whole list, so the results of an earlier search do
                // not remain.
                adapter.setNewData(it.array.toList())
            }
    }

}
