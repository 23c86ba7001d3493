/*
 * Shows the last step of a goods transport in a host GoodsTransActivity. It has two photo upload
 * views and a mailing address that can be copied to the clipboard. On confirm, it checks that both
 * photos are present, gets the device location and then submits the order. The order goes through
 * apiOrder.complete or apiOrder.complete3, depending on TransType.type. The photo URLs and the
 * address are read from the host activity in loadData, so the activity must already hold
 * orderReceiptData and receiptText.
 */
package com.ld.technology.station.ui.item1_goods.driver.trans

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ld.library.selectlocation.LocationUtil
import com.ld.library.util.TransType
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.SystemUtil
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import kotlinx.android.synthetic.main.fragment_goods_trans_2.*

@Router("goodsTrans2")
class GoodsTransFragment2 : BaseFragment() {

    // The cast runs on first access, so this fragment only works inside GoodsTransActivity; any
    // other host throws ClassCastException.
    private val transActivity: GoodsTransActivity by lazy { getRoot() as GoodsTransActivity }

    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        initEvent()
    }

    override fun initView() {
        textTitle0.text = TransType.text("回单照片", "", "卸货港口单据")
        postImageView0.setName(TransType.text("回单", "", "单据"))
        textTitle2.text = "空" + TransType.car + "照片"
        postImageView1.setName("空" + TransType.car)
    }

    override fun loadData() {
        // Both photo views start with the URLs already stored in the order's receipt data, so a
        // completed order shows its earlier uploads.
        postImageView0.setUrl(transActivity.orderReceiptData.gotString("receiptImg"))
        postImageView1.setUrl(transActivity.orderReceiptData.gotString("emptyImg"))
        textMailAddress.text = transActivity.receiptText

        // When the host's step is past 3, for example 4, viewBottom is hidden, leaving the screen
        // read-only.
        if (transActivity.step > 3) {
            toInfo()
        }
    }

    override fun initEvent() {
        buttonCopyAddress.setOnClickListener {
            // The view is typed as View, so the TextView check guards the cast; any other view
            // type copies an empty string.
            val addressView: View = textMailAddress
            SystemUtil.copyToClipboard(
                transActivity,
                if (addressView is TextView) addressView.text.trim().toString() else ""
            )
        }

        buttonOk.setDelayClickListener {
            ok()
        }
    }

    private fun toInfo() {
        viewBottom.visibility = View.GONE
    }

    private fun ok() {
        // The receipt photo is checked before the empty-vehicle photo; the first one missing shows
        // its message and stops, so no location or network call is made.
        if (postImageView0.isEmpty()) {
            toast("请上传回单照片")
            return
        }

        if (postImageView1.isEmpty()) {
            toast("请上传空${TransType.car}照片")
            return
        }

        // The request is built inside the location callback so that LocationUtil.now holds the
        // freshly fetched address and coordinates.
        LocationUtil.location(transActivity) {
            // Only types 1 and 3 send a request; any other type finishes the location lookup and
            // does nothing else.
            when (TransType.type) {
                1 -> {
                    apiOrder
                        .complete(
                            transActivity.id,
                            postImageView0.getUrl(),
                            postImageView1.getUrl(),
                            LocationUtil.now.address,
                            LocationUtil.now.latitude,
                            LocationUtil.now.longitude,
                        )
                        .okSuccess(base) {
                            toast(it.msg)
                            // On success, both the transport screen and the order info screen are
                            // told to refresh.
                            updatePage(GoodsTransActivity::class)
                            updatePage(TransOrderInfoActivity::class)
                        }
                }
                3 -> {
                    apiOrder.complete3(
                        transActivity.id,
                        postImageView0.getUrl(),
                        postImageView1.getUrl(),
                        LocationUtil.now.address,
                        LocationUtil.now.latitude,
                        LocationUtil.now.longitude,
                    ).okSuccess(base) {
                        toast(it.msg)
                        updatePage(GoodsTransActivity::class)
                        updatePage(TransOrderInfoActivity::class)
                    }
                }
            }

        }
    }

    override fun getLayout() = R.layout.fragment_goods_trans_2
}
