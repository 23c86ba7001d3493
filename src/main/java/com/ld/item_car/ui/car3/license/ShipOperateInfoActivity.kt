/*
 * Shows a ship operating licence as a labelled list and opens the upload screen to edit it.
 * loadData fetches the record for id and passes the reply to initData, which fills thirteen rows
 * and wires the edit button.
 */
package com.ld.item_car.ui.car3.license

import android.widget.Button
import com.ld.item_car.R
import com.ld.item_car.ui.car.license.BaseLicenseInfoActivity
import com.ld.library.bean.FormBean
import com.ld.library.util.colorDate
import com.ld.library.util.okSuccess
import com.ld.library.view.FormInfoListView
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiShip
import org.json.JSONObject

@Router("shipOperateInfo")
class ShipOperateInfoActivity : BaseLicenseInfoActivity("船舶运营许可证信息") {
    override fun initData(data: JSONObject) {
        super.initData(data)
        val formData = listOf(
            FormBean("编号", data.gotString("number")),
            FormBean("船舶名", data.gotString("shipName")),
            FormBean("曾用名", data.gotString("oldShipName")),
            FormBean("船籍港", data.gotString("portOfRegistry")),
            FormBean("船舶登记号", data.gotString("shipRegisterNo")),
            FormBean("船检登记号", data.gotString("inspectRegisterNo")),
            FormBean("所有人", data.gotString("owner")),
            FormBean("船舶经营人", data.gotString("operatorUser")),
            FormBean("许可证号码", data.gotString("operatorUserNo")),
            FormBean("船舶管理人", data.gotString("manager")),
            FormBean("发证机关", data.gotString("issuingAgencies")),
            FormBean("发证日期", data.gotString("issueDate")),
            FormBean("检验有效期", data.gotString("expirationDate").colorDate),
        )
        findViewById<FormInfoListView>(R.id.formInfoListView).setData(formData)
        // The listener is set again on each initData call and captures this call's data, so the
        // edit screen gets the latest loaded record.
        findViewById<Button>(R.id.buttonToUpload).setDelayClickListener {
            openIntent(ShipOperateUploadActivity::class)
                .putExtra("id", id)
                .putExtra("actionType", "edit")
                .putExtra("data", data.toString())
                .start()
        }
    }

    override fun loadData() {
        // The second argument is 1 when seeSelf is true and 0 otherwise.
        apiShip.getShipOperateData(id, if (seeSelf) 1 else 0)
            .okSuccess(getBase()) {
                initData(it.data)
            }
    }
}
