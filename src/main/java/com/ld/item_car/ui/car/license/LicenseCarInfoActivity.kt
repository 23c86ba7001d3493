/*
 * Shows a motor vehicle driving license record as a labeled form and offers an edit entry point.
 * loadData asks apiCar for the record of the inherited id and, once the call succeeds, hands the
 * response's data object to initData. initData runs the base setup first, then fills the form and
 * binds the upload button.
 */
package com.ld.item_car.ui.car.license

import android.widget.Button
import com.ld.item_car.R
import com.ld.library.bean.FormBean
import com.ld.library.util.colorDate
import com.ld.library.util.okSuccess
import com.ld.library.view.FormInfoListView
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import org.json.JSONObject

@Router("licenseCarInfo")
class LicenseCarInfoActivity : BaseLicenseInfoActivity("机动车行驶证信息", 2) {

    override fun initData(data: JSONObject) {
        super.initData(data)

        // Rows appear in this exact order: the front-side fields come first, then the ones read
        // from back-prefixed keys. Only the final date is passed through colorDate.
        findViewById<FormInfoListView>(R.id.formInfoListView).setData(listOf(
            FormBean("号牌号码",data.gotString("plateNo")),
            FormBean("车辆类型",data.gotString("vehicleModel")),
            FormBean("所有人",data.gotString("owner")),
            FormBean("使用性质",data.gotString("useCharacter")),
            FormBean("品牌型号",data.gotString("model")),
            FormBean("车辆识别代码",data.gotString("vin")),
            FormBean("发动机号码",data.gotString("engineNo")),
            FormBean("档案编号",data.gotString("driverLicenseBackFileNumber")),

            FormBean("总质量",data.gotString("backTotalMass")),
            FormBean("整备质量",data.gotString("backEquipmentQuality")),
            FormBean("核定载质量",data.gotString("backApprovedLoadQuality")),
            FormBean("准牵引总质量",data.gotString("backTractionTotalMass")),
            FormBean("外廓尺寸",data.gotString("backOutsideDimensions")),
            FormBean("核定载人数",data.gotString("backApproveMannedNumber")),
            FormBean("检验有效期至",data.gotString("backExpirationDate").colorDate),
        ))

        // Opens the upload screen in edit mode and passes the whole record as a JSON string, so
        // that screen gets the values currently shown.
        findViewById<Button>(R.id.buttonToUpload).setDelayClickListener {
            openIntent(LicenseCarUploadActivity::class)
                .putExtra("id", id)
                .putExtra("actionType", "edit")
                .putExtra("data", data.toString())
                .start()
        }
    }

    override fun loadData() {
        // seeSelf is sent as 1 when true and 0 otherwise. Each successful load calls initData
        // again, which rebuilds the form and rebinds the button.
        apiCar.getCarLicenseData(id,if (seeSelf)1 else 0).okSuccess(
            base
        ) {
            initData(it.data)
        }
    }

}
