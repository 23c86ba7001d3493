/*
 * Shows a searchable, letter-grouped friend list with checkboxes and turns the selection into a
 * chat. Each refresh fetches friends filtered by the search text, inserts a letter header row
 * whenever the letter changes, and registers that header's position with the side letter bar. Taps
 * toggle friend ids in `set`, which outlives searches, and the title's right text shows the count.
 * On confirm, one selected friend opens a one-to-one chat. Two or more first create a group on the
 * server, then open its group chat.
 */
package com.ld.item_im.ui.friends.group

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
import com.ld.library.view.LdSearchView
import com.lorsator.json_ext.create
import com.lorsator.json_ext.toBean
import com.lorsator.json_ext.toJsonArray
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtLetterBar
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.ext_view.setSpecTextColor
import com.lorsator.mvp.initer.StyleToast
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tim.demo.ImModel
import com.tencent.qcloud.tuicore.api.apiIm
import org.json.JSONObject

@Router("addGroup")
class AddGroupActivity : BaseActivity() {
    /**
     * Built lazily because the activity context only exists once the activity is running.
     */
    private val toastLetter by lazy { StyleToast(getActivity(), R.layout.toast_letter) }

    /**
     * Ids of the selected friends. Filtering does not clear it, so picks made under one search
     * stay selected under the next.
     */
    var set = HashSet<String>()
    /**
     * Holds the first loaded list, including header rows, and is used to find a friend's name from
     * its id.
     */
    var allList = ArrayList<SelectFriendBean>()

    /**
     * Turns the ARGB theme int into an "#RRGGBB" string and drops alpha, so 0xFF3366CC becomes
     * "#3366CC".
     */
    val mainColor = KtColor.main.let { main ->
        String.format("#%02X%02X%02X", main shr 16 and 0xff, main shr 8 and 0xff, main and 0xff)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because every step after it looks up views by
        // id.
        setContentView(R.layout.activity_select_friend)
        initView()
        initEvent()
        loadData()
    }

    private val adapter: QuickAdapter<SelectFriendBean> = createAdapter(R.layout.item_select_friend) { _, item: SelectFriendBean
        ->
        findViewById<ImageView>(R.id.imageSelect).visibility = View.VISIBLE
        val textChar = findViewById<TextView>(R.id.textChar)
        // A header row (`isChar`) shows only its letter. A friend row hides the letter and shows
        // the avatar, name and checkbox.
        textChar.visibility = if (item.isChar) View.VISIBLE else View.GONE
        val viewContent = findViewById<LinearLayout>(R.id.viewContent)
        viewContent.visibility = if (item.isChar) View.GONE else View.VISIBLE
        textChar.text = item.char
        val imageHead = findViewById<KtImageView>(R.id.imageHead)
        imageHead.headUrl = item.header
        val textName = findViewById<KtTextView>(R.id.textName)
        // Highlights the current search text inside the name in the theme color.
        textName.setSpecTextColor(item.name, this@AddGroupActivity.findViewById<LdSearchView>(R.id.searchView).string, mainColor)
        val imageSelect = findViewById<ImageView>(R.id.imageSelect)
        // The icon comes from `set`, not the row, so recycled rows and rows reloaded by a search
        // show the right state.
        imageSelect.setImageResource(
            if (set.contains(item.id)) R.mipmap.icon_select_circle_1 else R.mipmap.icon_radio_0
        )
        findViewById<LinearLayout>(R.id.viewContent).setOnClickListener {
            if (set.contains(item.id)) {
                set.remove(item.id)
                findViewById<ImageView>(R.id.imageSelect).setImageResource(R.mipmap.icon_radio_0)
            } else {
                set.add(item.id)
                findViewById<ImageView>(R.id.imageSelect).setImageResource(R.mipmap.icon_select_circle_1)
            }
            // Keeps the title count in step with `set` after each toggle.
            updateCount()
        }
    }

    override fun initView() {
        findViewById<KtTitleView>(R.id.titleView).showRightText("完成")
        findViewById<KtTitleView>(R.id.titleView).setDelayRightListener {
            if (set.isEmpty()) {
                toast("请选择好友")
            } else {
                if (set.size == 1) {
                    // The name comes from `allList`, so a friend missing from the first load opens
                    // no chat, but the screen still finishes.
                    val find = allList.firstOrNull { it.id == set.first() }
                    find?.let { ImModel.toChat(this@AddGroupActivity, it.id, it.name) }
                    finish()
                } else {
                    // The selected ids are sent as a JSON array. The response supplies the
                    // message, `groupID` and `name`.
                    apiIm.createGroup(set.toList().toJsonArray()).okSuccess(base) {
                        base.toast(it.msg)
                        // Waits 1000 ms so the toast can be seen before the screen moves to the
                        // new group chat.
                        delay(1000) {
                            ImModel.toGroupChat(this@AddGroupActivity, it.gotString("groupID"), it.gotString("name"))
                            finish()
                        }
                    }
                }
            }
        }
        findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<KtRefreshLayout>(R.id.refreshLayout).let { ref ->
            ref.setAdapter(adapter)
            ref.setOnRefresh {
                apiIm.selectFriendsList(findViewById<LdSearchView>(R.id.searchView).string).okRefreshSuccess(
                    base,
                    ref
                ) {
                    val ls = ArrayList<SelectFriendBean>()
                    var s = ""
                    it.gotArray("lShareFriends")?.let { array ->
                        for (i in 0 until array.length()) {
                            val item = array[i] as JSONObject
                            val bean = item.toBean(create(SelectFriendBean::class.java) as SelectFriendBean)
                            // Assumes the server groups friends by letter. For letters A, A, B the
                            // list is header A at 0, friends at 1 and 2, and header B at 3, so
                            // `setTitle("B", 3)` points at the header. A letter that returns later
                            // gets a second header.
                            if (bean.char != s) {
                                s = bean.char
                                findViewById<KtLetterBar>(R.id.letterBar).setTitle(s, ls.size)
                                ls.add(SelectFriendBean(s))
                            }
                            ls.add(bean)
                        }
                    }
                    // Only the first non-empty result is kept, so later filtered searches never
                    // shrink it.
                    if (allList.isEmpty()) allList.addAll(ls)
                    ref.setData(ls)
                }
            }
        }
    }

    override fun initEvent() {
        findViewById<LdSearchView>(R.id.searchView).setOnSearchListener { loadData() }

        val scroller = object : LinearSmoothScroller(getActivity()) {
            // SNAP_TO_START scrolls the target header to the top, not just into view.
            override fun getVerticalSnapPreference() = SNAP_TO_START
        }
        findViewById<KtLetterBar>(R.id.letterBar).setOnLetterChanged { x, _ ->
            toastLetter.show(x, 500)
            // Letters with no registered header give null and cause no scroll. One scroller is
            // reused, and its target is reset each time.
            findViewById<KtLetterBar>(R.id.letterBar).getTitleIndex(x)?.let {
                scroller.targetPosition = it
                findViewById<KtRecyclerView>(R.id.recyclerView).layoutManager?.startSmoothScroll(scroller)
            }
        }
    }

    override fun loadData() {
        // Reloading goes through the refresh layout, so searches and the first load share the same
        // request and the same parsing.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
    }

    fun updateCount() {
        if (set.isEmpty()) {
            findViewById<KtTitleView>(R.id.titleView).showRightText("完成")
        } else {
            // Shows the count, so 3 picks display "完成(3)". An empty selection goes back to the
            // plain label.
            findViewById<KtTitleView>(R.id.titleView).showRightText("完成(${set.size})")
        }
    }

    // Shows the right text of the title bar; a non-empty text hides the right image, an empty one hides the text.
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
