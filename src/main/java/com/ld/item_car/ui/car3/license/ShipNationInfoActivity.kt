/*
 * Gives a ship's nationality certificate the same flow as the registry book. loadData requests it
 * by id, with 1 or 0 for seeSelf, and initData passes the data object to the base class first. It
 * then lists seven labelled rows and wires the upload button to the matching edit screen.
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

@Router("shipNationInfo")
class ShipNationInfoActivity : BaseLicenseInfoActivity("船舶国籍证信息") {

    override fun initData(data: JSONObject) {
        super.initData(data)
        // As with the registry book, only the expiration date row goes through colorDate.
        findViewById<FormInfoListView>(R.id.formInfoListView).setData(
            listOf(
                FormBean("船舶名", data.gotString("shipName")),
                FormBean("曾用名", data.gotString("oldShipName")),
                FormBean("船舶识别号", data.gotString("imo")),
                FormBean("船籍港", data.gotString("portOfRegistry")),
                FormBean("所有人", data.gotString("owner")),
                FormBean("所有人地址", data.gotString("ownerAddress")),
                FormBean("检验有效期", data.gotString("expirationDate").colorDate),
            )
        )
        // Passes the id, actionType "edit" and the full record as a JSON string, taken from this
        // initData call.
        findViewById<Button>(R.id.buttonToUpload).setDelayClickListener {
            openIntent(ShipNationUploadActivity::class)
                .putExtra("id", id)
                .putExtra("actionType", "edit")
                .putExtra("data", data.toString())
                .start()
        }
    }

    override fun loadData() {
        apiShip.getShipNationData(id, if (seeSelf) 1 else 0)
            .okSuccess(base) {
                initData(it.data)
            }
    }

}
