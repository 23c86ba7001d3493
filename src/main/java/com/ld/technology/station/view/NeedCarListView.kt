/*
 * Shows an editable vertical list of vehicle requirements, each row with a numbered title, an
 * amount stepper and a delete button. Construction installs a linear layout manager and the
 * adapter, then seeds six rows whose amount starts at 1. Edits from the stepper are written
 * straight back into the row's `Bean`, so the data list holds the current amounts.
 */
package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.technology.station.R
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.list.QuickAdapter

class NeedCarListView : KtRecyclerView {
    private val activity by lazy { context as BaseActivity }
    private val thisAdapter = object : QuickAdapter<Bean>(R.layout.item_need_car) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) {
            val text = findViewById<TextView>(R.id.textTitle)
            // The number comes from the row's position, not from the bean, so after a deletion the
            // remaining rows are renumbered from 1.
            text.text = "要求车辆" + (holder.layoutPosition + 1)
            val subAdd = findViewById<SubAddView>(R.id.subAddAccount)
            // Writing the new value into the bean keeps the amount when the row is rebound or
            // scrolled.
            subAdd.setOnChange(bean.amount) {
                bean.amount = it
            }
            findViewById<KtImageView>(R.id.buttonDelete).setOnClickListener {
                // `Bean` does not override `equals`, so this removes this exact object; the full
                // refresh then renumbers every title.
                data.remove(bean)
                notifyDataSetChanged()
            }
        }
    }

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    private fun initXML() {
        layoutManager = LinearLayoutManager(context)
        itemAnimator = null
        adapter = thisAdapter
        thisAdapter.setNewData(arrayListOf(
                Bean(), Bean(), Bean(), Bean(), Bean(), Bean()
        ))
    }


    class Bean {
        var amount = 1
    }
}
