/*
 * Searches for users and shows what the current user can do with each result. The isSearch flag
 * sets the screen's wording and decides which apiIm endpoint loadData calls. The search button,
 * which the keyboard search action also triggers, hides the keyboard and runs loadData. On
 * success, loadData reveals viewResult and replaces the list with the parsed beans. Each row's
 * avatar, button label and tap action depend on bean.state.
 */
package com.ld.item_im.ui.friends.add

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ld.item_im.R
import com.ld.item_im.bean.FriendsAddBean
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_app.intentBooleanExtra
import com.lorsator.mvp.ext_app.showSoft
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.BaseRouter
import kotlinx.android.synthetic.main.activity_friends_add.*

@Router("addFriend")
class FriendsAddActivity : BaseActivity() {
    private val isSearch by intentBooleanExtra("isSearch")

    // The divider shows on every row except position 0, so the first result has no line above it.
    private val adapter: QuickAdapter<FriendsAddBean> = createAdapter(R.layout.item_friends_add) { holder, bean ->
        findViewById<View>(R.id.viewLine).visibility =
            if (holder.layoutPosition > 0) View.VISIBLE else View.GONE

        // Rows with state 1 get a fixed gray avatar instead of bean.header.
        if (bean.state == 1) {
            findViewById<KtImageView>(R.id.imageHead).setImageResource(R.mipmap.icon_mine_head_gray)
        } else {
            findViewById<KtImageView>(R.id.imageHead)
                .headUrl = bean.header
        }
        findViewById<TextView>(R.id.textName).text = bean.name
        // Falls back to the mobile number when orgs is an empty string.
        findViewById<TextView>(R.id.textPhone).text = bean.orgs.ifEmpty { bean.mobile }

        // The button is visible only for states 1 and 3, but its text is still set below for every
        // row.
        findViewById<TextView>(R.id.buttonAdd).visibility =
            if (bean.state == 1 || bean.state == 3) View.VISIBLE else View.GONE
        // The signed-in user's own entry, where IMUserName equals SpCache.imUserName, outranks any
        // state; after that, state 1 is checked, then isMyFriend.
        findViewById<TextView>(R.id.buttonAdd).text = if (bean.IMUserName == SpCache.imUserName) {
            "查看"
        } else {
            if (bean.state == 1) {
                "邀请注册"
            } else {
                if (bean.isMyFriend) "发消息" else "添加"
            }
        }

        findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
            // Taps go to the whole row. State 1 sends an invite to bean.mobile and toasts the
            // server message. State 3 opens the profile with the extra true argument, and every
            // other state opens it without.
            when (bean.state) {
                1 -> apiIm.inviteFriend(bean.mobile).okSuccess(getBase()) {
                    toast(it.msg)
                }

                3 -> {
                    BaseRouter.toFriendsInfo(context, bean.IMUserName, true)
                }

                else -> {
                    BaseRouter.toFriendsInfo(context, bean.IMUserName)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends_add)
        initView()
        initEvent()
    }

    override fun initView() {
        // Search mode changes only the title; otherwise only the hint changes, and loadData reuses
        // that hint in its empty-input toast.
        if (isSearch) {
            titleView.textTitleView.text = "搜索好友"
        } else {
            editSearch.hint = "手机号"
        }
        recyclerView.adapter = adapter
        adapter.setEmptyView(inflate(R.layout.layout_list_empty))
        delay(100) {
            showSoft(editSearch)
        }
    }

    override fun initEvent() {
        // Only an empty field hides the results; new text leaves the old list visible until the
        // next search succeeds.
        editSearch.addTextAfterListener {
            if (it.isEmpty()) {
                viewResult.visibility = View.GONE
            }
        }

        editSearch.setOnEditorSearchListener {
            buttonSearch.performClick()
        }
        buttonSearch.setOnClickListener {
            hideSoft()
            loadData()
        }
    }

    override fun loadData() {
        val search = editSearch.text.trim().toString()
        // Empty or whitespace-only input stops here with a toast, so no request is sent.
        if (search.isEmpty()) {
            toast("请输入${editSearch.hint}")
            return
        }
        val link = if (isSearch) {
            apiIm.searchFriend(editSearch.text.trim().toString())
        } else {
            apiIm.searchAddFriend(editSearch.text.trim().toString())
        }
        link.okSuccess(getBase()) {
            viewResult.visibility = View.VISIBLE
            adapter.setNewData(it.array.toList(FriendsAddBean::class.java))
        }
    }
}
