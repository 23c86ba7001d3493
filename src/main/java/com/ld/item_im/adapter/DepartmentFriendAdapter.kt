/*
 * Shows one list that mixes users and departments, using a single row layout with two alternative
 * sub-views. setJsonData joins the JSON user array and department array into one list, users
 * first, and hands it to the adapter. convert then shows the sub-view that fits each entry and
 * sends every row click to the caller's onSelect callback.
 */
package com.ld.item_im.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_im.R
import com.ld.item_im.ui.friends.select.SelectDepartmentFriendActivity
import com.ld.library.util.headUrl
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.mvp.list.QuickAdapter

import org.json.JSONObject

class DepartmentFriendAdapter constructor(private val onSelect: (bean: SelectDepartmentFriendActivity.Bean) -> Unit) :
    QuickAdapter<SelectDepartmentFriendActivity.Bean>(R.layout.item_select_department_friend) {
    override fun View.convert(
        holder: BaseViewHolder,
        bean: SelectDepartmentFriendActivity.Bean
    ) {
        // The divider is shown on every row except the first.
        findViewById<View>(R.id.viewLine).visibility =
            if (holder.layoutPosition > 0) View.VISIBLE else View.GONE
        // Both sub-views are hidden before one is chosen. Rows are reused, so a row could
        // otherwise keep the sub-view from an earlier bind and show both.
        findViewById<KtLinearLayout>(R.id.viewItem1).visibility = View.GONE
        findViewById<KtRelativeLayout>(R.id.viewItem2).visibility = View.GONE
        // Entries with an id are departments, the rest are users
        if (bean.id.isNotEmpty()) {
            findViewById<KtLinearLayout>(R.id.viewItem1).visibility = View.VISIBLE
            // Uses full-width parentheses, e.g. title "Sales" with userCount 5 shows "Sales（5）".
            findViewById<TextView>(R.id.textName1).text =
                bean.title + "（" + bean.userCount + "）"
            findViewById<KtLinearLayout>(R.id.viewItem1)
                .setOnClickListener { onSelect(bean) }
        } else {
            findViewById<KtRelativeLayout>(R.id.viewItem2).visibility = View.VISIBLE
            findViewById<KtImageView>(R.id.imageHead2).headUrl = bean.header
            // An empty name falls back to the mobile number.
            findViewById<TextView>(R.id.textName2).text = bean.name.ifEmpty { bean.mobile }
            findViewById<TextView>(R.id.textDescribe).text = bean.role
            findViewById<KtRelativeLayout>(R.id.viewItem2)
                .setOnClickListener { onSelect(bean) }
        }
    }

    fun setJsonData(json: JSONObject) {
        // Users are the list that gets extended, so they come before departments in the final
        // data.
        val l1 = json.gotArray("lUserInfo").toList<SelectDepartmentFriendActivity.Bean>()
        val l2 = json.gotArray("lOrgInfo").toList<SelectDepartmentFriendActivity.Bean>()
        l1.apply {
            addAll(l2)
        }.also { setNewData(it) }
    }
}
