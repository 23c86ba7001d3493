/*
 * Shows the certificate status of one ship, identified by the "id" intent extra. Each resume
 * fetches the ship data, parses it into a Car3Info kept in info, and fills the status views from
 * it. Three certificate rows each open an upload screen when their status is 0 and an info screen
 * otherwise. Every click handler works on info, so taps made before the first fetch succeeds do
 * nothing.
 */
package com.ld.item_car.ui.car3

import android.os.Bundle
import android.view.View

import androidx.core.text.HtmlCompat

import com.ld.item_car.R
import com.ld.item_car.ui.car3.license.ShipBookInfoActivity
import com.ld.item_car.ui.car3.license.ShipBookUploadActivity
import com.ld.item_car.ui.car3.license.ShipNationInfoActivity
import com.ld.item_car.ui.car3.license.ShipNationUploadActivity
import com.ld.item_car.ui.car3.license.ShipOperateInfoActivity
import com.ld.item_car.ui.car3.license.ShipOperateUploadActivity
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_java.c
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiShip
import kotlinx.android.synthetic.main.activity_car3_info.*

import org.json.JSONObject

@Router("car3Info")
class Car3InfoActivity : BaseActivity() {
    private val id: String by intentStringExtra("id")
    /**
     * Null until the first shipData response arrives, and replaced on each resume.
     */
    private var info: Car3Info? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car3_info)
        // These views are hidden until data arrives; initData reveals viewSelect and, for owners,
        // viewJoinedMotorcade.
        viewSelect.visibility = View.GONE
        viewSelect4.visibility = View.GONE
        viewJoinedMotorcade.visibility = View.GONE
        initEvent()
    }

    override fun onResume() {
        super.onResume()
        // Fetching in onResume rather than onCreate reloads the statuses after the user returns
        // from an upload or info screen.
        apiShip.shipData(id).okSuccess {
            info = it.data.toBean<Car3Info>()
            initData(it.data)
        }
    }

    override fun initEvent() {
        viewSelect1.setDelayClickListener {
            info?.apply {
                // Status 0 sends the user to upload the ship book; any other status opens its info
                // screen instead.
                if (auditStatus_shipBook == 0) {
                    openIntent(ShipBookUploadActivity::class).putExtra("id", id).start()
                } else {
                    openIntent(ShipBookInfoActivity::class).putExtra("id", id).start()
                }
            }
        }
        viewSelect2.setDelayClickListener {
            info?.apply {
                if (auditStatus_shipNationality == 0) {
                    openIntent(ShipNationUploadActivity::class).putExtra("id", id).start()
                } else {
                    openIntent(ShipNationInfoActivity::class).putExtra("id", id).start()
                }
            }
        }
        viewSelect3.setDelayClickListener {
            info?.apply {
                if (auditStatus_shipTrading == 0) {
                    openIntent(ShipOperateUploadActivity::class).putExtra("id", id).start()
                } else {
                    openIntent(ShipOperateInfoActivity::class).putExtra("id", id).start()
                }
            }
        }
        // These entries have no action yet
        viewSelect4.setDelayClickListener {
        }
        viewJoinedMotorcade.setDelayClickListener {
        }
    }

    /**
     * The raw JSON goes to carHeadView, while every other view reads from the parsed info.
     */
    private fun initData(data: JSONObject) {
        info?.apply {
            viewSelect.visibility = View.VISIBLE
            carHeadView.setData(data)
            textStatus1.status = auditStatus_shipBook
            textStatus2.status = auditStatus_shipNationality
            textStatus3.status = auditStatus_shipTrading
            // A status of 99 or more hides its row: 99 gives GONE, while 2 stays VISIBLE.
            viewSelect1.visibility = if (auditStatus_shipBook < 99) View.VISIBLE else View.GONE
            viewSelect2.visibility = if (auditStatus_shipNationality < 99) View.VISIBLE else View.GONE
            viewSelect3.visibility = if (auditStatus_shipTrading < 99) View.VISIBLE else View.GONE
            // The notice appears only while this user's own status is 0 and other uploaders exist.
            // A count of 3 gives a notice with 3 passed through c with #226AFF; otherwise the
            // empty string clears the text.
            textTip1.autoText = if (auditStatus_shipBook == 0 && otherShipBookCount > 0) HtmlCompat.fromHtml("已有" + otherShipBookCount.toString().c("#226AFF") + "人上传过该证件，等待审核中", HtmlCompat.FROM_HTML_MODE_LEGACY) else ""
            textTip2.autoText = if (auditStatus_shipNationality == 0 && otherShipNationalityCount > 0) HtmlCompat.fromHtml("已有" + otherShipNationalityCount.toString().c("#226AFF") + "人上传过该证件，等待审核中", HtmlCompat.FROM_HTML_MODE_LEGACY) else ""
            textTip3.autoText = if (auditStatus_shipTrading == 0 && otherShipTradingCount > 0) HtmlCompat.fromHtml("已有" + otherShipTradingCount.toString().c("#226AFF") + "人上传过该证件，等待审核中", HtmlCompat.FROM_HTML_MODE_LEGACY) else ""
            textStatus4.status = carOwnerAuditStatus.auditStatus
            // Owner certificate status 0 shows the not-uploaded text and icon_car_owner0; any
            // other value shows insertTime and icon_car_owner1.
            if (carOwnerAuditStatus.auditStatus == 0) {
                textCertificateTime.text = "暂未上传"
                imageCertificate.setImageResource(R.mipmap.icon_car_owner0)
            } else {
                textCertificateTime.text = carOwnerAuditStatus.insertTime
                imageCertificate.setImageResource(R.mipmap.icon_car_owner1)
            }
            // The fleet row is shown only to owners, but its label is set with joinedFleetCount
            // either way.
            viewJoinedMotorcade.visibility = if (isOwner) View.VISIBLE else View.GONE
            textJoinedMotorcade.text = "已加盟车队（${joinedFleetCount}）"
        }
    }
}
