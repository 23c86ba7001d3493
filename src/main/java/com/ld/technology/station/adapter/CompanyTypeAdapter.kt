/*
 * Shows company-type beans as single-select chips. Tapping a chip stores that row's layout
 * position in index, and a full refresh redraws every row so only that one is highlighted.
 * getSelectBean turns the stored position back into a bean, or null.
 */
package com.ld.technology.station.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.technology.station.R
import com.ld.technology.station.bean.CompanyTypeBean
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.list.QuickAdapter

class CompanyTypeAdapter: QuickAdapter<CompanyTypeBean>(R.layout.item_settle_type) {

    /**
     * -1 means nothing is selected yet. It is compared with holder.layoutPosition, so it holds an
     * adapter position and not a bean id.
     */
    var index=-1

    override fun View.convert(holder: BaseViewHolder, bean: CompanyTypeBean) {
        findViewById<KtTextView>(R.id.textView).text=bean.title
        if (index==holder.layoutPosition){
            findViewById<KtTextView>(R.id.textView).setTextColor(KtColor.main)
            findViewById<KtTextView>(R.id.textView).setBackgroundResource(R.drawable.shape_main_select_1)

        }else{
            findViewById<KtTextView>(R.id.textView).setTextColor(KtColor.text)
            findViewById<KtTextView>(R.id.textView).setBackgroundResource(R.drawable.shape_white_corner5)

        }
        findViewById<KtTextView>(R.id.textView).setOnClickListener {
            index=holder.layoutPosition
            // A full refresh is needed so the chip that was highlighted before goes back to the
            // plain text colour and white background.
            notifyDataSetChanged()

        }
    }
    /**
     * With index still -1, or past the end of data after the list shrinks, the lookup throws and
     * the catch returns null.
     */
    fun getSelectBean():CompanyTypeBean?{
        return try {
            data[index]
        }catch (e:Exception){
            null
        }
    }
}
