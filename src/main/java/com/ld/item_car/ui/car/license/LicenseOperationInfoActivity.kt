/*
 * Shows a road transport operating permit as a three-row form and offers an edit entry point.
 * loadData fetches the permit for the inherited id and then feeds the response's data to initData.
 * initData runs the base setup, fills the form and binds the upload button.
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

@Router("licenseOperationInfo")
class LicenseOperationInfoActivity : BaseLicenseInfoActivity("道路运输经营许可证信息") {

    override fun initData(data: JSONObject) {
        super.initData(data)

        // Rows show the holder name, the permit number and the expiry date. Only the expiry date
        // goes through colorDate.
        findViewById<FormInfoListView>(R.id.formInfoListView).setData(listOf(
            FormBean("业户名称",data.gotString("operatingEstablishmentname")),
            FormBean("经营许可证号",data.gotString("operatingBusinessLicense")),
            FormBean("有效期至",data.gotString("operatingExpireDate").colorDate),
        ))

        // The edit screen receives the id, the "edit" action and the full record serialized with
        // toString.
        findViewById<Button>(R.id.buttonToUpload).setDelayClickListener {
            openIntent(LicenseOperationUploadActivity::class)
                .putExtra("id", id)
                .putExtra("actionType", "edit")
                .putExtra("data", data.toString())
                .start()
        }
    }

    override fun loadData() {
        // 1 is sent when seeSelf is true, otherwise 0. Each success calls initData again, which
        // resets the list and the click listener.
        apiCar.getCarOperatingLicenseData(id,if (seeSelf)1 else 0).okSuccess(
            base
        ) {
            initData(it.data)
        }
    }

}
