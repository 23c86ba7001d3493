/*
 * Shows the user's recent chat contacts in a list and reports the contact they pick through one
 * callback. Each constructor runs initXML, which inflates the layout, attaches the adapter and
 * empty view, starts loading data at once and wires the "more" button. The "more" button opens a
 * full friend picker from the host activity and sends its result to the same callback. The host
 * context must be a BaseActivity.
 */
package com.ld.item_car.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ld.item_car.R
import com.ld.library.bean.SelectFriendBean
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuicore.selectFriend

class SelectFriendView : FrameLayout {

    /**
     * The cast is lazy, so a context that is not a BaseActivity fails only on first use, when
     * loading starts or "more" is clicked.
     */
    private val activity by lazy {
        context as BaseActivity
    }

    /**
     * Null until setOnSelect is called, so clicks before that are dropped by the safe call.
     */
    private var onSelect: ((SelectFriendBean) -> Unit)? = null

    private val adapter: QuickAdapter<SelectFriendBean> = createAdapter<SelectFriendBean>(R.layout.item_car_select_friend) { holder, bean ->
        val textChar = findViewById<TextView>(R.id.textChar)
        textChar.visibility = View.GONE

        findViewById<KtImageView>(R.id.imageHead).headUrl = bean.header

        val textName = findViewById<TextView>(R.id.textName)
        textName.text = bean.name

        // The callback is read at click time, so one set after the rows were bound still receives
        // the row's own bean.
        findViewById<LinearLayout>(R.id.viewContent).setDelayClickListener {
            onSelect?.invoke(bean)
        }
    }

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    private fun initXML() {
        inflate(context, R.layout.view_select_friend, this)
        findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
        // Shown by the adapter when the filtered list ends up empty.
        adapter.emptyView = inflate(context, R.layout.layout_list_empty, null)
        loadData()
        findViewById<KtTextView>(R.id.buttonMore).setDelayClickListener {
            // Picker results go straight to the callback without the mobile-number filter applied
            // in loadData.
            activity.selectFriend { onSelect?.invoke(it) }
        }
    }


    private fun loadData() {
        apiIm.recentLinkList()
                .okSuccess(activity) {
                    // Only contacts with a mobile number can be selected
                    val list = it.array.toList<SelectFriendBean>()
                            .filter { it.mobile.isNotEmpty() }
                    // Replaces any earlier rows instead of appending.
                    adapter.setNewData(list)
                }
    }

    fun setOnSelect(onSelect: (SelectFriendBean) -> Unit) {
        this.onSelect = onSelect
    }

}
