/*
 * Lets the user search vessels and pick one to return to the calling screen. Each search sends the
 * search view's text to apiCar.shareVehicleList, and the success callback turns the response array
 * into CarBean items that replace the adapter's data. Tapping a row returns that bean under "bean"
 * with RESULT_OK and finishes. onCreate runs initView, initEvent and loadData in that order, so
 * the first request goes out with whatever text the field holds at startup.
 */
package com.ld.item_car.ui.car3.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.ReplacementTransformationMethod
import com.ld.item_car.R
import com.ld.item_car.view.CarItemHeadView
import com.ld.library.bean.CarBean
import com.ld.library.util.okSuccess
import com.ld.library.view.LdSearchView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar

@Router("selectCar3")
class SelectCar3Activity : BaseActivity() {

    /**
     * The lambda's receiver is used as the row view, and holder is not read.
     */
    private val adapter: QuickAdapter<CarBean> =
        createAdapter(R.layout.item_select_car3) { holder, bean -> val view = this
            view.findViewById<CarItemHeadView>(R.id.headView).setData(bean)
            view.findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra("bean", bean))
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_search)
        findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "选择船舶"
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(inflate(R.layout.layout_list_empty))
    }

    override fun initEvent() {
        // Each search reads the field's current text, because loadData reads it when it builds the
        // request.
        findViewById<LdSearchView>(R.id.searchView).setOnSearchListener {
            loadData()
        }
        // Shows lowercase letters typed into the search field as uppercase
        findViewById<LdSearchView>(R.id.searchView).editSearch.transformationMethod =
            object : ReplacementTransformationMethod() {
                // Both arrays hold 26 letters in alphabet order, so each index pairs a letter with
                // its capital. For example, 'c' is at index 2 here and 'C' is at index 2 in the
                // replacement. A transformation method changes only what is drawn, so the field's
                // text keeps the case that was typed.
                override fun getOriginal(): CharArray {
                    return ('a'..'z').toList().toCharArray()
                }

                override fun getReplacement(): CharArray {
                    return ('A'..'Z').toList().toCharArray()
                }
            }
    }

    override fun loadData() {
        apiCar.shareVehicleList(
            findViewById<LdSearchView>(R.id.searchView).string
        ).okSuccess(base) {
            // setNewData replaces the previous rows, so the list shows only the latest response.
            adapter.setNewData(it.array.toList(CarBean::class.java))
        }
    }
}
