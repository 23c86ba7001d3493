/*
 * Shows a searchable list of group chats and returns the one the user taps to the calling screen.
 * onCreate inflates the layout, wires the refresh layout and the search box, then starts a load.
 * The load itself runs in the refresh callback, which queries groups matching the current search
 * text and puts the parsed beans into the adapter. A row tap sets RESULT_OK with the bean under
 * "bean" and closes the screen.
 */
package com.ld.item_im.ui.friends.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ld.item_im.R
import com.ld.library.bean.SelectFriendBean
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.headUrl
import com.ld.library.view.LdSearchView
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtLetterBar
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.ext_view.setSpecTextColor
import com.lorsator.mvp.initer.StyleToast
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm
import java.io.Serializable

@Router("selectGroup")
class SelectGroupActivity : BaseActivity() {
    /**
     * Drops the alpha byte and keeps red, green and blue as hex, so a main color of 0xFF3A7BFF
     * becomes "#3A7BFF".
     */
    internal val mainColor =
        String.format("#%02X%02X%02X", KtColor.main shr 16 and 0xFF, KtColor.main shr 8 and 0xFF, KtColor.main and 0xFF)

    // Item binding: the receiver is the item view, the search keyword is highlighted in the main color
    private val adapter: QuickAdapter<SelectFriendBean> = createAdapter(R.layout.item_select_link) { _, bean ->
        findViewById<LinearLayout>(R.id.viewContent).visibility = if (!bean.isChar) View.VISIBLE else View.GONE
        findViewById<KtImageView>(R.id.imageHead).headUrl = bean.header
        findViewById<TextView>(R.id.textLinkDesc).visibility = if (bean.desc.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<KtTextView>(R.id.textLinkName).setSpecTextColor(bean.name, this@SelectGroupActivity.findViewById<LdSearchView>(R.id.searchView).string, mainColor)
        findViewById<TextView>(R.id.textLinkDesc).setSpecTextColor(bean.desc, this@SelectGroupActivity.findViewById<LdSearchView>(R.id.searchView).string, mainColor)
        // The selection mark stays hidden because one tap picks the group and returns at once.
        findViewById<ImageView>(R.id.imageSelect).visibility = View.GONE
        findViewById<LinearLayout>(R.id.viewContent).setDelayClickListener {
            // The cast chooses the Serializable overload of putExtra; callers read the result
            // under the key "bean".
            setResult(Activity.RESULT_OK, Intent().putExtra("bean", bean as Serializable))
            finish()
        }
    }
    private val toastLetter by lazy {
        StyleToast(activity, R.layout.toast_letter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_friend)
        // initView must run before loadData, because the refresh callback that does the loading is
        // only registered there.
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        val titleView = findViewById<KtTitleView>(R.id.titleView)
        titleView.textTitleView.text = "选择群聊"
        var letterBar = findViewById<KtLetterBar>(R.id.letterBar)
        letterBar.visibility = View.GONE

        findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnRefresh {
            // The search text is read when each refresh runs, so every request uses the current
            // keyword; on success the response array replaces the list.
            apiIm.selectGroupList(findViewById<LdSearchView>(R.id.searchView).string).okRefreshSuccess(base, findViewById<KtRefreshLayout>(R.id.refreshLayout)) {
                findViewById<KtRefreshLayout>(R.id.refreshLayout).setData(it.array.toList<SelectFriendBean>())
            }
        }
    }

    override fun initEvent() {
        // Each search starts a full reload instead of filtering the rows already loaded.
        findViewById<LdSearchView>(R.id.searchView).setOnSearchListener {
            loadData()
        }
    }

    override fun loadData() {
        // Loading goes through the refresh layout, so the request exists only in the callback set
        // in initView.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
    }
}
