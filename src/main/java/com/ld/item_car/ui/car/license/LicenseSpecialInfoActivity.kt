/*
 * Shows a special equipment use certificate as a nine-row form and offers an edit entry point.
 * loadData requests the certificate for the inherited id and then passes the response's data to
 * initData. initData runs the base setup, then fills the form and binds the upload button to
 * LicenseSpecialUploadActivity.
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

@Router("licenseSpecialInfo")
class LicenseSpecialInfoActivity : BaseLicenseInfoActivity("特种设备使用证", 2) {

    override fun initData(data: JSONObject) {
        super.initData(data)

        // The in-unit number row reads the plateNo key rather than a key of its own. Only the last
        // row, the next inspection date, is passed through colorDate.
        findViewById<FormInfoListView>(R.id.formInfoListView).setData(listOf(
            FormBean("使用单位名称",data.gotString("userCompanyName")),
            FormBean("设备种类",data.gotString("equipmentType")),
            FormBean("产品名称",data.gotString("productName")),
            FormBean("单位内编号",data.gotString("plateNo")),
            FormBean("设备代码",data.gotString("equipmentNo")),
            FormBean("产品编号",data.gotString("productNo")),
            FormBean("登记机关",data.gotString("specialequipmentAgencies")),
            FormBean("发证日期",data.gotString("specialequipmentReleaseDate")),
            FormBean("下检日期",data.gotString("specialequipmentExpireDate").colorDate),
        ))

        // Starts the upload screen in edit mode with the id and the current record as a JSON
        // string.
        findViewById<Button>(R.id.buttonToUpload).setDelayClickListener {
            openIntent(LicenseSpecialUploadActivity::class)
                .putExtra("id", id)
                .putExtra("actionType", "edit")
                .putExtra("data", data.toString())
                .start()
        }
    }

    override fun loadData() {
        // seeSelf is mapped to 1 or 0 for the request. Each successful response rebuilds the form
        // through initData.
        apiCar.getCarSpecialLicenseData(id,if (seeSelf)1 else 0).okSuccess(
            base
        ) {
            initData(it.data)
        }
    }

}
