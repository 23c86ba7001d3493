/*
 * Lets a driver report a transport exception for the order whose id comes from the intent. On
 * start it requests the current location and fetches the selectable exception types. On confirm it
 * validates the form and uploads it. TransType.type picks the endpoint pair. Only values 1 and 3
 * are handled; any other value leaves the type list empty and makes a valid submit do nothing.
 * After a successful upload the transport list and order detail pages are asked to refresh, then
 * the screen closes.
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
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import kotlinx.android.synthetic.main.activity_goods_trans_error.*

@Router("goodsTransError")
class GoodsTransErrorActivity : BaseActivity() {

    // Read lazily from the "id" extra and passed unchanged as the first upload argument.
    private val id by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_trans_error)

        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        // The callback fills the address asynchronously, prefixed with an ideographic space.
        LocationUtil.location(this) {
            textAddress.text = "　 ${it.address}"
        }
    }

    override fun initEvent() {
        buttonOk.setDelayClickListener {
            ok()
        }
    }

    override fun loadData() {
        // Both branches read the same "abnormalTypeIDData" array; only the endpoint differs.
        when (TransType.type) {
            1 -> {
                apiOrder.errorTypes()
                    .okSuccess(base) {
                        signSelectView.setData(it.gotArray("abnormalTypeIDData"))
                    }
            }
            3 -> {
                apiOrder.error3Types()
                    .okSuccess(base) {
                        signSelectView.setData(it.gotArray("abnormalTypeIDData"))
                    }
            }
        }
    }

    // The checks run in order and the first failure toasts and returns, so an upload needs a type,
    // a non-blank description, photos and a location fix.
    private fun ok() {
        if (signSelectView.isEmpty()) {
            toast("请选择异常类型")
            return
        }
        val describeView: View = editDescribe
        // If editDescribe is not a TextView, the description is empty and every submit stops at
        // the hint toast.
        val describe = if (describeView is TextView) describeView.text.trim().toString() else ""
        if (describe.isEmpty()) {
            toast(editDescribe.hint.toString())
            return
        }
        if (postImageView.isEmpty()) {
            toast("请上传现场照片")
            return
        }
        // Starts a new location request but still returns, so the user must tap again once a fix
        // arrives.
        if (LocationUtil.isEmpty()) {
            toast("定位失败，请允许APP定位并打开网络和GPS")
            LocationUtil.location(this@GoodsTransErrorActivity) {
                textAddress.text = "　 ${it.address}"
            }
            return
        }
        // One snapshot keeps the address and coordinates from the same fix.
        val now = LocationUtil.now
        when (TransType.type) {
            1 -> {
                apiOrder.uploadError(
                    id,
                    postImageView.getData(),
                    signSelectView.getValue(),
                    describe,
                    now.address,
                    now.latitude,
                    now.longitude,
                )
                    .okSuccess(base) {
                        toast(it.msg)
                        // Refreshes both pages before closing so they show the reported exception.
                        updatePage(GoodsTransActivity::class)
                        updatePage(TransOrderInfoActivity::class)
                        finish(1000)
                    }
            }
            3 -> {
                apiOrder.upload3Error(
                    id,
                    postImageView.getData(),
                    signSelectView.getValue(),
                    describe,
                    now.address,
                    now.latitude,
                    now.longitude,
                )
                    .okSuccess(base) {
                        // Same success handling as the type 1 branch.
                        toast(it.msg)
                        updatePage(GoodsTransActivity::class)
                        updatePage(TransOrderInfoActivity::class)
                        finish(1000)
                    }
            }
        }
    }

}
