/*
 * Shows a service page: an image banner at the top, then a list of groups, each with its own
 * nested list of service entries. onCreated runs initView, which attaches the group adapter, sets
 * the refresh callback and adds the banner header. It then draws the cached JSON with initData and
 * calls loadData. On a successful refresh, apiMain.serveList stores the response in cacheData and
 * passes it to initData, so the cached and live paths share one drawing routine. initView must run
 * before initData, because initData writes to the banner field that initBanner sets.
 */
package com.ld.technology.station.ui.item21_serve

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.library.util.okRefreshSuccess
import com.ld.technology.station.R
import com.ld.technology.station.ui.MainActivity
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.isEmpty
import com.lorsator.json_ext.toList
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.custom.BannerBean
import com.lorsator.ktui.custom.KtBannerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.ktui.custom.ui_BannerView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_app.addHeaderView
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.mvp.util.sp.spJson
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.SpCache
import org.json.JSONObject

/**
 * 服务页
 */
@Router("serve")
class ServeFragment : BaseFragment() {
    /**
     * Group adapter: each row shows plateName and a nested recycler of that group's ChildBean
     * entries.
     */
    private val adapter = object : QuickAdapter<Bean>(R.layout.item_serve) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) {
            findViewById<KtTextView>(R.id.textTitle).text = bean.plateName
            // A recycled row keeps its nested adapter, so only the first bind creates a
            // ChildAdapter and later binds swap the list with setNewData.
            if (findViewById<KtRecyclerView>(R.id.recyclerView).adapter == null) {
                findViewById<KtRecyclerView>(R.id.recyclerView).adapter =
                    ChildAdapter(bean.lPlateGoodsServiceInfo)
            } else {
                val adapter =
                    findViewById<KtRecyclerView>(R.id.recyclerView).adapter as ChildAdapter
                adapter.setNewData(bean.lPlateGoodsServiceInfo)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_serve
    }

    override fun onCreated(savedInstanceState: Bundle?) {
        // The left title image is hidden only when the host is MainActivity; other hosts keep it
        // visible.
        if (activity is MainActivity) {
            requireView().findViewById<KtTitleView>(R.id.titleView).imageLeftView.visibility =
                View.GONE
        }
        initView()
        initData(cacheData)
        loadData()
    }

    /**
     * Holds the last successful serveList payload through the spJson delegate. It is read in
     * onCreated and overwritten in the refresh callback.
     */
    private var cacheData by spJson()
    /**
     * Draws both the banner and the group list from one response object. It is used for the cached
     * copy and for fresh results alike.
     */
    fun initData(data: JSONObject) {
        // When SpCache.phone equals this fixed value, nothing is drawn and the banner and list
        // keep their current state.
        if (SpCache.phone == "13800000000") {
            return
        }
        // An empty object, such as a cache that was never written, leaves the screen untouched.
        if (data.isEmpty()) {
            return
        }
        // Each element of lPlateGoodsServiceImg becomes one banner page built from its imgUrl and
        // linkUrl.
        val banners = data.gotArray("lPlateGoodsServiceImg").toList(JSONObject::class.java)
        val bBeans = banners.map { BannerBean(it.gotString("imgUrl"), it.gotString("linkUrl")) }
        // The banner is hidden when there are no pages. The safe call covers the time before
        // initBanner has assigned it.
        banner?.isVisible = bBeans.isNotEmpty()
        banner?.refreshData(bBeans)

        // Groups whose service list is empty are dropped. For example, three groups where one has
        // no entries give two rows.
        requireView().findViewById<KtRefreshLayout>(R.id.refreshLayout)
            .setData(data.gotArray("lPlateGoodsService").toList(Bean::class.java)
                .filter { it.lPlateGoodsServiceInfo.isNotEmpty() })
    }

    override fun initView() {
        requireView().findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter

        // The refresh layout receives the same adapter that the recycler shows, so the data it
        // sets appears in that list.
        requireView().findViewById<KtRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        requireView().findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnRefresh {
            // okRefreshSuccess gets the fragment's base and the refresh layout. Its block runs
            // with the response, whose data is saved and then drawn.
            apiMain.serveList().okRefreshSuccess(
                base, requireView().findViewById<KtRefreshLayout>(R.id.refreshLayout)
            ) {
                // Saving before drawing means the next onCreated starts from this payload.
                cacheData = it.data
                initData(it.data)
            }
        }

        initBanner()
    }

    /**
     * Assigned after the header view is created in initBanner. It stays null until then.
     */
    private var banner: KtBannerView? = null
    private fun initBanner() {
        // Builds the header in code: a frame with bottom padding that holds the rounded banner.
        val headView = ui_FrameLayout {
            paddingBottom = 12
            ui_BannerView("banner") {
                corner = 5
                height = 150
                marginH = 15
                bg = KtColor.line
                marginTop = 12

                // Each banner page is a frame with one image that fills it and is cropped to its
                // centre.
                itemUI = ui_FrameLayout {
                    ui_Image {
                        id = "image"
                        // match parent
                        width = -1
                        height = -1
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                }

                // Chooses how to load each page image by URL prefix: http or file go straight to
                // Glide, a leading slash is appended to KtUi.baseUrl, a leading hash is a colour,
                // and anything else is looked up as a mipmap name.
                itemConvert { data, _ ->
                    val image = this.findView<KtImageView>("image")
                    val url = data.imageUrl
                    if (url.startsWith("http") || url.startsWith("file:")) {
                        if (image is KtImageView) {
                            if (url.startsWith("file:")) image.setPathString(url)
                            else image.setUrlString(url)
                        }
                        Glide.with(image).setDefaultRequestOptions(GLIDE_OPTION)
                            .load(url).dontAnimate()
                            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                            .error(com.lorsator.ktui.R.mipmap.kt_default_error).into(image)
                    } else if (url.startsWith("/")) {
                        // For example, "/img/a.png" becomes KtUi.baseUrl followed by "/img/a.png".
                        val urlNew = KtUi.baseUrl + url
                        if (image is KtImageView) {
                            if (urlNew.startsWith("file:")) image.setPathString(urlNew)
                            else image.setUrlString(urlNew)
                        }
                        Glide.with(image).setDefaultRequestOptions(GLIDE_OPTION)
                            .load(urlNew).dontAnimate()
                            .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                            .error(com.lorsator.ktui.R.mipmap.kt_default_error).into(image)
                    } else if (url.startsWith("#")) {
                        // If parseColor throws, the value stays 0, so ColorDrawable draws fully
                        // transparent.
                        var color = 0
                        try {
                            color = Color.parseColor(url)
                        } catch (e: Exception) {
                        }
                        image.setImageDrawable(ColorDrawable(color))
                    } else {
                        // getIdentifier returns 0 when no mipmap has that name. Any exception from
                        // setting the resource is swallowed.
                        try {
                            val res = image.context.resources
                            image.setImageResource(
                                res.getIdentifier(
                                    url,
                                    "mipmap",
                                    image.context.packageName
                                )
                            )
                        } catch (e: Exception) {
                        }
                    }

                    // Tapping a page opens the page's linkUrl.
                    this.setDelayClickListener {
                        openIntent(this@itemConvert, data.linkUrl).start()
                    }
                }

            }
        }.createView(root).also {
            // The banner is found by the "banner" id given to ui_BannerView.
            banner = it.findView("banner")
        }
        // Added as a header, so the banner scrolls above the group rows.
        requireView().findViewById<KtRecyclerView>(R.id.recyclerView).addHeaderView(headView)
    }

    override fun loadData() {
        // Delegates the load to the refresh layout that was configured in initView.
        requireView().findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
    }

    /**
     * Field names match the JSON keys read from lPlateGoodsService entries.
     */
    class Bean {
        var plateName = "流量监控"
        var lPlateGoodsServiceInfo = arrayListOf<ChildBean>()
    }

    /**
     * icon follows the same prefix rules as banner images, and linkUrl is opened when the row is
     * tapped.
     */
    class ChildBean {
        var id = ""
        var icon = ""
        var linkUrl = ""
        var introduce = ""
        var title = ""
    }

    /**
     * Inner class, so it holds a reference to the fragment. It renders one group's entries.
     */
    inner class ChildAdapter(list: ArrayList<ChildBean>) :
        QuickAdapter<ChildBean>(R.layout.item_serve_child, list) {
        override fun View.convert(holder: BaseViewHolder, bean: ChildBean) {
            // The divider shows on every row except the first, whose layoutPosition is 0.
            findViewById<View>(R.id.viewLine).isVisible = holder.layoutPosition > 0

            // The icon is loaded with the same four prefix cases as the banner.
            val image = findViewById<KtImageView>(R.id.imageHead)
            val url = bean.icon
            if (url.startsWith("http") || url.startsWith("file:")) {
                if (image is KtImageView) {
                    if (url.startsWith("file:")) image.setPathString(url)
                    else image.setUrlString(url)
                }
                Glide.with(image).setDefaultRequestOptions(GLIDE_OPTION)
                    .load(url).dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error).into(image)
            } else if (url.startsWith("/")) {
                val urlNew = KtUi.baseUrl + url
                if (image is KtImageView) {
                    if (urlNew.startsWith("file:")) image.setPathString(urlNew)
                    else image.setUrlString(urlNew)
                }
                Glide.with(image).setDefaultRequestOptions(GLIDE_OPTION)
                    .load(urlNew).dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error).into(image)
            } else if (url.startsWith("#")) {
                var color = 0
                try {
                    color = Color.parseColor(url)
                } catch (e: Exception) {
                }
                image.setImageDrawable(ColorDrawable(color))
            } else {
                try {
                    val res = image.context.resources
                    image.setImageResource(
                        res.getIdentifier(
                            url,
                            "mipmap",
                            image.context.packageName
                        )
                    )
                } catch (e: Exception) {
                }
            }

            findViewById<TextView>(R.id.textName).text = bean.title
            // The description is set through autoText rather than text.
            findViewById<KtTextView>(R.id.textDescribe).autoText = bean.introduce

            // The whole row is the click target and opens the entry's linkUrl.
            findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
                openIntent(this@convert, bean.linkUrl).start()
            }
        }
    }
}
