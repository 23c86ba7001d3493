/*
 * Shows a refreshable list of group items fetched for a group id and a type. onCreate sets the
 * layout and picks the title from the type, then initView attaches the adapter and registers a
 * refresh callback that requests the list and hands the parsed Beans to refreshLayout, and
 * loadData asks the refresh layout to load. Each row shows a title, content lines and a colored
 * button, and tapping the row opens the item's link.
 */
package com.ld.item_im.ui.friends.group

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_im.R
import com.ld.library.util.okRefreshSuccess
import com.ld.library.view.TextListView
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentIntExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm
import kotlinx.android.synthetic.main.activity_list.*

@Router("groupMatterList")
class GroupMatterListActivity : BaseActivity() {
    val id by intentStringExtra("id")
    // When the intent has no "type" extra this is 2, so the title uses the second label; only 1
    // selects the first.
    val type by intentIntExtra("type", 2)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        titleView.textTitleView.text = if (type == 1) "群待办" else "群事项"
        initView()
        loadData()
    }

    override fun initView() {
        recyclerView.adapter = adapter
        refreshLayout.adapter = adapter
        refreshLayout.setOnRefresh {
            // The id and type from the intent go to the request, and the response's array is
            // parsed into Bean items.
            apiIm.groupMatterList(id, type).okRefreshSuccess(base, refreshLayout) {
                refreshLayout.setData(it.array.toList<Bean>())
            }
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    // This initializer runs when the activity is constructed, before onCreate, so initView finds a
    // ready adapter even though it is declared below.
    private val adapter = object : QuickAdapter<Bean>(R.layout.item_matter) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) {
            findViewById<TextView>(R.id.textTitle).text = bean.title
            findViewById<TextListView>(R.id.textList).setData(bean.content)
            findViewById<TextView>(R.id.buttonLook).text = bean.btnTxt
            findViewById<TextView>(R.id.buttonLook).setTextColor(
                try {
                    // An empty or malformed color string makes parseColor throw; the button text
                    // then falls back to the default color of Bean.
                    Color.parseColor(bean.btnTxtColor)
                } catch (ignored: Exception) {
                    // A fresh Bean holds "#226AFF", which parses, so this fallback does not throw
                    // again.
                    Color.parseColor(Bean().btnTxtColor)
                }
            )
            findViewById<KtLinearLayout>(R.id.viewItem).setDelayClickListener {
                // Opens the link of the row's own bean.
                openIntent(bean.matterLinkUrl).start()
            }
        }
    }

    // The default color doubles as the fallback for the button color.
    class Bean {
        var title: String = ""
        var content: ArrayList<String> = arrayListOf()
        var matterLinkUrl: String = ""
        var btnTxt: String = ""
        var btnTxtColor: String = "#226AFF"
    }
}
