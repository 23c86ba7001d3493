/*
 * Searches for a fleet by phone number and lets the user request to join it, using the "id" intent
 * extra as the fleet context for both requests. Typing plus the keyboard search action, the search
 * button, or a contact picked in SelectFriendView all lead to search0. It calls searchMotorcade
 * and passes the parsed MotorcadeSearchBean to initResult, which fills the result card. The join
 * button calls joinMotorcade, refreshes the join page and closes this screen.
 */
package com.ld.item_car.ui.car3.motorcade

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ld.item_car.R
import com.ld.item_car.view.SelectFriendView
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.lorsator.json_ext.create
import com.lorsator.json_ext.toBean
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import com.lorsator.mvp.util.SystemUtil
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm

@Router("motorcade3Search")
class Motorcade3SearchActivity : BaseActivity() {
    /**
     * Read lazily from the intent extra "id" and sent with both the search and the join request.
     */
    private val id by intentStringExtra("id")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motorcade_search)
        findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "加盟船队"
        initView()
        initEvent()
    }

    override fun initEvent() {
        // Emptying the field swaps the result back to the picker, but typing only hides the
        // picker, so an earlier result stays visible until the next search replaces it.
        findViewById<KtEditText>(R.id.editSearch).addTextAfterListener {
            if (it.isEmpty()) {
                findViewById<LinearLayout>(R.id.viewResult).visibility = View.GONE
                findViewById<SelectFriendView>(R.id.selectFriendView).visibility = View.VISIBLE
            } else {
                findViewById<SelectFriendView>(R.id.selectFriendView).visibility = View.GONE
            }
        }
        // Routes the keyboard search action through the button, so both paths hide the keyboard
        // and run the same search.
        findViewById<KtEditText>(R.id.editSearch).setOnEditorSearchListener {
            findViewById<KtTextView>(R.id.buttonSearch).performClick()
        }
        findViewById<KtTextView>(R.id.buttonSearch).setOnClickListener {
            hideSoft()
            search0()
        }
        // The picked friend's mobile is written into the field first, because search0 reads the
        // number back from the edit text.
        findViewById<SelectFriendView>(R.id.selectFriendView).setOnSelect {
            findViewById<KtEditText>(R.id.editSearch).setText(it.mobile)
            hideSoft()
            search0()
        }
    }

    private fun initResult(bean: MotorcadeSearchBean) {
        findViewById<LinearLayout>(R.id.viewResult).visibility = View.VISIBLE
        findViewById<SelectFriendView>(R.id.selectFriendView).visibility = View.GONE
        // Status 3 shows the gray placeholder head instead of loading bean.header.
        if (bean.status == 3) {
            findViewById<KtImageView>(R.id.imageHead)
                .setImageResource(R.mipmap.icon_mine_head_gray)
        } else {
            findViewById<KtImageView>(R.id.imageHead).headUrl = bean.header
        }
        // The join button is visible only when operationStatus is 1, and every search result sets
        // the listeners again, replacing the ones for the previous bean.
        findViewById<KtTextView>(R.id.buttonJoin).visibility =
            if (bean.operationStatus == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.textName).text = bean.fleetName
        findViewById<TextView>(R.id.textPhone).text = bean.mobile
        findViewById<KtTextView>(R.id.buttonJoin).setDelayClickListener {
            if (bean.operationStatus != 2) {
                join(bean.mobile)
            }
        }
        findViewById<KtImageView>(R.id.buttonPhone).setDelayClickListener {
            SystemUtil.callPhone(base.root, bean.mobile)
        }
        // Details open only for status 1, passing fleetID as the "id" extra.
        findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
            if (bean.status == 1) {
                openIntent(Motorcade3InfoActivity::class).putExtra("id", bean.fleetID).start()
            }
        }
    }

    private fun search0() {
        // length() counts the untrimmed text, so a 10-digit entry is rejected with a toast and no
        // request is sent.
        if (findViewById<KtEditText>(R.id.editSearch).length() < 11) {
            toast("请输入完整手机号")
            return
        }
        apiIm.searchMotorcade(
            findViewById<KtEditText>(R.id.editSearch).text.trim().toString(), id
        ).okSuccess(base) {
            // Converts it.data into the MotorcadeSearchBean instance made by create, then shows
            // it.
            initResult(it.data.toBean(create(MotorcadeSearchBean::class.java) as MotorcadeSearchBean))
        }
    }

    private fun join(mobile: String) {
        // On success it shows the server message, asks Motorcade3JoinActivity to refresh through
        // updatePage, then calls finish with 1000.
        apiIm.joinMotorcade(mobile, id).okSuccess(base) {
            toast(it.msg)
            updatePage(Motorcade3JoinActivity::class)
            finish(1000)
        }
    }
}
