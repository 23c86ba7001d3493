/*
 * Shows the details of one vehicle, chosen by the "id" intent extra, and sends the user to upload
 * or info screens for its licences, owner certificate and joined fleets. Listeners are registered
 * once in onCreate, and loadData runs on every resume and on pull-to-refresh. loadData turns the
 * JSON response into a CarInfo kept in info, then calls initData, which fills the header, status
 * badges, tips, owner row and fleet count. The click handlers read info at the moment of the tap,
 * so each one reflects the latest load, and they do nothing before the first load succeeds.
 */
package com.ld.item_car.ui.car

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.ld.item_car.R
import com.ld.item_car.ui.car.license.LicenseCarInfoActivity
import com.ld.item_car.ui.car.license.LicenseCarUploadActivity
import com.ld.item_car.ui.car.license.LicenseOperationInfoActivity
import com.ld.item_car.ui.car.license.LicenseOperationUploadActivity
import com.ld.item_car.ui.car.license.LicenseSpecialInfoActivity
import com.ld.item_car.ui.car.license.LicenseSpecialUploadActivity
import com.ld.item_car.ui.car.license.LicenseTransportInfoActivity
import com.ld.item_car.ui.car.license.LicenseTransportUploadActivity
import com.ld.item_car.ui.car.motorcade.JoinedMotorcadeActivity
import com.ld.item_car.ui.car.owner.CarOwnerInfoActivity
import com.ld.item_car.ui.car.owner.CarOwnerUploadActivity
import com.ld.item_car.view.CarHeadView
import com.ld.item_car.view.StatusView
import com.ld.item_car.view.setValidateDate
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.create
import com.lorsator.json_ext.toBean
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_java.c
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import org.json.JSONObject

@Router("carInfo")
class CarInfoActivity : BaseActivity() {
    /**
     * Null until the first successful loadData, and replaced on every reload; initData and the
     * licence and owner click handlers run only through info?.apply, so taps on those rows before
     * data arrives are ignored.
     */
    private var info: CarInfo? = null
    /**
     * Read from the "id" intent extra (empty when missing); it is passed to the API and child
     * screens unchanged.
     */
    private val id: String by intentStringExtra("id")

    /**
     * Only listeners are set here; the first data request happens in onResume, which the platform
     * calls after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_info)
        initEvent()
    }

    /**
     * Reloading on every resume makes a status changed on an upload or info screen show as soon as
     * the user comes back.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun initEvent() {
        // Pull-to-refresh reruns the same request as onResume, and the refresh layout is handed to
        // okRefreshSuccess together with the callback.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnRefresh {
            loadData()
        }
        // Inside apply, CarInfo is the innermost receiver, so if it has a property called id, that
        // property is used instead of the activity's id extra.
        findViewById<KtLinearLayout>(R.id.viewSelect1).setDelayClickListener {
            info?.apply {
                // Only status 0 opens the upload screen, and every other value opens the info
                // screen; for example, auditStatus_carLicense = 5 opens LicenseCarInfoActivity.
                if (auditStatus_carLicense == 0) {
                    //行驶证
                    openIntent(LicenseCarUploadActivity::class)
                        .putExtra("id", id)
                        .start()
                } else {
                    openIntent(LicenseCarInfoActivity::class)
                        .putExtra("id", id)
                        .start()
                }
            }
        }
        findViewById<KtLinearLayout>(R.id.viewSelect2).setDelayClickListener {
            info?.apply {
                // Same rule as the driving licence row, keyed on the transport licence status.
                if (auditStatus_carTransportlicense == 0) {
                    //道路运输证
                    openIntent(LicenseTransportUploadActivity::class)
                        .putExtra("id", id)
                        .start()
                } else {
                    openIntent(LicenseTransportInfoActivity::class)
                        .putExtra("id", id)
                        .start()
                }
            }
        }
        findViewById<KtLinearLayout>(R.id.viewSelect3).setDelayClickListener {
            info?.apply {
                // Same rule, keyed on the operating licence status.
                if (auditStatus_carOperatinglicense == 0) {
                    //营业证
                    openIntent(LicenseOperationUploadActivity::class)
                        .putExtra("id", id)
                        .start()
                } else {
                    openIntent(LicenseOperationInfoActivity::class)
                        .putExtra("id", id)
                        .start()
                }
            }
        }
        findViewById<KtLinearLayout>(R.id.viewSelect4).setDelayClickListener {
            info?.apply {
                // Same rule, keyed on the special equipment status.
                if (auditStatus_carSpecialequipment == 0) {
                    //特种证
                    openIntent(LicenseSpecialUploadActivity::class)
                        .putExtra("id", id)
                        .start()
                } else {
                    openIntent(LicenseSpecialInfoActivity::class)
                        .putExtra("id", id)
                        .start()
                }
            }
        }
        findViewById<KtLinearLayout>(R.id.viewSelect9).setDelayClickListener {
        }
        findViewById<KtRelativeLayout>(R.id.viewSelect10).setDelayClickListener {
            info?.apply {
                // The owner status sits in the nested carOwnerAuditStatus object, and only the
                // info screen also receives its type as an extra.
                if (carOwnerAuditStatus.auditStatus == 0) {
                    //车主证
                    openIntent(CarOwnerUploadActivity::class)
                        .putExtra("id", id)
                        .start()
                } else {
                    openIntent(CarOwnerInfoActivity::class)
                        .putExtra("id", id)
                        .putExtra("type", carOwnerAuditStatus.type)
                        .start()
                }
            }
        }
        // This handler does not depend on info, so it works before the first load and always
        // passes the activity's id.
        findViewById<KtRelativeLayout>(R.id.viewJoinedMotorcade).setDelayClickListener {
            openIntent(JoinedMotorcadeActivity::class)
                .putExtra("id", id)
                .start()
        }
    }

    /**
     * On success the callback assigns info first and then calls initData, because initData reads
     * info for everything except the header.
     */
    override fun loadData() {
        apiCar.vehicleData(id)
            .okRefreshSuccess(
                getBase(),
                findViewById(R.id.refreshLayout)
            ) {
                // The cast means whatever toBean returns must be a CarInfo, or this line throws
                // inside the success callback.
                this.info = it.data.toBean(CarInfo::class.java.create() as CarInfo)
                initData(it.data)
            }
    }

    /**
     * The raw JSON goes only to CarHeadView; every other widget is filled from info, and if info
     * is null nothing on screen changes.
     */
    private fun initData(data: JSONObject) {
        info?.apply {
            // The selection container becomes visible only once a load has produced info.
            findViewById<LinearLayout>(R.id.viewSelect).visibility = View.VISIBLE
            findViewById<CarHeadView>(R.id.carHeadView).apply {
                setData(data)
            }
            findViewById<StatusView>(R.id.textStatus1).apply {
                status = auditStatus_carLicense
            }
            findViewById<StatusView>(R.id.textStatus2).apply {
                status = auditStatus_carTransportlicense
            }
            findViewById<StatusView>(R.id.textStatus3).apply {
                status = auditStatus_carOperatinglicense
            }
            findViewById<StatusView>(R.id.textStatus4).apply {
                status = auditStatus_carSpecialequipment
            }
            findViewById<StatusView>(R.id.textStatus9).apply {
                status = insuranceStatus
            }
            // A row stays visible only while its status is below 99; for example, 0 or 5 shows the
            // row, while 99 or 120 hides it.
            findViewById<KtLinearLayout>(R.id.viewSelect1).visibility =
                if (auditStatus_carLicense < 99) View.VISIBLE else View.GONE
            findViewById<KtLinearLayout>(R.id.viewSelect2).visibility =
                if (auditStatus_carTransportlicense < 99) View.VISIBLE else View.GONE
            findViewById<KtLinearLayout>(R.id.viewSelect3).visibility =
                if (auditStatus_carOperatinglicense < 99) View.VISIBLE else View.GONE
            findViewById<KtLinearLayout>(R.id.viewSelect4).visibility =
                if (auditStatus_carSpecialequipment < 99) View.VISIBLE else View.GONE
            findViewById<KtLinearLayout>(R.id.viewSelect9).visibility =
                if (insuranceStatus < 99) View.VISIBLE else View.GONE

            // Every tip is hidden first, so a tip shown by an earlier load disappears when a
            // reload brings a different status.
            findViewById<TextView>(R.id.textTip1).visibility = View.GONE
            findViewById<TextView>(R.id.textTip2).visibility = View.GONE
            findViewById<TextView>(R.id.textTip3).visibility = View.GONE
            findViewById<TextView>(R.id.textTip4).visibility = View.GONE
            findViewById<TextView>(R.id.textTip9).visibility = View.GONE
            // The tip appears only when the status is 0 and the count of other uploads is at least
            // 1. The count is converted to a string, passed through c with a colour, and parsed as
            // legacy HTML; for example, a count of 3 puts "3" into the message.
            if (auditStatus_carLicense == 0 && otherCarLicenseCount > 0) {
                //已有人上传过该证件，等待审核
                findViewById<TextView>(R.id.textTip1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textTip1).text = HtmlCompat.fromHtml(
                    "已有${otherCarLicenseCount.toString().c("#226AFF")}人上传过该证件，等待审核中",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else if (auditStatus_carLicense == 5) {
                findViewById<TextView>(R.id.textTip1).apply {
                    visibility = View.VISIBLE
                    setValidateDate(
                        "有",
                        expireDay_carLicense,
                        "检验有效期：",
                        KtColor.grayDeep
                    )
                }

            }
            // Same two branches for the transport licence, using its own count and expiry fields.
            if (auditStatus_carTransportlicense == 0 && otherCarTransportlicenseCount > 0) {
                //已有人上传过该证件，等待审核
                findViewById<TextView>(R.id.textTip2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textTip2).text = HtmlCompat.fromHtml(
                    "已有${otherCarTransportlicenseCount.toString().c("#226AFF")}人上传过该证件，等待审核中",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else if (auditStatus_carTransportlicense == 5) {
                findViewById<TextView>(R.id.textTip2).apply {
                    visibility = View.VISIBLE
                    setValidateDate(
                        "有",
                        expireDay_carTransportlicense,
                        "检验有效期：",
                        KtColor.grayDeep
                    )
                }

            }
            // Same two branches for the operating licence.
            if (auditStatus_carOperatinglicense == 0&& otherCarOperatinglicenseCount > 0) {
                //已有人上传过该证件，等待审核
                findViewById<TextView>(R.id.textTip3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textTip3).text = HtmlCompat.fromHtml(
                    "已有${otherCarOperatinglicenseCount.toString().c("#226AFF")}人上传过该证件，等待审核中",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else if (auditStatus_carOperatinglicense == 5) {
                findViewById<TextView>(R.id.textTip3).apply {
                    visibility = View.VISIBLE
                    setValidateDate(
                        "有",
                        expireDay_carOperatinglicense,
                        "检验有效期：",
                        KtColor.grayDeep
                    )
                }

            }
            // Same two branches for the special equipment licence.
            if (auditStatus_carSpecialequipment == 0&& otherCarSpecialequipmentCount > 0) {
                //已有人上传过该证件，等待审核
                findViewById<TextView>(R.id.textTip4).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textTip4).text = HtmlCompat.fromHtml(
                    "已有${otherCarSpecialequipmentCount.toString().c("#226AFF")}人上传过该证件，等待审核中",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else if (auditStatus_carSpecialequipment == 5) {
                findViewById<TextView>(R.id.textTip4).apply {
                    visibility = View.VISIBLE
                    setValidateDate(
                        "有",
                        expireDay_carSpecialequipment,
                        "检验有效期：",
                        KtColor.grayDeep
                    )
                }

            }
            // Insurance has no uploaded-count branch, so only status 5 shows its tip, with
            // insuranceDay as the date.
            if (insuranceStatus == 5) {
                findViewById<TextView>(R.id.textTip9).apply {
                    visibility = View.VISIBLE
                    setValidateDate("有", insuranceDay, "保险有效期：", KtColor.grayDeep)
                }

            }

            // The owner row is shown only when carOwnerTips is empty, so any non-empty tip text
            // hides it.
            findViewById<KtRelativeLayout>(R.id.viewSelect10).visibility =
                if (carOwnerTips.isEmpty()) View.VISIBLE else View.GONE
            findViewById<StatusView>(R.id.textStatus10).apply {
                status = carOwnerAuditStatus.auditStatus
            }
            // Status 0 shows the not-uploaded text and icon_car_owner0. Any other status shows the
            // real owner's name, with a fixed fallback when realOwner is empty, and
            // icon_car_owner1.
            if (carOwnerAuditStatus.auditStatus == 0) {
                findViewById<TextView>(R.id.textCertificateTime).text = "暂未上传"
                findViewById<ImageView>(R.id.imageCertificate).setImageResource(R.mipmap.icon_car_owner0)
            } else {
                findViewById<TextView>(R.id.textCertificateTime).text =
                    "实际车主：${carOwnerAuditStatus.realOwner.ifEmpty { "无" }}"
                findViewById<ImageView>(R.id.imageCertificate).setImageResource(R.mipmap.icon_car_owner1)
            }
            // The fleet row is visible only when isOwner is true, but its count text is updated
            // either way, so it is already correct if a later load makes the row visible.
            findViewById<KtRelativeLayout>(R.id.viewJoinedMotorcade).visibility =
                if (isOwner) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.textJoinedMotorcade).text =
                "已加盟车队（${joinedFleetCount}）"
        }
    }
}
