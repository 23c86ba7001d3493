/*
 * Shows one of three verification progress screens, picked by the integer "type" extra (default
 * 1), each with its own cached JSON and its own apiShip request. onCreate first renders whatever
 * JSON is cached for that type. onResume then requests fresh data, and each success overwrites the
 * cache before rendering again. Any type other than 1, 2 or 3 leaves the title empty and neither
 * renders nor loads anything.
 */
package com.ld.technology.station.ui.item6_mine.verify3

import android.os.Bundle
import com.ld.item_card.view.Card3MenuInfo
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.ld.technology.station.R
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentIntExtra
import com.lorsator.mvp.util.sp.spJson
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiShip
import kotlinx.android.synthetic.main.activity_identity3_verify.*
import org.json.JSONObject

@Router("identity3Verify")
class Identity3VerifyActivity : BaseActivity() {

    private val type by intentIntExtra("type", 1)
    /**
     * One JSON cache per type, held through the spJson delegate. Each success in loadData replaces
     * it, so onCreate can fill the screen before the request returns.
     */
    private var cacheData1 by spJson()
    private var cacheData2 by spJson()
    private var cacheData3 by spJson()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity3_verify)
        initView()
        // Runs before onResume, so cached values appear first and are later overwritten by the
        // network result.
        when (type) {
            1 -> {
                initData(cacheData1)
            }
            2 -> {
                initData(cacheData2)
            }
            3 -> {
                initData(cacheData3)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun initView() {
        cardMenuView.showStar = true
        titleView.textTitleView.text = when (type) {
            1 -> "船长认证"
            2 -> "船主认证"
            3 -> "船队长认证"
            else -> ""
        }
    }

    /**
     * The text and the bar share the same two fields. For example, currentProgress 2 and
     * totalProgress 5 give the text "2/5" and a bar with max 5 and progress 2.
     */
    private fun initData(data: JSONObject) {
        imageHead.headUrl = data.gotString("profilePhotoUrl")
        textIndex.text = data.gotString("currentProgress") + "/" + data.gotString(
            "totalProgress"
        )
        progressBar.max = data.gotInt("totalProgress")
        progressBar.progress = data.gotInt("currentProgress")
        // The card menu gets the whole JSON mapped to Card3MenuInfo together with the type.
        cardMenuView.setData(data.toBean<Card3MenuInfo>(), type)
    }

    /**
     * Called on every resume, so data is refetched each time the screen returns to the foreground.
     */
    override fun loadData() {
        when (type) {
            1 -> {
                // The third argument is an empty string only while this type's cache has no keys,
                // and null once something is cached.
                apiShip.identityDriverVerifyInfo().okSuccess(
                    base, false,
                    if (cacheData1.length() == 0) "" else null
                ) {
                    cacheData1 = it.data
                    initData(it.data)
                }
            }
            2 -> {
                apiShip.identityOwnerVerifyInfo().okSuccess(
                    base, false,
                    if (cacheData2.length() == 0) "" else null
                ) {
                    cacheData2 = it.data
                    initData(it.data)
                }
            }
            3 -> {
                apiShip.identityMotorcadeVerifyInfo().okSuccess(
                    base, false,
                    if (cacheData3.length() == 0) "" else null
                ) {
                    cacheData3 = it.data
                    initData(it.data)
                }
            }
        }

    }

}
