/*
 * Binds a list of friends, passed in at construction, to rows that show header image, name and
 * mobile. Tapping a row opens that friend's info screen through BaseRouter, keyed by the IM user
 * name rather than the display name.
 */
package com.ld.item_im.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_im.R
import com.ld.item_im.bean.FriendsBean
import com.ld.library.util.headUrl
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.tencent.qcloud.tuicore.BaseRouter

class FriendsAdapter constructor(
    private val base: BaseView,
    list: List<FriendsBean>
) : QuickAdapter<FriendsBean>(R.layout.item_friends, list) {
    override fun View.convert(holder: BaseViewHolder, bean: FriendsBean) {
        // The first row has no top divider, and each later row has one.
        findViewById<View>(R.id.viewLine).visibility = if (holder.layoutPosition > 0) View.VISIBLE else View.GONE
        findViewById<KtImageView>(R.id.imageHead).headUrl = bean.header
        findViewById<TextView>(R.id.textName).text = bean.name
        findViewById<TextView>(R.id.textDescribe).text = bean.mobile
        findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
            BaseRouter.toFriendsInfo(context, bean.IMUserName)
        }
    }
}
