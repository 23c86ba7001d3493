/*
 * Shows one vehicle-type entry of an order quote, fetches its assignment details from the server,
 * and lets the user pick a vehicle, driver and bank account and edit up to six payment amounts
 * before submitting them. onCreate runs initView with the intent bean, then initEvent, then
 * loadData, and loadData's success callback hands the response to initData, which fills the form
 * and sets maxFee and vehicleID. Picking a vehicle writes vehicleID and runs loadData again, so
 * the whole form is refilled for that vehicle. ok reads the form back, checks driver, account and
 * the fee cap, submits, and then asks TransCarActivity to refresh.
 */
package com.ld.technology.station.ui.item1_goods.quoter.trans_car

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import com.ld.library.bean.TransCarBean
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.selectTransBankcard
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.selectTransCar
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.selectTransDriver
import com.lorsator.json_ext.create
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotDouble
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toBean
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.intentSerializableSafeExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_java.c
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import org.json.JSONObject

@Router("transCarDetail")
class TransCarDetailActivity:BaseActivity() {
    /**
     * Read from the "bean" intent extra; its ids are sent with both the load and the submit
     * request.
     */
    private val bean:TransCarBean by intentSerializableSafeExtra("bean")
    /**
     * An empty value means no vehicle is known yet. In that case loadData sends bean.id and
     * initData adopts the vehicleID from the server.
     */
    var vehicleID:String by intentStringExtra("vehicleID")

    /**
     * Freight limit from the last loadData response. It stays 0.0 until a response arrives, so ok
     * rejects any positive total before then.
     */
    private var maxFee=0.0

    /**
     * These three flags only set row visibility in initData. ok still reads and submits all six
     * amount fields, hidden or not.
     */
    private var show1=false
    private var show2=false
    private var show3=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trans_car_detail)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "选择${bean.title}"

        findViewById<TextView>(R.id.textTitle).text = bean.title
        // bean.price goes through c with a colour string before HTML parsing, so only the price is
        // coloured, placed between inOffer and unit.
        findViewById<TextView>(R.id.textPrice).text = HtmlCompat.fromHtml("${bean.inOffer} ${bean.price.c("#ff0000")}${bean.unit}",HtmlCompat.FROM_HTML_MODE_LEGACY)

        // The header first shows the intent bean, and initData later replaces it with the server
        // copy.
        findViewById<TransCarHeaderView>(R.id.carHeaderView).setData(bean)
    }

    /**
     * Runs only from loadData's success callback. It overwrites driver, phone, account, cap and
     * all six amounts, so a reload after picking a vehicle discards anything typed.
     */
    private fun initData(data:JSONObject){
        findViewById<TransCarHeaderView>(R.id.carHeaderView).setData(data.toBean(create<TransCarBean>()))
        // A vehicle that is already chosen is kept. Only an empty id takes the server's value.
        if (vehicleID.isEmpty()) vehicleID = data.gotString("vehicleID")
        findViewById<KtFormSelectView>(R.id.formDriver).text = data.gotString("carriageDriver")
        findViewById<KtFormSelectView>(R.id.formDriver).code = data.gotString("userID")
        findViewById<KtFormEditView>(R.id.formLinkPhone).text = data.gotString("mobilePhone")

        findViewById<KtFormSelectView>(R.id.formAccount).text = data.gotString("account")
        findViewById<KtFormSelectView>(R.id.formAccount).code = data.gotString("accountID")

        // Whole numbers drop the decimal: 3000.0 is shown as bold "3000" followed by 元, while
        // 2999.5 is shown as "2999.5".
        maxFee = data.gotDouble("freightLimit")
        findViewById<KtFormEditView>(R.id.formMaxFee).text =
            HtmlCompat.fromHtml(
                "<b>${
                    if (maxFee == maxFee.toLong().toDouble()) maxFee.toLong().toString()
                    else maxFee.toString()
                }</b>".run { "${this}元" },
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )

        show1 = data.gotBoolean("advancePayment")
        show2 = data.gotBoolean("arrivePayment")
        show3 = data.gotBoolean("balancePayment")

        // Each payment kind has two rows, cash and oil, that are shown or hidden together.
        findViewById<LinearLayout>(R.id.view11).isVisible = show1
        findViewById<LinearLayout>(R.id.view12).isVisible = show1

        findViewById<LinearLayout>(R.id.view21).isVisible = show2
        findViewById<LinearLayout>(R.id.view22).isVisible = show2

        findViewById<LinearLayout>(R.id.view31).isVisible = show3
        findViewById<LinearLayout>(R.id.view32).isVisible = show3

        // 0.0 becomes empty text so the field looks unfilled, 500.0 becomes "500", and 12.5 stays
        // "12.5". The same rule is repeated for all six fields.
        findViewById<KtEditText>(R.id.editCash11).setText(
            run {
                val s = data.gotDouble("advancePaymentCash")
                if (s == 0.0) ""
                else if (s == s.toLong().toDouble()) s.toLong().toString()
                else s.toString()
            }
        )
        findViewById<KtEditText>(R.id.editCash12).setText(
            run {
                val s = data.gotDouble("advancePaymentOil")
                if (s == 0.0) ""
                else if (s == s.toLong().toDouble()) s.toLong().toString()
                else s.toString()
            }
        )

        findViewById<KtEditText>(R.id.editCash21).setText(
            run {
                val s = data.gotDouble("arrivePaymentCash")
                if (s == 0.0) ""
                else if (s == s.toLong().toDouble()) s.toLong().toString()
                else s.toString()
            }
        )
        findViewById<KtEditText>(R.id.editCash22).setText(
            run {
                val s = data.gotDouble("arrivePaymentOil")
                if (s == 0.0) ""
                else if (s == s.toLong().toDouble()) s.toLong().toString()
                else s.toString()
            }
        )

        findViewById<KtEditText>(R.id.editCash31).setText(
            run {
                val s = data.gotDouble("balancePaymentCash")
                if (s == 0.0) ""
                else if (s == s.toLong().toDouble()) s.toLong().toString()
                else s.toString()
            }
        )
        findViewById<KtEditText>(R.id.editCash32).setText(
            run {
                val s = data.gotDouble("balancePaymentOil")
                if (s == 0.0) ""
                else if (s == s.toLong().toDouble()) s.toLong().toString()
                else s.toString()
            }
        )
    }

    override fun initEvent() {
        findViewById<KtTextView>(R.id.buttonSelectCar).setDelayClickListener {
            // The keyboard is hidden before each picker opens.
            hideSoft()
            selectTransCar {
                // Setting vehicleID before reloading makes loadData request this vehicle instead
                // of falling back to bean.id.
                vehicleID = it.id
                loadData()
            }
        }

        findViewById<KtFormSelectView>(R.id.formDriver).setDelayClickListener {
            hideSoft()
            // The driver pick fills the name, keeps userID as the code sent on submit, and
            // prefills the phone field, which can still be edited.
            selectTransDriver {
                findViewById<KtFormSelectView>(R.id.formDriver).text = it.userName
                findViewById<KtFormSelectView>(R.id.formDriver).code = it.userID
                findViewById<KtFormEditView>(R.id.formLinkPhone).text = it.mobilePhone
            }
        }
        findViewById<KtFormSelectView>(R.id.formAccount).setDelayClickListener {
            hideSoft()
            // The card list is requested for the vehicleID current at click time. A later vehicle
            // change reloads the account from the server.
            selectTransBankcard(vehicleID){
                findViewById<KtFormSelectView>(R.id.formAccount).text = it.accountNumber
                findViewById<KtFormSelectView>(R.id.formAccount).code = it.id
            }
        }

        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    override fun loadData() {
        // bean.id is sent only while vehicleID is empty, and an empty string is sent afterwards,
        // so vehicleID then selects the record.
        apiOrder.transCarInfo(
            if (vehicleID.isEmpty()) bean.id else "",
            bean.orderID, bean.vehicleTypeID, vehicleID
        ).param("quotationVehicleNumID", bean.quotationId).param("index", bean.index).okSuccess(base){
            initData(it.data)
        }
    }

    /**
     * Checks run in order (driver, account, fee cap), and the first failure shows a toast and
     * returns without sending anything.
     */
    private fun ok(){
        if (findViewById<KtFormSelectView>(R.id.formDriver).isEmpty()){
            toast(findViewById<KtFormSelectView>(R.id.formDriver).hint.toString())
            return
        }
        if (findViewById<KtFormSelectView>(R.id.formAccount).isEmpty()){
            // The account message is the field's hint followed by its title, while the driver
            // message uses the hint alone.
            toast(findViewById<KtFormSelectView>(R.id.formAccount).hint.toString() + findViewById<KtFormSelectView>(R.id.formAccount).title)
            return
        }

        // Blank or non-numeric text counts as 0.0. With maxFee 1000, amounts of 600 and 400.5 sum
        // to 1000.5 and are rejected, while exactly 1000 passes because the test is strictly
        // greater.
        if ((findViewById<KtEditText>(R.id.editCash11).text.trim().toString().toDoubleOrNull()?:0.0).plus (
                (findViewById<KtEditText>(R.id.editCash12).text.trim().toString().toDoubleOrNull()?:0.0))
                .plus (
                (findViewById<KtEditText>(R.id.editCash21).text.trim().toString().toDoubleOrNull()?:0.0))
                .plus (
                (findViewById<KtEditText>(R.id.editCash22).text.trim().toString().toDoubleOrNull()?:0.0))
                .plus (
                (findViewById<KtEditText>(R.id.editCash31).text.trim().toString().toDoubleOrNull()?:0.0))
                .plus (
                (findViewById<KtEditText>(R.id.editCash32).text.trim().toString().toDoubleOrNull()?:0.0)
                )>maxFee){
            toast("填写总金额大于运费上限，请重新填写")
            return
        }

        // Unlike loadData, bean.id is always sent here. The amounts are parsed the same way as in
        // the cap check, so the submitted values equal the checked ones.
        apiOrder.transCar(bean.id,bean.orderID, bean.vehicleTypeID, vehicleID)
            .param("quotationVehicleNumID", bean.quotationId)
            .param("index", bean.index)
            .param("userID",findViewById<KtFormSelectView>(R.id.formDriver).code)
            .param("mobilePhone",findViewById<KtFormEditView>(R.id.formLinkPhone).getString())
            .param("accountID",findViewById<KtFormSelectView>(R.id.formAccount).code)
            .param("advancePaymentCash",findViewById<KtEditText>(R.id.editCash11).text.trim().toString().toDoubleOrNull()?:0.0)
            .param("advancePaymentOil",findViewById<KtEditText>(R.id.editCash12).text.trim().toString().toDoubleOrNull()?:0.0)

            .param("arrivePaymentCash",findViewById<KtEditText>(R.id.editCash21).text.trim().toString().toDoubleOrNull()?:0.0)
            .param("arrivePaymentOil",findViewById<KtEditText>(R.id.editCash22).text.trim().toString().toDoubleOrNull()?:0.0)

            .param("balancePaymentCash",findViewById<KtEditText>(R.id.editCash31).text.trim().toString().toDoubleOrNull()?:0.0)
            .param("balancePaymentOil",findViewById<KtEditText>(R.id.editCash32).text.trim().toString().toDoubleOrNull()?:0.0)
            .okSuccess(base){
            toast(it.msg)
            updatePage(TransCarActivity::class)
            finish(1000)
        }
    }
}
