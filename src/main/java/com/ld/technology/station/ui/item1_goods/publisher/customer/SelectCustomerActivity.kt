/*
 * Shows a customer list in a recycler view driven by a refresh layout, with an empty view when
 * there are no rows. Reloads go through refreshLayout.loadData(true), and rows come from the
 * callback registered with setOnLoaData, which hands a list of beans back to setData along with
 * its own argument. The search field reloads the list when it is cleared or when the editor's
 * search action fires. It also toggles a mask overlay through its focus listener, and a touch
 * outside the search area hides the soft keyboard.
 */
package com.ld.technology.station.ui.item1_goods.publisher.customer

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.ld.technology.station.R
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.lorsator.mvp.ext_view.inRangeOfView
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import com.lorsator.router.Router
import kotlinx.android.synthetic.main.activity_select_customer.*
import java.io.Serializable

@Router("selectCustomer")
class SelectCustomerActivity : BaseActivity() {

    /**
     * Serializable so an instance can be read back from a result Bundle; isExpand starts false on
     * every new bean.
     */
    class Bean : Serializable{
        var isExpand = false
    }


    /**
     * One adapter instance is shared by both the recycler view and the refresh layout, so both see
     * the same rows.
     */
    private val adapter = SelectCustomerAdapter(R.layout.item_select_customer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_customer)

        // The adapter and load callback are registered before loadData runs, so the first load has
        // somewhere to deliver its rows.
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        recyclerView.setAdapter(adapter)
        refreshLayout.setAdapter(adapter)
        adapter.setEmptyView(inflate(R.layout.layout_list_empty))

        refreshLayout.setOnLoaData {
            // Placeholder data: ten empty entries per load
            val arr = ArrayList<Bean>().apply {
                repeat(10) {
                    add(Bean::class.java.newInstance())
                }
            }
            refreshLayout.setData(arr, it)
        }

    }

    override fun initEvent() {
        editSearch.setOnClearFocusListener {
            val searchView: View = editSearch
            val search = if (searchView is TextView) searchView.text.trim().toString() else ""
            // The mask is visible only when the listener's flag is false and the trimmed text is
            // empty: with the flag false, "  " gives VISIBLE and "ab" gives GONE.
            viewMask.visibility = if (it || search.isNotEmpty()) View.GONE else View.VISIBLE
        }

        editSearch.addTextAfterListener {
            // Reloads only when the text becomes empty, not on every keystroke.
            if (it.isNullOrEmpty()) {
                loadData()
            }
        }

        editSearch.setOnEditorSearchListener {
            loadData()
        }



    }

    override fun loadData() {
        refreshLayout.loadData(true)
    }

    override fun dispatchTouchEvent(e: MotionEvent?): Boolean {
        if (e?.action == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is checked, and the event is still dispatched normally afterwards.
            if (!viewSearch.inRangeOfView(e)) {
                hideSoft()
            }
        }
        return super.dispatchTouchEvent(e)
    }


}
