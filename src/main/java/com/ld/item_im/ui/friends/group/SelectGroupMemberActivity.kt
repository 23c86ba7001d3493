/*
 * Lets the user pick friends for a group and returns the chosen entries as a JSON array string.
 * The ids in the passed JSON array start out selected, and `set` then holds the current selection.
 * The row binder toggles ids on tap, and updateCount shows the count on the title's done button.
 * Each refresh loads friends matching the search text, adds a letter header row whenever `char`
 * changes, and records that header's position in the letter bar so a letter can scroll to it.
 * selectGroupMember opens the screen and passes the returned string to a callback.
 */
package com.ld.item_im.ui.friends.group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import com.ld.item_im.R
import com.ld.library.bean.SelectFriendBean
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.headUrl
import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.create
import com.lorsator.json_ext.toBean
import com.lorsator.json_ext.toJsonArrayString
import com.lorsator.json_ext.toList
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setSpecTextColor
import com.lorsator.mvp.initer.StyleToast
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm
import kotlinx.android.synthetic.main.activity_select_friend.*
import kotlinx.android.synthetic.main.item_select_friend.view.*
import org.json.JSONObject

@Router("selectGroupMember")
class SelectGroupMemberActivity : BaseActivity() {

    /**
     * JSON array of SelectFriendBean; only the ids are read, to preselect rows.
     */
    private val data by intentStringExtra("data")

    private val toastLetter by lazy { StyleToast(getActivity(), R.layout.toast_letter) }

    /**
     * Ids of the selected friends, read by row binding, the count and the done button; a HashSet
     * counts a re-added id only once.
     */
    var set = HashSet<String>()

    /**
     * Filled only while empty, so it keeps the first loaded list that had rows; the done button
     * picks selected entries from it, not from the current search result.
     */
    var allList = arrayListOf<SelectFriendBean>()

    /**
     * Masks the RGB bytes of KtColor.main into "#RRGGBB" and drops alpha, e.g. 0xFF3366CC becomes
     * "#3366CC".
     */
    val mainColor = KtColor.main.let {
        "#%02X%02X%02X".format(it shr 16 and 0xff, it shr 8 and 0xff, it and 0xff)
    }

    private val adapter = createAdapter<SelectFriendBean>(R.layout.item_select_friend) { _, bean ->
        imageSelect.visibility = View.VISIBLE
        // Header rows show only the letter, and friend rows only the content.
        textChar.visibility = if (bean.isChar) View.VISIBLE else View.GONE
        viewContent.visibility = if (bean.isChar) View.GONE else View.VISIBLE
        textChar.text = bean.char
        imageHead.headUrl = bean.header
        // Highlights the current search text inside the name in the main color.
        textName.setSpecTextColor(bean.name, this@SelectGroupMemberActivity.searchView.string, mainColor)
        imageSelect.setImageResource(if (set.contains(bean.id)) R.mipmap.icon_select_circle_1 else R.mipmap.icon_radio_0)
        // A tap updates the icon directly instead of rebinding the row, then refreshes the title
        // count.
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
        // Runs before the first load, so preselected rows bind with the selected icon.
        JsonArray(data).toList<SelectFriendBean>().forEach {
            set.add(it.id)
        }
        setRightText("完成")
        titleView.setDelayRightListener {
            val selectList = arrayListOf<SelectFriendBean>()
            allList.forEach {
                if (set.contains(it.id)) selectList.add(it)
            }
            // Entries keep allList's order; the caller reads them from the "list" extra.
            setResult(Activity.RESULT_OK, Intent().putExtra("list", selectList.toJsonArrayString()))
            finish()
        }
        recyclerView.adapter = adapter
        refreshLayout.adapter = adapter
        refreshLayout.setOnRefresh {
            apiIm.selectFriendsList(searchView.string).okRefreshSuccess(base, refreshLayout) {
                val list = arrayListOf<SelectFriendBean>()
                val array = it.gotArray("lShareFriends")
                if (array != null) {
                    var char = ""
                    // Example: initials A, A, B give rows [A header, a1, a2, B header, b1], with A
                    // at position 0 and B at position 3.
                    for (i in 0 until array.length()) {
                        val bean = (array.get(i) as JSONObject).toBean(create(SelectFriendBean::class.java) as SelectFriendBean)
                        // Insert a letter header row whenever the initial changes
                        if (bean.char != char) {
                            char = bean.char
                            // list.size is read before the header is added, so it is the header
                            // row's own position.
                            letterBar.setTitle(char, list.size)
                            list.add(SelectFriendBean(char))
                        }
                        list.add(bean)
                    }
                }
                if (allList.isEmpty()) {
                    allList.addAll(list)
                }
                refreshLayout.setData(list)
            }
        }
    }

    override fun initEvent() {
        searchView.setOnSearchListener {
            loadData()
        }
        val scroller = object : LinearSmoothScroller(getActivity()) {
            // -1 snaps the target row to the top of the list.
            override fun getVerticalSnapPreference() = -1
        }
        letterBar.setOnLetterChanged { letter, _ ->
            toastLetter.show(letter, 500)
            // Null when no header exists for that letter, in which case nothing scrolls.
            letterBar.getTitleIndex(letter)?.let {
                scroller.targetPosition = it
                recyclerView.layoutManager?.startSmoothScroll(scroller)
            }
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    fun updateCount() {
        if (set.isEmpty()) {
            setRightText("完成")
        } else {
            // For example, three selected ids show "完成(3)".
            setRightText("完成(${set.size})")
        }
    }

    /** Shows the text in the title's right slot, hiding the right image when the text is not empty. */
    private fun setRightText(text: CharSequence) {
        titleView.textRightView.text = text
        // Empty text hides the text view but leaves the right image's visibility unchanged.
        if (text.isNotEmpty()) {
            titleView.textRightView.visibility = View.VISIBLE
            titleView.imageRightView.visibility = View.GONE
        } else {
            titleView.textRightView.visibility = View.GONE
        }
    }
}

fun Context.selectGroupMember(data: String, onResult: (list: String) -> Unit) {
    openIntent(SelectGroupMemberActivity::class)
        .putExtra("data", data)
        .onResultOk {
            // Gets the JSON array string that the done button put under "list".
            onResult(it.getString("list"))
        }.start()
}
