/*
 * Shows a searchable friend list grouped under letter header rows and returns the friends the user
 * picks to the calling screen. onCreate wires the title bar and refresh callback in initView, then
 * the search box and letter bar in initEvent, and then calls loadData to fetch the list. Each
 * fetch sends the current search text to apiIm.selectFriendsList and inserts a header row before
 * each new letter. When the "check" extra is true, the title bar switches between single and
 * multi-select, and picked ids collect in set until the title's "完成" action returns them.
 * Otherwise, tapping a row returns that one friend.
 */
package com.ld.item_im.ui.friends.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearSmoothScroller
import com.ld.item_im.R
import com.ld.library.bean.SelectFriendBean
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.headUrl
import com.ld.library.view.LdSearchView
import com.lorsator.json_ext.create
import com.lorsator.json_ext.toBean
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtLetterBar
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.intentBooleanExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.ext_view.setSpecTextColor
import com.lorsator.mvp.initer.StyleToast
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm
import java.io.Serializable
import org.json.JSONObject

//选好友
@Router("selectFriend")
class SelectFriendActivity : BaseActivity() {
    /**
     * Read from the "check" intent extra; only then does the title get its mode toggle, and
     * results go back as a list under "list" instead of a single "bean".
     */
    private val check by intentBooleanExtra("check")
    /**
     * True means multi-select; it can only flip while set is empty.
     */
    var isDouble = false
    private val toastLetter by lazy { StyleToast(getActivity(), R.layout.toast_letter) }
    /**
     * Ids of the ticked friends; nothing clears it, so picks survive new searches and refreshes.
     */
    var set = HashSet<String>()
    /**
     * Filled only by the first load that finds it empty; later searches leave it unchanged, and
     * the multi-select result is looked up here.
     */
    var allList = arrayListOf<SelectFriendBean>()

    /**
     * Unpacks the packed colour int into "#RRGGBB" and drops alpha, e.g. 0xFF3366CC becomes
     * "#3366CC".
     */
    val mainColor =
        KtColor.main.run { String.format("#%02X%02X%02X", this shr 16 and 0xff, this shr 8 and 0xff, this and 0xff) }//获取主体颜色


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_friend)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        if (check) {
            findViewById<KtTitleView>(R.id.titleView).showRightText("多选")
            findViewById<KtTitleView>(R.id.titleView).setRightListener {
                // With nothing ticked the right text toggles the mode; once something is ticked
                // the same text acts as the done button.
                if (set.isEmpty()) {
                    isDouble = !isDouble
                    findViewById<KtTitleView>(R.id.titleView).showRightText(if (isDouble) "单选" else "多选")
                    // A full rebind is needed because each row's check icon and click handler
                    // depend on isDouble at bind time.
                    adapter.notifyDataSetChanged()
                } else {
                    setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra(
                            "list",
                            allList.filter { set.contains(it.id) } as Serializable
                        )
                    )
                    finish()
                }
            }
        }
        findViewById<KtRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnRefresh {
            // Sends the search box text, so each refresh returns only matching friends.
            apiIm.selectFriendsList(
                findViewById<LdSearchView>(R.id.searchView).string
            ).okRefreshSuccess(
                base,
                findViewById<KtRefreshLayout>(R.id.refreshLayout)
            ) {
                val list = arrayListOf<SelectFriendBean>()
                it.gotArray("lShareFriends")?.apply {
                    // Holds the previous item's letter; a header is added only when the letter
                    // changes. For example, items A, A, B give header A, two items, header B and
                    // an item, and the letter bar records A→0 and B→3.
                    var char = ""
                    for (i in 0 until length()) {
                        val item: SelectFriendBean =
                            (this[i] as JSONObject).toBean(create())
                        if (item.char != char) {
                            char = item.char
                            findViewById<KtLetterBar>(R.id.letterBar).setTitle(
                                char,
                                list.size
                            )
                            list.add(
                                SelectFriendBean(char)
                            )
                        }
                        list.add(item)
                    }
                }
                // Keeps the first loaded list as the lookup source for returning multi-select
                // picks.
                if (allList.isEmpty())
                    allList.addAll(list)
                findViewById<KtRefreshLayout>(R.id.refreshLayout).setData(
                    list
                )
            }
        }
    }


    /**
     * 项目
     * @return QuickAdapter<SelectFriendBean>
     */
    private val adapter: QuickAdapter<SelectFriendBean> =
        createAdapter<SelectFriendBean>(R.layout.item_select_friend) { holder, it ->
            val item = this
            // Header beans show only the letter; friend beans show only the content block.
            item.findViewById<TextView>(R.id.textChar).visibility =
                if (it.isChar) View.VISIBLE else View.GONE
            item.findViewById<LinearLayout>(R.id.viewContent).visibility =
                if (!it.isChar) View.VISIBLE else View.GONE

            item.findViewById<TextView>(R.id.textChar).text = it.char
            item.findViewById<KtImageView>(R.id.imageHead).headUrl = it.header
            item.findViewById<TextView>(R.id.textDesc).visibility =
                if (it.desc.isNotEmpty()) View.VISIBLE else View.GONE

            // Marks the current search text in the name and description using mainColor.
            item.findViewById<KtTextView>(R.id.textName)
                .setSpecTextColor(
                    it.name
                    , this@SelectFriendActivity.findViewById<LdSearchView>(R.id.searchView).string
                    , mainColor
                )
            item.findViewById<TextView>(R.id.textDesc).setSpecTextColor(
                it.desc
                , this@SelectFriendActivity.findViewById<LdSearchView>(R.id.searchView).string
                , mainColor
            )
            // In multi-select, a tap flips the id in set and swaps the icon in place without a
            // rebind, then updateCount refreshes the title.
            if (check && isDouble) {
                item.findViewById<ImageView>(R.id.imageSelect).visibility = View.VISIBLE
                item.findViewById<ImageView>(R.id.imageSelect)
                    .setImageResource(if (set.contains(it.id)) R.mipmap.icon_select_circle_1 else R.mipmap.icon_radio_0)
                item.findViewById<LinearLayout>(R.id.viewContent).setOnClickListener { _ ->
                    if (set.contains(it.id)) {
                        set.remove(it.id)
                        item.findViewById<ImageView>(R.id.imageSelect)
                            .setImageResource(R.mipmap.icon_radio_0)
                    } else {
                        set.add(it.id)
                        item.findViewById<ImageView>(R.id.imageSelect)
                            .setImageResource(R.mipmap.icon_select_circle_1)
                    }
                    updateCount()
                }
            } else {
                item.findViewById<ImageView>(R.id.imageSelect).visibility = View.GONE
                // Single pick: in check mode the one friend is still wrapped in a list under
                // "list", so the caller reads one key for both modes.
                item.findViewById<LinearLayout>(R.id.viewContent).setDelayClickListener { _ ->
                    if (check) {
                        setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra("list", arrayListOf(it) as Serializable)
                        )
                    } else
                        setResult(Activity.RESULT_OK, Intent().putExtra("bean", it))
                    // Closing right after setResult hands the pick back to the caller.
                    finish()
                }

            }
        }

    override fun initEvent() {
        findViewById<LdSearchView>(R.id.searchView).setOnSearchListener {
            loadData()
        }
        // SNAP_TO_START puts the chosen header at the top of the list instead of just scrolling it
        // into view.
        val mScroller = object : LinearSmoothScroller(getActivity()) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
        findViewById<KtLetterBar>(R.id.letterBar).setOnLetterChanged { str, position ->
            toastLetter.show(str, 500)
            // getTitleIndex gives the position recorded by setTitle during loading; an unknown
            // letter returns null and nothing scrolls.
            findViewById<KtLetterBar>(R.id.letterBar).getTitleIndex(str)?.apply {
                mScroller.targetPosition = this
                findViewById<KtRecyclerView>(R.id.recyclerView).layoutManager?.startSmoothScroll(
                    mScroller
                )
            }
        }
    }

    /**
     * Search runs this too, so a new query triggers a load through the refresh layout with the
     * updated text.
     */
    override fun loadData() {
        findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
    }

    /**
     * 更新统计
     */
    fun updateCount() {
        // An empty set restores the mode label so the next tap toggles again; otherwise it shows
        // the count, e.g. three picks show "完成(3)" and the next tap returns them.
        if (set.isEmpty()) {
            findViewById<KtTitleView>(R.id.titleView).showRightText(if (isDouble) "单选" else "多选")
        } else {
            findViewById<KtTitleView>(R.id.titleView).showRightText("完成(${set.size})")
        }
    }

    // 右侧文字非空时显示文字并隐藏右侧图片，否则隐藏文字
    private fun KtTitleView.showRightText(text: CharSequence) {
        textRightView.text = text
        if (text.isNotEmpty()) {
            textRightView.visibility = View.VISIBLE
            imageRightView.visibility = View.GONE
        } else {
            textRightView.visibility = View.GONE
        }
    }
}
