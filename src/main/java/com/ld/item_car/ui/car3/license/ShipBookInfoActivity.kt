/*
 * Shows a ship's registry-book details as a read-only form and links to an edit screen for them.
 * loadData fetches the record for the id held by BaseLicenseInfoActivity, passing 1 when seeSelf
 * is set and 0 otherwise. It hands the result's data object to initData. initData lets the base
 * class handle that object first, then fills ten labelled rows and rebinds the upload button with
 * the same object.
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

@Router("shipBookInfo")
class ShipBookInfoActivity : BaseLicenseInfoActivity("船舶簿信息", 2) {

    override fun initData(data: JSONObject) {
        super.initData(data)
        // Only the expiration date row goes through colorDate; the other rows show the raw
        // strings.
        findViewById<FormInfoListView>(R.id.formInfoListView).setData(
            listOf(
                FormBean("船名", data.gotString("shipName")),
                FormBean("船舶识别号", data.gotString("imo")),
                FormBean("所有人", data.gotString("owner")),
                FormBean("船检登记号", data.gotString("oficialNo")),
                FormBean("船舶类型", data.gotString("shipType")),
                FormBean("船舶呼号", data.gotString("callSign")),
                FormBean("船舶国籍", data.gotString("nationalityID")),
                FormBean("船籍港", data.gotString("portOfRegistry")),
                FormBean("航区航段", data.gotString("airlineSegmentID")),
                FormBean("检验有效期", data.gotString("expirationDate").colorDate),
            )
        )
        // The edit screen receives the id, actionType "edit" and the whole record serialised as a
        // JSON string. The listener is set again on every initData call, so it holds the record
        // from the latest load.
        findViewById<Button>(R.id.buttonToUpload).setDelayClickListener {
            openIntent(ShipBookUploadActivity::class)
                .putExtra("id", id)
                .putExtra("actionType", "edit")
                .putExtra("data", data.toString())
                .start()
        }
    }

    override fun loadData() {
        apiShip.getShipBookData(id, if (seeSelf) 1 else 0)
            .okSuccess(base) {
                initData(it.data)
            }
    }

}
