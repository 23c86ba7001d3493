/*
 * Runs the first leg of a transport order: the driver signs in on reaching the origin, then sends
 * a transport number and photo to depart. State is shared with the host GoodsTransActivity, which
 * holds id, step, sites, orderInfo and orderConfirmData; this fragment reads them and sets step to
 * 1 after sign-in. TransType.type picks the road (1) or ship (3) layout and API calls; for any
 * other type the confirm actions send nothing. While step is 0, loadData opens the sign-in dialog
 * once on its own, and for step above 1 the form is made read-only.
 */
package com.ld.technology.station.ui.item1_goods.driver.trans

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ld.library.selectlocation.LocationUtil
import com.ld.library.selectlocation.MapGuideUtil
import com.ld.library.util.TransType
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.lorsator.scan.LoeScan
import com.tencent.qcloud.tuicore.api.apiOrder
import kotlinx.android.synthetic.main.fragment_goods_trans_0.*

/**
 * 装货-发车
 */
@Router("goodsTrans0")
class GoodsTransFragment0 : BaseFragment() {

    override fun getLayout() = R.layout.fragment_goods_trans_0
    // Lazy so the cast runs only after the fragment is attached; hosting this fragment in any
    // other activity makes the cast throw.
    private val transActivity by lazy { root as GoodsTransActivity }

    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        initEvent()
    }

    override fun initView() {
        //车信息
        layoutCar.visibility = if (TransType.type == 1) View.VISIBLE else View.GONE
        //船信息
        layoutShip.visibility = if (TransType.type == 3) View.VISIBLE else View.GONE
        //单据标题和名称
        textTitle1.text = "发${TransType.car}照片"
        postImageView1.setName("发${TransType.car}")
        // These two calls replace the title and name set just above, so only the TransType.text
        // values are shown.
        textTitle1.text = TransType.text("发车照片","","装货港口单据")
        postImageView1.setName(TransType.text("发车","","单据"))
    }

    override fun loadData() {
        // isShow stops the sign-in dialog from reopening automatically each time loadData runs
        // again.
        if (!isShow && transActivity.step == 0) {
            isShow = true
            ok0()
        }
        // Step 0 means not yet signed in; any other step shows the depart label.
        buttonOk.text = if (transActivity.step == 0) "抵达始发地" else "已抵达始发地，确认发${TransType.car}"
        //始发地
        textStartTitle.text = transActivity.startSite.title
        textStartPointAddress.text = transActivity.startSite.address
        //车信息
        textPlate1.setPlate(
            transActivity.orderInfo.gotString("plateNo"),
            transActivity.orderInfo.gotInt("plateColor")
        )
        //船信息
        textShipName.text = transActivity.orderInfo.gotString("shipName")
        //数据回显
        editTranNum.setText(transActivity.orderConfirmData.gotString("tranNum"))
        postImageView1.setUrl(transActivity.orderConfirmData.gotString("imgUrl"))
        // Step 1 keeps the form editable so the driver can still depart; only later steps lock it.
        if (transActivity.step > 1) {
            toInfo()
        }
    }

    override fun initEvent() {
        //始发地导航
        buttonStartNav.setDelayClickListener {
            MapGuideUtil.gotoGuide(
                transActivity,
                transActivity.startSite.point.latitude,
                transActivity.startSite.point.longitude
            )
        }
        // A scanned string replaces whatever was typed into the transport number field.
        buttonScanTranNum.setDelayClickListener {
            LoeScan.scan(transActivity, object : LoeScan.OnStringCallback {
                override fun onString(string: String) {
                    editTranNum.setText(string)
                }
            })
        }
        // The same button sends sign-in or departure depending on step, which ok0 moves from 0 to
        // 1.
        buttonOk.setDelayClickListener {
            if (transActivity.step == 0) {
                ok0()
            } else {
                ok1()
            }
        }
    }

    // Set once in loadData and never cleared, so the auto-open happens at most once per fragment
    // instance.
    private var isShow = false

    // Hides the action bar and scan button and disables input, leaving the saved number and photo
    // shown as a record.
    private fun toInfo() {
        viewBottom.visibility = View.GONE
        editTranNum.isEnabled = false
        buttonScanTranNum.visibility = View.GONE
        postImageView1.isInfo = true
    }

    private fun ok0() {
        // The API call runs only inside the dialog's show callback, using the coordinates held in
        // LocationUtil.now at that moment.
        GoodsTransDialog(
            transActivity, "抵达始发地签到",
            transActivity.startSite.point, transActivity.endSite.point
        ).show {
            when (TransType.type) {
                1 -> {
                    apiOrder.signStart(
                        transActivity.id,
                        LocationUtil.now.address,
                        LocationUtil.now.latitude,
                        LocationUtil.now.longitude
                    ).okSuccess(base) {
                        toast(it.msg)
                        // Setting step here makes the next button press call ok1 instead of ok0.
                        transActivity.step = 1
                        buttonOk.text = "已抵达始发地，确认发${TransType.car}"
                    }
                }
                3 -> {
                    apiOrder.sign3Start(
                        transActivity.id,
                        LocationUtil.now.address,
                        LocationUtil.now.latitude,
                        LocationUtil.now.longitude
                    ).okSuccess(base) {
                        toast(it.msg)
                        transActivity.step = 1
                        buttonOk.text = "已抵达始发地，确认发${TransType.car}"
                    }
                }
                else -> {}
            }
        }

    }

    private fun ok1() {
        // The value is trimmed, so input made only of spaces counts as empty and the field hint is
        // shown as the message.
        val tranNum = if (editTranNum is TextView) {
            (editTranNum as TextView).text.trim().toString()
        } else ""
        if (tranNum.isEmpty()) {
            toast(editTranNum.hint.toString())
            return
        }
        if (postImageView1.isEmpty()) {
            toast("请上传发${TransType.car}照片")
            return
        }
        // The location request runs first, and the number is read again inside its callback, so
        // the latest field text is sent with the fresh position.
        LocationUtil.location(transActivity) {
            val tranNum = if (editTranNum is TextView) (editTranNum as TextView).text.trim()
                .toString() else ""
            when (TransType.type) {
                1 -> {
                    apiOrder.goTrans(
                        transActivity.id,
                        tranNum,
                        postImageView1.getUrl(),
                        LocationUtil.now.address,
                        LocationUtil.now.latitude,
                        LocationUtil.now.longitude
                    ).okSuccess(base) {
                        toast(it.msg)
                        // Success shows the server message and calls updatePage for
                        // GoodsTransActivity; step is not changed here.
                        updatePage(GoodsTransActivity::class)
                    }
                }
                3 -> {
                    apiOrder.go3Trans(
                        transActivity.id,
                        tranNum,
                        postImageView1.getUrl(),
                        LocationUtil.now.address,
                        LocationUtil.now.latitude,
                        LocationUtil.now.longitude
                    ).okSuccess(base) {
                        // Ship orders go through go3Trans with the same arguments and the same
                        // success handling as road orders.
                        toast(it.msg)
                        updatePage(GoodsTransActivity::class)
                    }
                }
                else -> {}
            }

        }
    }
}
