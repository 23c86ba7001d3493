/*
 * Lists companies a driver can apply to bind with, fetched page by page from
 * apiCar.driverApplyList and filtered by the search text, and opens the apply screen for the
 * chosen company. The refresh layout holds the page number and runs each fetch through the load
 * callback registered in initView. loadData only asks the layout to load. Text changes, the
 * keyboard search action and the search button all end in loadData. Each row sends its company id
 * to CarDriverApplyActivity.
 */
package com.ld.technology.station.ui.item6_mine.driver

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.library.util.okRefreshSuccess
import com.ld.technology.station.R
import com.ld.technology.station.view.SignsView
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar

// 绑定企业
@Router("bindCompany")
class BindCompanyActivity : BaseActivity() {
    /**
     * Binds one company per row; settlementType 1 picks the type1 image, and any other value,
     * including the default 0, picks the type2 image.
     */
    private val adapter = object : QuickAdapter<Bean>(R.layout.item_bind_company) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) {
            findViewById<TextView>(R.id.textName).text = bean.companyName
            if (bean.settlementType == 1) {
                findViewById<KtImageView>(R.id.imageHead).setImageResource(R.mipmap.img_settled_type1)
            } else {
                findViewById<KtImageView>(R.id.imageHead).setImageResource(R.mipmap.img_settled_type2)
            }
            findViewById<SignsView>(R.id.signsView).setData(bean.settlementType, bean.companyType)
            findViewById<KtTextView>(R.id.labelCompanyCode).labelText = bean.creditCode
            findViewById<KtTextView>(R.id.labelLegal).labelText = bean.legalRepresentativeName
            findViewById<KtTextView>(R.id.labelAddress).labelText = bean.contactAddress
            // The id goes under the key "id", which is the key CarDriverApplyActivity reads with
            // intentStringExtra.
            findViewById<KtTextView>(R.id.buttonApply).setDelayClickListener {
                openIntent(CarDriverApplyActivity::class)
                    .putExtra("id", bean.id)
                    .start()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_company)
        // initView must run before loadData, since loadData only fires the callback that initView
        // registers on the refresh layout.
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        // Each load reads the current page from the layout and the trimmed search text at that
        // moment, then passes isRefresh to both okRefreshSuccess and setData, so the layout can
        // tell a refresh from a next-page load.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnLoaData { isRefresh ->
            apiCar.driverApplyList(findViewById<KtRefreshLayout>(R.id.refreshLayout).getPage(), findViewById<KtEditText>(R.id.editSearch).text.trim().toString()).okRefreshSuccess(
                base,
                findViewById<KtRefreshLayout>(R.id.refreshLayout),
                isRefresh
            ) { data ->
                data.array.toList<Bean>().also {
                    findViewById<KtRefreshLayout>(R.id.refreshLayout).setData(it, isRefresh)
                }
            }
        }
    }

    override fun initEvent() {
        // Every text change reloads, so each typed character starts a new request.
        findViewById<KtEditText>(R.id.editSearch).addTextAfterListener {
            loadData()
        }
        // The keyboard search action goes through the button click, so it also hides the keyboard
        // before reloading.
        findViewById<KtEditText>(R.id.editSearch).setOnEditorSearchListener {
            findViewById<KtTextView>(R.id.buttonSearch).performClick()
        }
        findViewById<KtTextView>(R.id.buttonSearch).setOnClickListener {
            hideSoft()
            loadData()
        }
    }

    override fun loadData() {
        findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
    }

    /**
     * Parsed from each item of data.array; settlementType selects the row image and goes to
     * SignsView along with companyType.
     */
    class Bean {
        var id = ""
        var companyName = ""
        var companyType = ""
        var settlementType = 0
        var creditCode = ""
        var legalRepresentativeName = ""
        var contactAddress = ""
    }
}
