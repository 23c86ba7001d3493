/*
 * Shows a road transport certificate as a five-row form and offers an edit entry point. loadData
 * fetches the certificate for the inherited id and passes the response's data to initData.
 * initData runs the base setup, fills the form and binds the button to
 * LicenseTransportUploadActivity.
 */
package com.ld.item_car.ui.car.license

import android.widget.Button
import com.ld.item_car.R
import com.ld.library.bean.FormBean
import com.ld.library.util.okSuccess
import com.ld.library.view.FormInfoListView
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import org.json.JSONObject

@Router("licenseTransportInfo")
class LicenseTransportInfoActivity : BaseLicenseInfoActivity("道路运输证信息") {

    override fun initData(data: JSONObject) {
        super.initData(data)

        // Unlike the other license screens, no row here goes through colorDate, so the issue date
        // is shown exactly as received.
        findViewById<FormInfoListView>(R.id.formInfoListView).setData(listOf(
            FormBean("道路运输证号",data.gotString("transportRoadNum")),
            FormBean("业户名称",data.gotString("transportEstablishmentname")),
            FormBean("车辆号牌",data.gotString("transportPlateNo")),
            FormBean("车辆类型",data.gotString("transportCartype")),
            FormBean("发证日期",data.gotString("transportReleaseDate")),
        ))

        // Passes the id, the "edit" action and the serialized record to the upload screen.
        findViewById<Button>(R.id.buttonToUpload).setDelayClickListener {
            openIntent(LicenseTransportUploadActivity::class)
                .putExtra("id", id)
                .putExtra("actionType", "edit")
                .putExtra("data", data.toString())
                .start()
        }
    }

    override fun loadData() {
        // 1 is sent when seeSelf is true, otherwise 0. Every success calls initData again, which
        // replaces the rows and the listener.
        apiCar.getCarTransportLicenseData(id,if (seeSelf)1 else 0).okSuccess(
            base
        ) {
            initData(it.data)
        }
    }

}
