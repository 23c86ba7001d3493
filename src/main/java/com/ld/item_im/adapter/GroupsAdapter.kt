/*
 * Lists groups by name, each with an avatar loaded from a local file path that ImageUtil derives
 * from the group id. Tapping a row opens that group's chat through ImModel.
 */
package com.ld.item_im.adapter

import android.view.View
import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_im.R
import com.ld.item_im.bean.GroupBean
import com.ld.library.util.groupHeadUrl
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.mvp.list.QuickAdapter
import com.tencent.qcloud.tuicore.util.ImageUtil
import com.tencent.qcloud.tim.demo.ImModel

class GroupsAdapter() : QuickAdapter<GroupBean>(R.layout.item_groups) {
    val openMap = hashMapOf<String, Boolean>()
    override fun View.convert(holder: BaseViewHolder, bean: GroupBean) {
        findViewById<View>(R.id.viewLine).visibility = if (holder.layoutPosition > 0) View.VISIBLE else View.GONE
        findViewById<KtTextView>(R.id.textName).text = bean.name
        findViewById<KtImageView>(R.id.imageHead).groupHeadUrl =
            "file://" + ImageUtil.getGroupConversationAvatar("group_" + bean.groupId)
        findViewById<FrameLayout>(R.id.viewItem).setOnClickListener {
            ImModel.toGroupChat(context, bean.groupId, bean.name)
        }
    }
}
