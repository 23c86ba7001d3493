/*
 * Binds each line search result. The arrow toggles a detail list, and a tap on the row returns
 * that Bean to the calling screen as its activity result.
 */
package com.ld.technology.station.ui.item1_goods.publisher

import android.app.Activity
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import kotlinx.android.synthetic.main.item_line_search.view.*

class LineSearchAdapter(private val activity: SelectLineActivity, layoutId: Int) :
    QuickAdapter<SelectLineActivity.Bean>(layoutId) {

    override fun View.convert(holder: BaseViewHolder, bean: SelectLineActivity.Bean) {
        lineInfoListView.visibility = if (bean.isExpand) View.VISIBLE else View.GONE
        buttonArrow.scaleY = if (bean.isExpand) -1f else 1f
        buttonArrow.setOnClickListener {
            // The flag lives on the bean, so convert restores the expanded state and the flipped
            // arrow when the row is bound again.
            bean.isExpand = !bean.isExpand
            lineInfoListView.visibility = if (bean.isExpand) View.VISIBLE else View.GONE
            buttonArrow.scaleY = if (bean.isExpand) -1f else 1f
        }
        viewItem.setDelayClickListener {
            // The key bean matches the one selectLine reads back.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("bean", bean))
            finish()
        }
    }
}
