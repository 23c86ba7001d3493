/*
 * Shows a paged, filterable list of oil stations around the user's location, and either returns
 * the tapped station to the caller or opens its detail screen. onCreate wires the recycler and the
 * refresh layout. onInit then gives FilterView a fixed filter definition, shows the cached first
 * page and asks for a fresh load. Each load gets a location from LocationUtil, calls stationList
 * with the page and the filter state, caches the first page's raw array and hands the parsed Beans
 * to the refresh layout. selectOilStation opens the screen for a result and passes the chosen Bean
 * to a callback.
 */
package com.ld.item_oil.ui.oil1

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_oil.R
import com.ld.library.selectlocation.LocationUtil
import com.ld.library.util.okRefreshSuccess
import com.ld.library.view.FilterView
import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.toList
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentIntExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilStation
import java.io.Serializable
import org.json.JSONArray

@Router("oilStation")
class OilStationActivity : BaseActivity() {
    /**
     * An empty oilCardID puts the screen in picking mode, where tapping a row returns the station.
     * A non-empty one makes a tap open the station's detail screen with the card extras.
     */
    private val oilCardID by intentStringExtra("oilCardID")
    private val oilCardType by intentIntExtra("oilCardType")
    /**
     * Holds the raw JSON array from the last refresh, so initData can fill the list before the
     * network answers.
     */
    private var cacheData by spJsonArray()

    private val adapter = object : QuickAdapter<Bean>(R.layout.item_oil_station) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) {
            val itemView = this
            itemView.findViewById<TextView>(R.id.textTitle)
                .text = bean.stationName
            itemView.findViewById<TextView>(R.id.textTime)
                .text = "营业时间：${bean.open_time}"
            //价格
            if (bean.oilName.isNotEmpty() && bean.oilName != "暂无") {
                itemView.findViewById<TextView>(R.id.textType)
                    .visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textPrice)
                    .visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textType)
                    .text = bean.oilName
                itemView.findViewById<TextView>(R.id.textUnit)
                    .text = "元/升"
            } else {
                itemView.findViewById<TextView>(R.id.textType)
                    .visibility = View.GONE
                itemView.findViewById<TextView>(R.id.textPrice)
                    .visibility = View.GONE
                itemView.findViewById<TextView>(R.id.textUnit)
                    .text = "暂未上架油品"
            }
            // The price text is set in both branches, even when the view holding it has just been
            // hidden.
            itemView.findViewById<TextView>(R.id.textPrice)
                .text = bean.oilPrice
            itemView.findViewById<TextView>(R.id.textAddress)
                .text = bean.address
            itemView.findViewById<KtImageView>(R.id.imageIcon)
                .apply {
                    val imgPath = bean.imgUrl
                    // Rows are recycled, so any Glide request still pending for this view is
                    // cleared first; otherwise an older row's image could land here.
                    Glide.with(this).clear(this)
                    // imgUrl is sorted by prefix. http and file URIs load as given. A leading
                    // slash is appended to KtUi.baseUrl, so "/a.png" becomes baseUrl + "/a.png". A
                    // "#" value is parsed as a color, and one that fails to parse falls back to 0.
                    // Anything else is taken as a mipmap resource name.
                    if (imgPath.startsWith("http") || imgPath.startsWith("file:")) {
                        setImg(this, imgPath)
                    } else if (imgPath.startsWith("/")) {
                        val path = "${KtUi.baseUrl}$imgPath"
                        setImg(this, path)
                    } else if (imgPath.startsWith("#")) {
                        val colorInt = try {
                            Color.parseColor(imgPath)
                        } catch (e: Exception) {
                            0
                        }
                        setImageDrawable(ColorDrawable(colorInt))
                    } else {
                        try {
                            // getIdentifier returns 0 for an unknown name, and any exception here
                            // is swallowed so a bad name cannot crash the row.
                            setImageResource(resources.getIdentifier(imgPath, "mipmap", context.packageName))
                        } catch (e: Exception) {
                        }
                    }
                }
            itemView.findViewById<KtTextView>(R.id.textDistance)
                .text = bean.distance + "km"
            itemView.findViewById<KtFrameLayout>(R.id.viewItem)
                .setDelayClickListener {
                    if (oilCardID.isEmpty()) {
                        // The key "bean" must match the one selectOilStation reads. Bean is
                        // Serializable so that it can travel in the result Intent.
                        setResult(RESULT_OK, Intent().putExtra("bean", bean))
                        finish()
                    } else {
                        itemView.openIntent(OilStationInfoActivity::class)
                            .putExtra("oilStationID", bean.id)
                            .putExtra("oilCardID", oilCardID)
                            .putExtra("oilCardType", oilCardType)
                            .start()
                    }
                }
        }

        // Loads a remote or file image into the view with the default placeholder and error images
        private fun setImg(imageView: ImageView, path: String) {
            // A KtImageView also records where its image came from, as a path for file URIs and as
            // a URL otherwise, before Glide loads it.
            if (imageView is KtImageView) {
                if (path.startsWith("file:")) {
                    imageView.setPathString(path)
                } else {
                    imageView.setUrlString(path)
                }
            }
            Glide.with(imageView)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(path)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(imageView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_filter)
        findViewById<KtTitleView>(R.id.titleView).textTitleView.text =
            "油站列表"
        initView()
        // Clears LocationUtil's cache when the screen is created, before any load calls
        // locationOrCache.
        LocationUtil.clearCache()
    }

    override fun onInit() {
        // Fixed filter definition with two entries. "searchType" is a type 2 choice whose sort
        // values are "0", "1" and "2". "stationName" is a type 1 text field. FilterView builds its
        // controls from this, and every selection calls loadData.
        val data = """
            [{
                "lSysSearch":
                [{
                    "code": "searchType",
                    "text": "默认排序",
                    "type": 2,
                    "placeholder": "请选择默认排序",
                    "dateType": null,
                    "lData":
                    [{
                        "text": "智能推荐",
                        "value": "0",
                        "checked": false
                    },
                    {
                        "text": "距离最近",
                        "value": "1",
                        "checked": false
                    },
                    {
                        "text": "价格最低",
                        "value": "2",
                        "checked": false
                    }]
                },
                {
                    "code": "stationName",
                    "text": "油站名称",
                    "type": 1,
                    "placeholder": "请输入油站名称",
                    "dateType": null,
                    "lData": []
                }],
                "lSysBtn": [],
                "lSysTableBtn": [],
                "id": ""
            }]
        """.trimIndent()
        findViewById<FilterView>(R.id.filterView).setHttpData(JsonArray(data))
        findViewById<FilterView>(R.id.filterView)
            .setOnSelect {
                loadData()
            }

        // Fills the list from the cache first, then asks for a fresh first page.
        initData()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView)
            .adapter = adapter

        findViewById<KtRefreshLayout>(R.id.refreshLayout)
            .setAdapter(adapter)
        findViewById<KtRefreshLayout>(R.id.refreshLayout)
            .setOnLoaData { isRefresh ->
                LocationUtil.locationOrCache(this) {
                    apiOilStation.stationList(
                        it.longitude,
                        it.latitude,
                        findViewById<KtRefreshLayout>(R.id.refreshLayout).page,
                        findViewById<FilterView>(R.id.filterView).lSysTableBtn,
                        findViewById<FilterView>(R.id.filterView).listWhere,
                        findViewById<FilterView>(R.id.filterView).sysId,
                    )
                        .okRefreshSuccess(base, findViewById(R.id.refreshLayout), isRefresh) { bean ->
                            if (isRefresh) {
                                // Only refresh results are cached, so the cache holds the first
                                // page and never the pages appended later.
                                cacheData = bean.array
                            }
                            findViewById<KtRefreshLayout>(R.id.refreshLayout)
                                .setData(bean.array.toList<Bean>(), isRefresh)
                        }
                }
            }

    }

    override fun initData() {
        // Parses the cached raw array into Beans and shows them without a request.
        adapter.setNewData(cacheData.toList())
    }

    override fun loadData() {
        // Loads are skipped until FilterView reports isInit, because the request reads its table
        // buttons, conditions and id.
        if (findViewById<FilterView>(R.id.filterView).isInit) {
            findViewById<KtRefreshLayout>(R.id.refreshLayout)
                .loadData()
        }
    }

    /**
     * Row model parsed from the stationList array. Every field is a String that defaults to "",
     * distance and price included, which is why the adapter concatenates them as text.
     */
    class Bean : Serializable {
        var id = ""
        var stationName = ""
        var lon = ""
        var lat = ""
        var open_time = ""
        var address = ""
        var imgUrl = ""
        var distance = ""
        var oilName = ""
        var oilPrice = ""
    }
}

/**
 * Opens the station list without card extras, so it runs in picking mode. On RESULT_OK the "bean"
 * extra is cast back to Bean and passed to onResult.
 */
fun Context.selectOilStation(onResult: (OilStationActivity.Bean) -> Unit) {
    openIntent(OilStationActivity::class)
        .onResultOk {
            onResult(it.getSerializable("bean") as OilStationActivity.Bean)
        }.start()
}
