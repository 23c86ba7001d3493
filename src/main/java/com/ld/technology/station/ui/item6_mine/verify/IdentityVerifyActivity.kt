/*
 * Shows verification progress for one of three roles, chosen by the intent extra type: 1 driver, 2
 * owner, 3 fleet captain. Each role has its own persisted JSON cache. onCreate draws the cached
 * copy at once, and onResume fetches fresh data from that role's endpoint, stores it in the role's
 * cache and redraws. Any other type leaves the title empty and loads nothing.
 */
package com.ld.technology.station.ui.item6_mine.verify

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import com.ld.item_card.view.CardMenuInfo
import com.ld.item_card.view.CardMenuView
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.ld.technology.station.R
import com.lorsator.json_ext.create
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toBean
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentIntExtra
import com.lorsator.mvp.util.sp.spJson
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import org.json.JSONObject

@Router("identityVerify")
class IdentityVerifyActivity : BaseActivity() {
    /**
     * Defaults to 1; it selects the title, the cache slot and the endpoint.
     */
    private val type by intentIntExtra("type", 1)
    /**
     * One cache per type, written only by loadData after a successful fetch.
     */
    private var cacheData1 by spJson()
    private var cacheData2 by spJson()
    private var cacheData3 by spJson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity_verify)
        initView()
        // Draws the last stored state before onResume's fetch returns; on first launch the cache
        // may still be empty.
        if (type == 1) {
            initData(cacheData1)
        } else if (type == 2) {
            initData(cacheData2)
        } else if (type == 3) {
            initData(cacheData3)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen refetches and redraws.
        loadData()
    }

    override fun initView() {
        findViewById<CardMenuView>(R.id.cardMenuView).showStar = true
        findViewById<KtTitleView>(R.id.titleView).textTitleView.text = when (type) {
            1 -> "司机认证"
            2 -> "车主认证"
            3 -> "车队长认证"
            else -> ""
        }
    }

    private fun initData(data: JSONObject) {
        findViewById<KtImageView>(R.id.imageHead).headUrl = data.gotString("profilePhotoUrl")
        // For example, currentProgress 2 and totalProgress 5 give "2/5", a bar max of 5 and
        // progress 2. The text uses the string values, the bar the int values.
        findViewById<TextView>(R.id.textIndex).text =
            "${data.gotString("currentProgress")}/${data.gotString("totalProgress")}"
        findViewById<ProgressBar>(R.id.progressBar).max = data.gotInt("totalProgress")
        findViewById<ProgressBar>(R.id.progressBar).progress = data.gotInt("currentProgress")
        // Converts the whole JSON into a CardMenuInfo and hands it to the menu together with the
        // type.
        findViewById<CardMenuView>(R.id.cardMenuView).setData(
            data.toBean(create(CardMenuInfo::class.java) as CardMenuInfo), type
        )
    }

    override fun loadData() {
        if (type == 1) {
            apiUpload.identityDriverVerifyInfo()
                .okSuccess(
                    getBase(),
                    false,
                    if (cacheData1.length() == 0) "" else null
                ) {
                    // Storing before drawing means the next onCreate for this type starts from
                    // this response.
                    cacheData1 = it.data
                    initData(it.data)
                }
        } else if (type == 2) {
            apiUpload.identityOwnerVerifyInfo()
                .okSuccess(
                    getBase(),
                    false,
                    if (cacheData2.length() == 0) "" else null
                ) {
                    cacheData2 = it.data
                    initData(it.data)
                }
        } else if (type == 3) {
            apiUpload.identityMotorcadeVerifyInfo()
                .okSuccess(
                    getBase(),
                    false,
                    if (cacheData3.length() == 0) "" else null
                ) {
                    cacheData3 = it.data
                    initData(it.data)
                }
        }
    }
}
