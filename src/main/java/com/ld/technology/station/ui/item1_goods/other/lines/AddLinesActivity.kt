/*
 * Opens the add-line screen, reached under the router key addLines, and seeds its two area pickers
 * for origin and destination.
 */
package com.ld.technology.station.ui.item1_goods.other.lines

import android.os.Bundle
import com.ld.technology.station.R
import com.ld.technology.station.bean.AreaBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.router.Router
import kotlinx.android.synthetic.main.activity_add_lines.*

@Router("addLines")
class AddLinesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_lines)
        initData()
    }

    override fun initData() {
        // Each picker starts with one blank AreaBean as its only entry.
        areaShowAddView0.setData("选择始发地", arrayListOf(AreaBean()))
        areaShowAddView1.setData("选择目的地", arrayListOf(AreaBean()))
    }
}
