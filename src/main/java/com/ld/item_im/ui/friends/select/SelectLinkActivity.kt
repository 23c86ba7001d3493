/*
 * Lists recent contacts and groups and returns the one the user picks to the calling screen as an
 * activity result, then closes. A refresh layout fetches the list from apiIm.recentLinkList and
 * hands it to the adapter. Two form rows open separate friend and group pickers instead. The
 * "check" intent flag decides the result shape: when it is true, every path puts a list under
 * "list"; otherwise a single item goes under "bean". onCreate wires the views and listeners before
 * loadData runs.
 */
package com.ld.item_im.ui.friends.select

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_im.R
import com.ld.library.bean.SelectFriendBean
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.groupHeadUrl
import com.ld.library.util.headUrl
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentBooleanExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuicore.selectFriend
import com.tencent.qcloud.tuicore.selectFriendList
import com.tencent.qcloud.tuicore.selectGroup
import com.tencent.qcloud.tuicore.util.ImageUtil

@Router("selectLink")
class SelectLinkActivity: BaseActivity() {

    /**
     * Read from the launching intent; all three selection paths branch on it.
     */
    private val check by intentBooleanExtra("check")

    /**
     * The recycler view and the refresh layout both use this one adapter instance.
     */
    private val adapter = object :
        QuickAdapter<SelectFriendBean>(R.layout.item_select_link){
        override fun View.convert(
            holder: BaseViewHolder,
            bean: SelectFriendBean
        ) {
            // The divider shows on every row except the first (layoutPosition 0).
            findViewById<View>(R.id.viewLine).visibility = if (holder.layoutPosition > 0) View.VISIBLE else View.GONE
            // Rows with isChar set hide this block, and with it the row's click listener, so they
            // cannot be chosen.
            findViewById<LinearLayout>(R.id.viewContent).visibility = if (!bean.isChar) View.VISIBLE else View.GONE
            //如果是群组
            if (bean.groupId.isNotEmpty()){
                // A group avatar comes from a local file found under the id with a "group_"
                // prefix, e.g. groupId "42" gives "group_42".
                findViewById<KtImageView>(R.id.imageHead)
                    .groupHeadUrl = "file://${
                        ImageUtil.getGroupConversationAvatar(
                            "group_${bean.groupId}"
                        )
                    }"
            }else{
                findViewById<KtImageView>(R.id.imageHead)
                    .headUrl = bean.header
            }
            findViewById<KtTextView>(R.id.textLinkName)
                .text = bean.name
            findViewById<TextView>(R.id.textLinkDesc)
                .text = bean.desc
            // A blank description, including one that is only spaces, hides the text view.
            findViewById<TextView>(R.id.textLinkDesc)
                .visibility = if (bean.desc.isBlank()) View.GONE else View.VISIBLE
            // The tick stays hidden because a tap returns at once instead of toggling a selection.
            findViewById<ImageView>(R.id.imageSelect).visibility = View.GONE
            findViewById<LinearLayout>(R.id.viewContent).setDelayClickListener {
                if (check){
                    // In check mode a single row is still wrapped in a one-element list, so the
                    // caller can always read "list" as a list.
                    setResult(RESULT_OK, Intent().putExtra("list", arrayListOf(bean)))
                }else{
                    setResult(RESULT_OK, Intent().putExtra("bean", bean))
                }
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_link)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView)
            .setAdapter(adapter)
        findViewById<KtRefreshLayout>(R.id.refreshLayout)
            .setAdapter(adapter)
        // Each refresh asks again for the recent list and passes the parsed array to the layout's
        // setData.
        findViewById<KtRefreshLayout>(R.id.refreshLayout)
            .setOnRefresh {
                apiIm.recentLinkList()
                    .okRefreshSuccess(base,
                        findViewById<KtRefreshLayout>(R.id.refreshLayout)) {
                        findViewById<KtRefreshLayout>(R.id.refreshLayout).setData(
                            it.array.toList(SelectFriendBean::class.java))
                    }
            }
    }

    override fun initEvent() {
        findViewById<KtFormSelectView>(R.id.formSelectFriend)
            .setDelayClickListener {
                if (check){
                    // The friend list picker's result goes out unchanged, unlike the group result
                    // below, which is wrapped.
                    selectFriendList {
                        setResult(RESULT_OK, Intent().putExtra("list", it))
                        finish()
                    }
                }else{
                    selectFriend {
                        setResult(RESULT_OK, Intent().putExtra("bean", it))
                        finish()
                    }
                }

            }
        findViewById<KtFormSelectView>(R.id.formSelectGroup)
            .setDelayClickListener {
                // The group picker yields one item, so check mode wraps it in a list to keep the
                // "list" shape.
                selectGroup {
                    if (check){
                        setResult(RESULT_OK, Intent().putExtra("list", arrayListOf(it)))
                    }else{
                        setResult(RESULT_OK, Intent().putExtra("bean", it))
                    }
                    finish()
                }
            }
    }

    override fun loadData() {
        // The initial load goes through the refresh layout, and onCreate calls this only after
        // initView has attached the adapter and the refresh callback.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
    }
}
