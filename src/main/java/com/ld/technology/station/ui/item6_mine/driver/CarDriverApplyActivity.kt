/*
 * Shows one company's details for the id passed in the "id" extra and submits a driver's bind
 * request with a driver type and a remark. loadData fetches driverApplyInfo, and initData fills
 * the views from it, including the driver-type options. ok checks that a type is chosen, then
 * posts driverApply and closes the screen.
 */
package com.ld.technology.station.ui.item6_mine.driver

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.ld.technology.station.view.SignsView
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtFormRadioView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import org.json.JSONObject

// 申请绑定
@Router("carDriverApply")
class CarDriverApplyActivity : BaseActivity() {
    /**
     * Set by the BindCompanyActivity row button; both driverApplyInfo and driverApply use it.
     */
    private val id: String by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_driver_apply)
        initView()
        initEvent()
        loadData()
    }

    override fun initEvent() {
        findViewById<Button>(R.id.buttonOk).setOnClickListener {
            ok()
        }
    }

    private fun initData(data: JSONObject) {
        findViewById<TextView>(R.id.textName).text = data.gotString("companyName")
        // Uses the same image rule as the company list: settlementType 1 gets type1, and any other
        // value gets type2.
        if (data.gotInt("settlementType") == 1) {
            findViewById<KtImageView>(R.id.imageHead).setImageResource(R.mipmap.img_settled_type1)
        } else {
            findViewById<KtImageView>(R.id.imageHead).setImageResource(R.mipmap.img_settled_type2)
        }
        findViewById<SignsView>(R.id.signsView).setData(data.gotInt("settlementType"), data.gotString("companyType"))
        findViewById<KtTextView>(R.id.labelCompanyCode).labelText = data.gotString("creditCode")
        findViewById<KtTextView>(R.id.labelLegal).labelText = data.gotString("legalRepresentativeName")
        findViewById<KtTextView>(R.id.labelAddress).labelText = data.gotString("contactAddress")
        // The radio options come from the server's "driverType" array, so a type can only be
        // picked after loadData succeeds.
        findViewById<KtFormRadioView>(R.id.formDriverType).setData(data.gotArray("driverType"))
    }

    override fun loadData() {
        apiCar.driverApplyInfo(id).okSuccess(base) {
            initData(it.data)
        }
    }

    private fun ok() {
        // Stops before any request when no driver type is selected, and asks the user to choose
        // one.
        if (findViewById<KtFormRadioView>(R.id.formDriverType).isEmpty()) {
            toast("请选择司机类型")
            return
        }
        // The remark is trimmed and may be empty; the driver type is sent as the code the radio
        // form returns.
        apiCar.driverApply(
            id,
            findViewById<KtEditText>(R.id.editRemark).text.trim().toString(),
            findViewById<KtFormRadioView>(R.id.formDriverType).getCode()
        ).okSuccess(base) {
            // Shows the server's message, then closes the screen through finish with 1000.
            toast(it.msg)
            finish(1000)
        }
    }
}
