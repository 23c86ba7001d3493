/*
 * Shows menu entries grouped into stages and lets the user reorder them and choose which ones
 * show. The last fetched or saved list is kept as a JSON array in cacheData. In normal mode
 * filterData derives a view holding only visible entries, and tapping an entry opens its link.
 * Edit mode shows the full cached list with drag handles and visibility toggles, and edits mark
 * isChanged. save posts the edited adapter data and writes it back to cacheData, while a refresh
 * or cancel discards the edits.
 */
package com.ld.technology.station.ui.item20_stage

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.JsonName
import com.lorsator.json_ext.toJsonArray
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.setSrc
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.ui.testVerify
import org.json.JSONArray
import org.json.JSONObject

@Router("stage")
class StageFragment : BaseFragment() {

    /**
     * Set only when a refresh succeeds, so its starting value of 0 makes the first tick reload.
     */
    var lastLoadTime = 0L
    /**
     * Edit mode flag, read by both adapters when they bind rows.
     */
    var isEdit = false
    /**
     * Set by drag starts, visibility toggles and add/remove-all buttons, and cleared in
     * updateState whenever edit mode ends.
     */
    var isChanged = false

    /**
     * Full list as fetched or saved, including hidden entries, and the single source both display
     * modes are built from.
     */
    private var cacheData by spJsonArray()

    /**
     * Lazy so that adapter, which is declared further down and assigned later in construction
     * order, exists when the helper is built.
     */
    private val mainTouchHelper by lazy { ItemTouchHelper(ItemDragAndSwipeCallback(adapter)) }

    override fun onCreated(savedInstanceState: Bundle?) {
        // Views and listeners come first so initData fills an adapter that is already attached,
        // and then cached data shows before the network load.
        initView()
        initData()
        loadData()
    }

    override fun onBus(msg: String) {
        if (msg == "tick") {
            //每60秒刷新一次
            if (System.currentTimeMillis() - lastLoadTime > 60 * 1000) {
                // Reloading while editing would reset the adapter and throw away unsaved edits.
                if (!isEdit) {
                    loadData()
                }
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_stage
    }

    override fun initView() {

        // The first access runs the lazy block, which adds the tip as the adapter's header and
        // then hides it.
        textTip.visibility = View.GONE

        requireView().findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<KtRefreshLayout>(R.id.refreshLayout).adapter = adapter
        requireView().findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnRefresh {
            apiMain.getStageList().okRefreshSuccess(base, requireView().findViewById<KtRefreshLayout>(R.id.refreshLayout)) {
                // A successful refresh leaves edit mode and discards pending edits, because the
                // new list replaces what was being edited.
                if (isEdit) {
                    isEdit = false
                    updateState(true)
                }
                cacheData = it.array
                lastLoadTime = System.currentTimeMillis()
                requireView().findViewById<KtRefreshLayout>(R.id.refreshLayout).setData(filterData())
            }
        }
        requireView().findViewById<KtTextView>(R.id.buttonEdit).setOnClickListener {
            // In edit mode this button saves only when something changed, and otherwise acts like
            // cancel.
            if (isEdit) {
                if (isChanged) {
                    save()
                } else {
                    requireView().findViewById<KtTextView>(R.id.buttonCancel).performClick()
                }
            } else {
                isEdit = true
                updateState()
            }
        }
        requireView().findViewById<KtTextView>(R.id.buttonCancel).setOnClickListener {
            isEdit = false
            updateState(true)
        }
    }

    override fun initData() {
        // Shows the cached list before any network result arrives.
        adapter.setNewData(filterData())
    }

    override fun loadData() {
        requireView().findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
    }


    /**
     * isCancel rebuilds the filtered list only and skips the drag setup and teardown branch.
     */
    fun updateState(isCancel: Boolean = false) {

        requireView().findViewById<KtTextView>(R.id.buttonEdit).text = if (isEdit) {
            "保存"
        } else {
            "编辑"
        }
        requireView().findViewById<KtTextView>(R.id.buttonCancel).visibility =
            if (isEdit) View.VISIBLE else View.GONE

        textTip.visibility = if (isEdit) View.VISIBLE else View.GONE
        // Leaving edit mode by any path forgets the change flag.
        if (!isEdit) {
            isChanged = false
        }
        if (isCancel) {
            adapter.setNewData(filterData())
        } else {
            if (isEdit) {
                mainTouchHelper.attachToRecyclerView(requireView().findViewById<KtRecyclerView>(R.id.recyclerView))

                // Only the imageDrag view on each group row acts as the drag handle.
                adapter.enableDragItem(mainTouchHelper, R.id.imageDrag, true)
                adapter.setOnItemDragListener(object : OnItemDragListener {
                    override fun onItemDragMoving(
                        source: RecyclerView.ViewHolder,
                        from: Int,
                        target: RecyclerView.ViewHolder,
                        to: Int
                    ) {
                    }

                    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                        isChanged = true
                    }

                    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                    }
                })
                // Edit mode binds every group and entry from the cache, hidden ones included, so
                // they can be switched back on.
                adapter.setNewData(cacheData.toList<Bean>())
            } else {
                adapter.disableDragItem()
                adapter.setNewData(filterData())
            }
        }
    }

    private val adapter = object : BaseItemDraggableAdapter<Bean, BaseViewHolder>(
        R.layout.item_stage,
        ArrayList()
    ) {
        override fun convert(h: BaseViewHolder, bean: Bean) {
            with(h.itemView) {
                findViewById<ImageView>(R.id.imageDrag).visibility =
                    if (isEdit) View.VISIBLE else View.GONE
                findViewById<LinearLayout>(R.id.viewEdit).visibility =
                    if (isEdit) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.textTitle).text = bean.groupName
                // Row views are recycled, so a nested list that already has a ChildAdapter gets
                // new data instead of a new adapter.
                if (findViewById<KtRecyclerView>(R.id.recyclerView).adapter == null) {
                    val itemAdapter = ChildAdapter(bean.lAppMenuInfo)
                    findViewById<KtRecyclerView>(R.id.recyclerView).itemAnimator =
                        DefaultItemAnimator()
                    findViewById<KtRecyclerView>(R.id.recyclerView).adapter = itemAdapter
                } else {
                    val itemAdapter =
                        findViewById<KtRecyclerView>(R.id.recyclerView).adapter as ChildAdapter
                    itemAdapter.setNewData(bean.lAppMenuInfo)
                }

                val itemAdapter =
                    findViewById<KtRecyclerView>(R.id.recyclerView).adapter as ChildAdapter
                if (isEdit) {
                    val childList = findViewById<KtRecyclerView>(R.id.recyclerView)
                    // The helper is stored in the nested list's tag under R.id.recyclerView, so
                    // each nested list builds one helper and reuses it on later binds.
                    val itemTouchHelper = childList.getTag(R.id.recyclerView) as? ItemTouchHelper
                        ?: ItemTouchHelper(ItemDragAndSwipeCallback(itemAdapter)).also {
                            childList.setTag(R.id.recyclerView, it)
                        }
                    itemTouchHelper.attachToRecyclerView(
                        findViewById<KtRecyclerView>(
                            R.id.recyclerView
                        )
                    )

                    itemAdapter.enableDragItem(itemTouchHelper, com.ld.item_card.R.id.viewItem, true)
                    itemAdapter.setOnItemDragListener(object : OnItemDragListener {
                        override fun onItemDragMoving(
                            source: RecyclerView.ViewHolder,
                            from: Int,
                            target: RecyclerView.ViewHolder,
                            to: Int
                        ) {
                        }

                        override fun onItemDragStart(
                            viewHolder: RecyclerView.ViewHolder,
                            pos: Int
                        ) {
                            isChanged = true
                        }

                        override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                        }
                    })
                } else {
                    itemAdapter.disableDragItem()
                }

                // These buttons change the bound Bean's entries in place, which changes
                // adapter.data, the data that save sends.
                findViewById<KtTextView>(R.id.buttonAddAll).setOnClickListener {
                    isChanged = true
                    for (b in bean.lAppMenuInfo) {
                        b.isShow = true
                    }
                    itemAdapter.notifyDataSetChanged()
                }
                findViewById<KtTextView>(R.id.buttonRemoveAll).setOnClickListener {
                    isChanged = true
                    for (b in bean.lAppMenuInfo) {
                        b.isShow = false
                    }
                    itemAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    inner class ChildAdapter(
        list: ArrayList<ChildBean>
    ) : BaseItemDraggableAdapter<ChildBean, BaseViewHolder>(
        R.layout.item_stage_child,
        list
    ) {
        override fun convert(h: BaseViewHolder, bean: ChildBean) {
            with(h.itemView) {
                findViewById<TextView>(R.id.textName).text = bean.title
                findViewById<ImageView>(R.id.imageEdit).visibility =
                    if (isEdit) View.VISIBLE else View.GONE
                // A shown entry gets the subtract icon and a hidden one gets the add icon, so the
                // icon shows what a tap will do.
                findViewById<ImageView>(R.id.imageEdit).setImageResource(
                    if (bean.isShow) {
                        R.mipmap.icon_stage_sub
                    } else {
                        R.mipmap.icon_stage_add
                    }
                )
                findViewById<KtImageView>(R.id.imageView).setSrc(
                    bean.icon,
                    R.mipmap.icon_stage_default
                )
                findViewById<KtImageView>(R.id.imageView).alpha =
                    if (bean.isShow) 1f else 0.25f

                if (isEdit) {
                    // A tap flips isShow and updates the icon and alpha directly on this row,
                    // without a rebind.
                    findViewById<KtFrameLayout>(R.id.viewItem).setOnClickListener {
                        isChanged = true
                        bean.isShow = !bean.isShow
                        findViewById<ImageView>(R.id.imageEdit).setImageResource(
                            if (bean.isShow) {
                                R.mipmap.icon_stage_sub
                            } else {
                                R.mipmap.icon_stage_add
                            }
                        )
                        findViewById<KtImageView>(R.id.imageView).alpha =
                            if (bean.isShow) 1f else 0.25f
                    }
                } else {
                    findViewById<KtFrameLayout>(R.id.viewItem).setDelayClickListener {
                        root.testVerify {
                            openIntent(bean.aUrl).start()
                        }
                    }
                }
            }
        }
    }

    class ChildBean {
        var childID = ""
        var title = ""
        var icon = ""
        var isShow = true

        /**
         * Read from and written to the JSON key link_value_android.
         */
        @JsonName("link_value_android")
        var aUrl = ""
    }

    class Bean {
        var groupID = ""
        var groupName = ""
        var lAppMenuInfo = ArrayList<ChildBean>()

        /**
         * Sends only IDs, visibility and order. For example, group g1 with c1 shown and then c2
         * hidden gives
         * {"groupID":"g1","lStagingMenusSet":[{"childID":"c1","isShow":1},{"childID":"c2","isShow":0}]},
         * so list position carries the dragged order.
         */
        fun toJson(): JSONObject {
            return Json("groupID", groupID).put(
                "lStagingMenusSet", JSONArray().apply {
                    lAppMenuInfo.forEach {
                        put(
                            Json().put("childID", it.childID).put(
                                "isShow", if (it.isShow) {
                                    1
                                } else {
                                    0
                                }
                            )
                        )
                    }
                }
            )
        }
    }

    /**
     * Built on first use and attached as the adapter's header, and updateState shows it only in
     * edit mode.
     */
    private val textTip by lazy {
        val textView = ui_Text {
            text = "拖动可调整业务位置"
            textSize = 12
            textColor = KtColor.gray
            gravity = Gravity.CENTER_HORIZONTAL
            paddingBottom = 10
        }.createView(root) as KtTextView
        adapter.setHeaderView(textView)
        textView
    }

    /**
     * Builds the normal-mode list from the cache. For example, group A with [x shown, y hidden]
     * and group B with [z hidden] gives [A with [x]], because B is left with no entries and is
     * dropped.
     */
    fun filterData(): ArrayList<Bean> {
        val list = cacheData.toList<Bean>()
        list.forEach {
            it.lAppMenuInfo = it.lAppMenuInfo.filter { a ->
                a.isShow
            } as ArrayList<ChildBean>
        }
        return list.filter {
            it.lAppMenuInfo.isNotEmpty()
        } as ArrayList<Bean>
    }

    private fun save() {
        var stageList = JSONArray().apply {
            // adapter.data holds the edit-mode list in its current dragged order, hidden entries
            // included.
            adapter.data.forEach {
                put(it.toJson())
            }
        }.toString()
        apiMain.setStageList(stageList).okSuccess(base) {
            toast(it.msg)
            // The cache takes the edited full list, so the filterData call in the following
            // updateState hides the entries turned off here.
            cacheData = adapter.data.toJsonArray()
            isEdit = false
            updateState()
        }
    }
}
