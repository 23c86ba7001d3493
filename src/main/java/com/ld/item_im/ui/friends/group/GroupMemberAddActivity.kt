/*
 * Shows the friend list for picking new members of the group named by the "groupId" extra, and
 * submits the picks. Each refresh queries friends by the search text and group id, then inserts a
 * letter header row wherever the item's char changes and registers that row's position with
 * letterBar. The first non-empty load also fills forceSet with the current members, who show as
 * checked and cannot be toggled. Taps add to or remove from set, and the title button sends set to
 * groupMemberAdd.
 */
package com.ld.item_im.ui.friends.group

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearSmoothScroller
import com.ld.item_im.R
import com.ld.library.bean.SelectFriendBean
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.lorsator.json_ext.create
import com.lorsator.json_ext.map
import com.lorsator.json_ext.toBean
import com.lorsator.json_ext.toJsonArray
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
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
import org.json.JSONObject

@Router("groupMemberAdd")
class GroupMemberAddActivity : BaseActivity() {
    /**
     * Used both to filter the friend query and as the target of the add request.
     */
    private val groupId by intentStringExtra("groupId")
    private val toastLetter by lazy { StyleToast(activity, R.layout.toast_letter) }
    /**
     * Filled only once, from the first load that returns items; later searches leave it unchanged.
     */
    private var forceSet = HashSet<String>() // 被邀请者已加入群
    /**
     * Ids the user picked; it survives searches, so picks stay after the list is filtered again.
     */
    private var set = HashSet<String>()
    /**
     * Acts as a flag: it only gates the one-time fill of forceSet.
     */
    private var allList = ArrayList<SelectFriendBean>()

    /**
     * initView must run before loadData so the adapter and refresh handler exist when loading
     * starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_friend)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        titleView.textRightView.text = "完成"
        titleView.textRightView.visibility = View.VISIBLE
        titleView.imageRightView.visibility = View.GONE
        // This overwrites the label set just above, so the button reads "添加成员" until updateCount
        // first runs.
        titleView.textRightView.text = "添加成员"
        titleView.textRightView.visibility = View.VISIBLE
        titleView.imageRightView.visibility = View.GONE
        titleView.setDelayRightListener {
            if (set.isEmpty()) {
                toast("请选择群成员")
            } else {
                // Only set is sent, never forceSet. On success the result is RESULT_OK and the
                // finish call gets 1000.
                apiIm.groupMemberAdd(groupId, toJsonArray(set.toList())).okSuccess(base) {
                    base.toast(it.msg)
                    setResult(Activity.RESULT_OK)
                    finish(1000)
                }
            }
        }
        recyclerView.adapter = adapter
        refreshLayout.adapter = adapter
        refreshLayout.setOnRefresh {
            apiIm.selectFriendsList(searchView.string, groupId).okRefreshSuccess(base, refreshLayout) {
                val list = ArrayList<SelectFriendBean>()
                it.gotArray("lShareFriends")?.run {
                    // Headers assume items arrive grouped by char: chars A, A, B give [header A,
                    // a1, a2, header B, b1], with letterBar told positions 0 and 3.
                    var old = ""
                    for (index in 0 until length()) {
                        val item = get(index) as JSONObject
                        val bean = toBean(item, create(SelectFriendBean::class.java) as SelectFriendBean)
                        if (bean.char != old) {
                            old = bean.char
                            letterBar.setTitle(old, list.size)
                            list.add(SelectFriendBean(old))
                        }
                        list.add(bean)
                    }
                }
                // If the first response is empty, the next load tries this again.
                if (allList.isEmpty()) {
                    allList.addAll(list)
                    forceSet.addAll(
                        toList(map(it.gotArray("lGroupMemberImUserName"), "IMUserName"), String::class.java)
                            as ArrayList<String>
                    )
                }
                refreshLayout.setData(list)
            }
        }
    }

    override fun initEvent() {
        // Searching reloads the whole list.
        searchView.setOnSearchListener { loadData() }
        // SNAP_TO_START puts the target header at the top of the list, not just anywhere in view.
        // The one scroller is reused, with its target reset on each letter change.
        val mScroller = object : LinearSmoothScroller(activity) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
        letterBar.setOnLetterChanged { letter, index ->
            toastLetter.show(letter, 500)
            // Letters with no registered header do not scroll.
            letterBar.getTitleIndex(letter)?.also {
                mScroller.targetPosition = it
                recyclerView.layoutManager?.startSmoothScroll(mScroller)
            }
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    /**
     * 更新已选择数量
     */
    private fun updateCount() {
        if (set.isEmpty()) {
            titleView.textRightView.text = "完成"
            titleView.textRightView.visibility = View.VISIBLE
            titleView.imageRightView.visibility = View.GONE
        } else {
            titleView.textRightView.text = "完成(${set.size})"
            titleView.textRightView.visibility = View.VISIBLE
            titleView.imageRightView.visibility = View.GONE
        }
    }

    /**
     * Drops the alpha byte and formats RRGGBB, e.g. 0xFF3A7BFF becomes "#3A7BFF", for highlighting
     * matched text.
     */
    private val mainColor = KtColor.main.let { "#%02X%02X%02X".format(it shr 16 and 0xff, it shr 8 and 0xff, it and 0xff) }

    private val adapter = createAdapter<SelectFriendBean>(R.layout.item_select_friend) { _, bean ->
        val imageSelect = findViewById<ImageView>(R.id.imageSelect)
        imageSelect.visibility = View.VISIBLE
        val textChar = findViewById<TextView>(R.id.textChar)
        // Header rows show only the letter; friend rows show only the content block.
        textChar.visibility = if (bean.isChar) View.VISIBLE else View.GONE
        val viewContent = findViewById<LinearLayout>(R.id.viewContent)
        viewContent.visibility = if (bean.isChar) View.GONE else View.VISIBLE
        textChar.text = bean.char
        val imageHead = findViewById<KtImageView>(R.id.imageHead)
        imageHead.headUrl = bean.header
        val textName = findViewById<KtTextView>(R.id.textName)
        // Colors the part of the name that matches the current search text.
        textName.setSpecTextColor(bean.name, this@GroupMemberAddActivity.searchView.string, mainColor)
        // Checked state is worked out again on every bind because row views are recycled.
        val check = set.contains(bean.id) || forceSet.contains(bean.id)
        imageSelect.setImageResource(if (check) R.mipmap.icon_select_circle_1 else R.mipmap.icon_radio_0)
        viewContent.setOnClickListener {
            // Existing members stay checked, so a tap only shows a toast.
            if (forceSet.contains(bean.id)) {
                toast("群成员不可取消选中")
            } else {
                if (set.contains(bean.id)) {
                    set.remove(bean.id)
                    imageSelect.setImageResource(R.mipmap.icon_radio_0)
                } else {
                    set.add(bean.id)
                    imageSelect.setImageResource(R.mipmap.icon_select_circle_1)
                }
                // Refreshes the "完成(n)" count on the title button after each toggle.
                updateCount()
            }
        }
    }
}
