/*
 * Lets the user walk down a tree of departments and pick one person, whom it returns to the
 * caller. The stack holds the departments opened so far, starting with the root built from the
 * intent extras. Every reload fetches apiIm.departmentList for the department on top of the stack.
 * Tapping a department pushes it and reloads. Back pops it and reloads. Tapping a person finishes
 * with RESULT_OK.
 */
package com.ld.item_im.ui.friends.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ld.item_im.R
import com.ld.item_im.adapter.DepartmentFriendAdapter
import com.ld.library.util.okRefreshSuccess
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuicore.dao.SpCache
import kotlinx.android.synthetic.main.activity_list.*
import java.io.Serializable
import kotlin.collections.ArrayDeque

@Router("selectDepartmentFriend")
class SelectDepartmentFriendActivity : BaseActivity() {
    private val id by intentStringExtra("id")
    private val titleArg by intentStringExtra("title")
    class Bean : Serializable {
        var userCount = 0
        var name = ""
        var header = ""
        var mobile = ""
        var ImUserName = ""
        var role = ""
        var id = ""
        var title = ""
        var orgId = ""
    }

    // Departments opened so far; the last one is shown
    private val stack = ArrayDeque<Bean>()
    private val adapter = DepartmentFriendAdapter {
        // An item with an id is a department to open, otherwise it is the selected person
        if (it.id.isNotEmpty()) {
            // Pushing first matters, because the refresh callback reads stack.last() to decide
            // which department to fetch and which title to show.
            stack.addLast(it)
            loadData()
        } else {
            val info = stack.last()
            // The person is stamped with the department currently shown, so the caller learns
            // where the person was found.
            it.orgId = info.id
            it.title = info.title
            setResult(Activity.RESULT_OK, Intent().putExtra("bean", it))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        // The root entry must exist before loadData runs, because the refresh callback calls
        // stack.last(). A blank title falls back to SpCache.org.
        stack.add(Bean().apply {
            id = this@SelectDepartmentFriendActivity.id
            title = this@SelectDepartmentFriendActivity.titleArg.ifBlank { SpCache.org }
        })
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        titleView.textTitleView.text = titleArg
        recyclerView.adapter = adapter
        refreshLayout.setAdapter(adapter)
        // This one callback serves the first load, pushes, pops and pull-to-refresh alike.
        refreshLayout.setOnRefresh {
            val info = stack.last()
            titleView.textTitleView.text = info.title
            apiIm.departmentList(info.id).okRefreshSuccess(base, refreshLayout) {
                adapter.setJsonData(it.data)
            }
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    override fun onBackPressed() {
        // The root entry is never popped, so stack.last() in the refresh and click handlers cannot
        // hit an empty stack.
        if (stack.size > 1) {
            stack.removeLast()
            loadData()
        } else {
            super.onBackPressed()
        }
    }
}
