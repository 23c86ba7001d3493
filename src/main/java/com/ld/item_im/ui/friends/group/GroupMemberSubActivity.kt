/*
 * Lets the user pick members of a group from a letter-grouped list and sends the picked ids to
 * apiIm.groupMemberSub, then returns RESULT_OK. The refresh handler fetches the list filtered by
 * the search text and inserts a header row each time the letter changes. It registers each
 * header's position with letterBar, so tapping a letter smooth-scrolls to it. Row clicks toggle
 * ids in the shared set, which drives both the row icons and the title button's count through
 * updateCount.
 */
package com.ld.item_im.ui.friends.group

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import com.ld.item_im.R
import com.ld.library.bean.SelectFriendBean
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.lorsator.json_ext.toBean
import com.lorsator.json_ext.toJsonArray
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setSpecTextColor
import com.lorsator.mvp.initer.StyleToast
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm
import kotlinx.android.synthetic.main.activity_select_friend.*
import kotlinx.android.synthetic.main.item_select_friend.view.*
import org.json.JSONObject

@Router("groupMemberSub")
class GroupMemberSubActivity : BaseActivity() {
    val groupId by intentStringExtra("groupId")

    private val toastLetter by lazy { StyleToast(getActivity(), R.layout.toast_letter) }

    // Theme main color as "#RRGGBB" for highlighting search matches
    val mainColor = String.format(
        "#%02X%02X%02X",
        KtColor.main.shr(16) and 0xFF,
        KtColor.main.shr(8) and 0xFF,
        KtColor.main and 0xFF
    )
    /**
     * Selected member ids. A refresh or search does not clear the set, so ids picked before a
     * search stay selected and are still submitted even when their rows are no longer shown.
     */
    var set = HashSet<String>()
    private val adapter = createAdapter<SelectFriendBean>(R.layout.item_select_friend) { _, bean ->
        imageSelect.visibility = View.VISIBLE
        textChar.visibility = if (bean.isChar) View.VISIBLE else View.GONE
        // Header rows hide viewContent, which also removes the click target, so only member rows
        // can be toggled.
        viewContent.visibility = if (bean.isChar) View.GONE else View.VISIBLE
        textChar.text = bean.char
        imageHead.headUrl = bean.header
        // Colors the part of the name that matches the current search text with mainColor.
        textName.setSpecTextColor(bean.name, searchView.string, mainColor)
        imageSelect.setImageResource(
            if (set.contains(bean.id))
                R.mipmap.icon_select_circle_1
            else
                R.mipmap.icon_radio_0
        )
        // The click swaps the icon in place instead of rebinding the row, then updateCount
        // refreshes the button label.
        viewContent.setOnClickListener {
            if (set.contains(bean.id)) {
                set.remove(bean.id)
                imageSelect.setImageResource(R.mipmap.icon_radio_0)
            } else {
                set.add(bean.id)
                imageSelect.setImageResource(R.mipmap.icon_select_circle_1)

            }
            updateCount()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_friend)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        val doneText: CharSequence = "完成"
        titleView.textRightView.text = doneText
        if (doneText.isNotEmpty()) {
            titleView.textRightView.visibility = View.VISIBLE
            titleView.imageRightView.visibility = View.GONE
        } else {
            titleView.textRightView.visibility = View.GONE
        }
        // Submits only when at least one id is selected. The ids go out in HashSet iteration
        // order, not list order. On success the server message is shown and the result is set
        // before finishing.
        titleView.setDelayRightListener {
            if (set.isEmpty()) {
                toast("请选择群成员")
                return@setDelayRightListener
            }
            apiIm.groupMemberSub(groupId, set.toList().toJsonArray())
                .okSuccess(base) {
                    base.toast(it.msg)
                    setResult(Activity.RESULT_OK)
                    finish(1000)
                }
        }
        recyclerView.adapter = adapter
        refreshLayout.adapter = adapter
        // Expects the rows to arrive grouped by char. Since char starts as "", the first bean gets
        // a header unless its char is empty. For chars A, A, B the list becomes headerA(0), a1,
        // a2, headerB(3), b1, and setTitle("B", 3) is called. If the array is missing, an empty
        // list is set.
        refreshLayout.setOnRefresh {
            apiIm.selectFriendsList(searchView.string, groupId)
                .okRefreshSuccess(base, refreshLayout) {
                    val list = ArrayList<SelectFriendBean>()
                    it.gotArray(
                        "lGroupMemberImUserName"
                    )?.apply {
                        var char = ""
                        for (i in 0 until length()) {
                            val bean = (get(i) as JSONObject)
                                .toBean<SelectFriendBean>()
                            if (bean.char != char) {
                                char = bean.char
                                letterBar.setTitle(char, list.size)
                                list.add(SelectFriendBean(char))
                            }
                            list.add(bean)
                        }
                    }
                    refreshLayout.setData(list)
                }
        }
    }

    override fun initEvent() {
        // A search reruns the onRefresh handler, which reads searchView.string again.
        searchView.setOnSearchListener { loadData() }
        // One scroller is reused, and its targetPosition is reset on each letter tap.
        val mScroller = object : LinearSmoothScroller(getActivity()) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START // 这一行代码确保滚动到Item的顶部，而不管它是否完全在屏幕中
        }
        letterBar.setOnLetterChanged { letter, _ ->
            toastLetter.show(letter, 500)
            val position = letterBar.getTitleIndex(letter)
            // Letters that have no header row return null and cause no scroll.
            if (position != null) {
                mScroller.targetPosition = position
                recyclerView.layoutManager?.startSmoothScroll(mScroller)
            }
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    /**
     * Keeps the button label in step with set: the plain label when nothing is selected, otherwise
     * the count is appended, for example three ids gives "完成(3)".
     */
    fun updateCount() {
        if (set.isEmpty()) {
            val text: CharSequence = "完成"
            titleView.textRightView.text = text
            if (text.isNotEmpty()) {
                titleView.textRightView.visibility = View.VISIBLE
                titleView.imageRightView.visibility = View.GONE
            } else {
                titleView.textRightView.visibility = View.GONE
            }
        } else {
            val text: CharSequence = "完成(${set.size})"
            titleView.textRightView.text = text
            if (text.isNotEmpty()) {
                titleView.textRightView.visibility = View.VISIBLE
                titleView.imageRightView.visibility = View.GONE
            } else {
                titleView.textRightView.visibility = View.GONE
            }
        }
    }
}
