/*
 * Looks up one fleet by an 11-character phone number and shows it as a single result card with
 * join, call and detail actions. A search starts from the search button, the keyboard search
 * action, or picking a contact in the friend selector. search0 checks the length, sends the
 * trimmed text and the intent id to apiIm.searchMotorcade, and passes the parsed bean to
 * initResult. initResult swaps the friend selector for the result panel and binds click handlers
 * to that bean. join sends the request, refreshes MotorcadeJoinActivity through updatePage and
 * then closes this screen.
 */
package com.ld.item_car.ui.car.motorcade

import android.os.Bundle
import android.view.View
import android.widget.ImageView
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
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.mvp.util.SystemUtil
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm

@Router("motorcadeSearch")
class MotorcadeSearchActivity : BaseActivity() {
    /**
     * Read lazily from the intent extra "id"; both the search and the join requests send it.
     */
    private val id by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motorcade_search)
        initView()
        initEvent()
    }

    override fun initEvent() {
        // Clearing the field hides any old result and shows the selector again. Non-empty text
        // only hides the selector, so an earlier result stays visible until a new search replaces
        // it.
        findViewById<KtEditText>(R.id.editSearch).addTextAfterListener {
            if (it.isEmpty()) {
                findViewById<LinearLayout>(R.id.viewResult).visibility = View.GONE
                findViewById<SelectFriendView>(R.id.selectFriendView).visibility = View.VISIBLE
            } else {
                findViewById<SelectFriendView>(R.id.selectFriendView).visibility = View.GONE
            }
        }
        // Goes through the button so the keyboard action also hides the keyboard before searching.
        findViewById<KtEditText>(R.id.editSearch).setOnEditorSearchListener {
            findViewById<KtTextView>(R.id.buttonSearch).performClick()
        }
        findViewById<KtTextView>(R.id.buttonSearch).setOnClickListener {
            hideSoft()
            search0()
        }
        // Setting the text also fires the text listener above, which hides the selector before the
        // search runs.
        findViewById<SelectFriendView>(R.id.selectFriendView).setOnSelect {
            findViewById<KtEditText>(R.id.editSearch).setText(it.mobile)
            hideSoft()
            search0()
        }
    }

    private fun initResult(bean: MotorcadeSearchBean) {
        findViewById<LinearLayout>(R.id.viewResult).visibility = View.VISIBLE
        findViewById<SelectFriendView>(R.id.selectFriendView).visibility = View.GONE
        // A status of 3 shows the gray placeholder head instead of loading the header URL.
        if (bean.status == 3) {
            findViewById<ImageView>(R.id.imageHead).setImageResource(R.mipmap.icon_mine_head_gray)
        } else {
            findViewById<ImageView>(R.id.imageHead).headUrl = bean.header
        }
        // Every operationStatus other than 1 and 2 shows the joined label; status 1 hides the label.
        findViewById<TextView>(R.id.textStatus).text =
            if (bean.operationStatus == 2) "已申请" else "已加盟"
        findViewById<TextView>(R.id.textStatus).visibility =
            if (bean.operationStatus == 1) View.GONE else View.VISIBLE
        findViewById<KtTextView>(R.id.buttonJoin).visibility =
            if (bean.operationStatus == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.textName).text = bean.fleetName
        findViewById<TextView>(R.id.textPhone).text = bean.mobile
        // Each search rebinds these listeners, so they always act on the latest bean. The join
        // button is only visible when operationStatus is 1, and this check repeats that rule.
        findViewById<KtTextView>(R.id.buttonJoin).setDelayClickListener {
            if (bean.operationStatus == 1) {
                join(bean.mobile)
            }
        }
        findViewById<KtImageView>(R.id.buttonPhone).setDelayClickListener {
            SystemUtil.callPhone(base.root, bean.mobile)
        }
        // Only a status of 1 opens the fleet details, passing fleetID as "id".
        findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
            if (bean.status == 1) {
                openIntent(MotorcadeInfoActivity::class)
                    .putExtra("id", bean.fleetID)
                    .start()
            }
        }
    }

    private fun search0() {
        // The length counts the untrimmed text, so surrounding spaces count toward the 11, while
        // the query itself is trimmed.
        if (findViewById<KtEditText>(R.id.editSearch).length() < 11) {
            toast("请输入完整手机号")
            return
        }
        apiIm.searchMotorcade(findViewById<KtEditText>(R.id.editSearch).text.trim().toString(), id).okSuccess(base) {
            // Converts the response data into a new MotorcadeSearchBean before it is shown.
            initResult(it.data.toBean(create(MotorcadeSearchBean::class.java) as MotorcadeSearchBean))
        }
    }

    private fun join(mobile: String) {
        apiIm.joinMotorcade(mobile, id).okSuccess(base) {
            toast(it.msg)
            updatePage(MotorcadeJoinActivity::class)
            // Called with 1000 after the toast and the page refresh.
            finish(1000)
        }
    }
}
