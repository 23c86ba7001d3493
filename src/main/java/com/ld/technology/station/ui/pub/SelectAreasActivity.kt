/*
 * Lets the user pick a set of areas and returns it to the caller. areaShowView holds the current
 * selection, seeded from the "list" extra. areaCheckView browses country, province and city levels
 * and is linked to areaShowView. Each path change updates the breadcrumb labels and the back
 * button. OK returns the selection as "list" with RESULT_OK.
 */
package com.ld.technology.station.ui.pub

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ld.technology.station.R
import com.ld.technology.station.bean.AreaBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import kotlinx.android.synthetic.main.activity_select_areas.*

/**
 * Description    : 选择地点
 */

@Router("selectAreas")
class SelectAreasActivity : BaseActivity() {
    private val title: String by intentStringExtra("title", "选择地点")

    // The caller must pass "list" as a serializable ArrayList of AreaBean, or the cast throws on
    // first use.
    private val list: ArrayList<AreaBean> by lazy {
        intent.getSerializableExtra("list") as ArrayList<AreaBean>
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_areas)
        areaShowView.setData(list)
        initView()
        loadData()
    }


    override fun initView() {
        titleView.textTitleView.text = title
        // Removing an item from the selection redraws the picker rows so they match the changed
        // selection.
        areaShowView.setOnDeleteListener {
            areaCheckView.adapter.notifyDataSetChanged()
        }
        areaCheckView.areaShowView = areaShowView
        // Province and city labels show only when that level is open, and the back button is
        // hidden at country level.
        areaCheckView.setOnPathListener {
            textCity.visibility = if (areaCheckView.nowCity != null) View.VISIBLE else View.GONE
            textProvince.visibility =
                if (areaCheckView.nowProvince != null) View.VISIBLE else View.GONE
            buttonBack.visibility = if (areaCheckView.nowProvince == null) View.GONE else View.VISIBLE
            textProvince.text = areaCheckView.nowProvince?.name ?: ""
            textCity.text = areaCheckView.nowCity?.name ?: ""
        }
        textCountry.setOnClickListener { areaCheckView.reset() }
        // Tapping the province label calls back() only while a city is open.
        textProvince.setOnClickListener {
            if (areaCheckView.nowCity != null)
                areaCheckView.back()
        }
        buttonBack.setOnClickListener { areaCheckView.back() }
        buttonOk.setDelayClickListener {
            // Assumes getData returns an ArrayList, since the cast would fail otherwise.
            setResult(RESULT_OK, Intent().putExtra("list", areaShowView.getData() as ArrayList<AreaBean>))
            finish()
        }
        // Clearing resets the selection to an empty list and redraws the picker.
        buttonClear.setOnClickListener {
            areaShowView.setData(arrayListOf())
            areaCheckView.adapter.notifyDataSetChanged()
        }
    }

    override fun loadData() {
        areaCheckView.loadData()
    }
}
