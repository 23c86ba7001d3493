/*
 * Shows one car-owner document, fetched by the id extra, and leads to the screen that re-uploads
 * it. The type extra picks the title and whether the date rows appear. The content area stays
 * hidden until loadData gets a response, which it hands to initData. initData fills in the images,
 * the audit message, the dates and the edit bar. The upload button then passes the same JSON on to
 * CarOwnerUploadActivity.
 */
package com.ld.item_car.ui.car.owner

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.ld.item_car.R
import com.ld.item_car.view.ImageInfoListView
import com.ld.library.util.okSuccess
import com.ld.library.view.HtmlTextView
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toList
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentBooleanExtra
import com.lorsator.mvp.ext_app.intentIntExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_java.c
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import org.json.JSONObject

@Router("carOwnerInfo")
class CarOwnerInfoActivity : BaseActivity() {
    /**
     * Used both for the info request and as the id forwarded to the upload screen.
     */
    private val id by intentStringExtra("id")
    private val isMessage by intentBooleanExtra("isMessage")
    /**
     * Type 0 gets the first title and hides the dates; any other value gets the second title, and
     * only 1 shows the dates.
     */
    private val type by intentIntExtra("type")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_owner_info)
        // Hidden here so the empty layout is not shown; initData makes it visible once data
        // arrives.
        findViewById<LinearLayout>(R.id.viewContent).visibility = View.GONE
        initView()
        loadData()
    }

    override fun initView() {
        findViewById<KtTitleView>(R.id.titleView).apply {
            textTitleView.text = if (type == 0) "机动车登记证书" else "挂靠协议"
        }
        findViewById<LinearLayout>(R.id.viewDate).visibility = if (type == 1) View.VISIBLE else View.GONE
    }

    private fun initData(data: JSONObject) {
        findViewById<LinearLayout>(R.id.viewContent).visibility = View.VISIBLE
        // The bottom bar with the upload button appears only when the response says canEdit is
        // true.
        findViewById<FrameLayout>(R.id.viewBottom).visibility =
            if (data.gotBoolean("canEdit")) View.VISIBLE else View.GONE
        //imgUrls
        val imageList = data.gotArray("imgUrls").toList(String::class.java)
        // Defaults apply only when at least two entries exist; with zero or one entry, the list is
        // passed on unchanged, blanks included.
        if (imageList.size > 1) {
            // An empty first slot is replaced with a default image name, so the list must be
            // mutable.
            if (imageList[0].isEmpty()) {
                imageList[0] = "img_carowner_self1_def"
            }
            if (imageList[1].isEmpty()) {
                imageList[1] = "img_carowner_self2_def"
            }
        }
        findViewById<ImageInfoListView>(R.id.imageListView).apply {
            visibility = View.VISIBLE
            setData(imageList)
        }
        //auditStatus 审核状态，auditOpinion 审核信息
        findViewById<TextView>(R.id.textStatus).setText(
            HtmlCompat.fromHtml(
                when (data.gotInt("auditStatus")) {
                    // Statuses 1 and 4 both read as pending; 2 shows auditOpinion in red, 3 shows
                    // an expiry notice in red, and any other value reads as approved.
                    1, 4 -> {
                        "证件正在审核中，请耐心等待结果"
                    }
                    2 -> {
                        "驳回原因：${data.gotString("auditOpinion")}".c("#ff0000")
                    }
                    3 -> {
                        "该证件已过期，请重新上传".c("#ff0000")
                    }
                    else -> "该证件已通过审核"
                }, HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        )
        findViewById<KtFormSelectView>(R.id.formStartDate).text = data.gotString("beginDate")
        findViewById<KtFormSelectView>(R.id.formEndDate).text = data.gotString("endDate")
        findViewById<HtmlTextView>(R.id.textProtocol).setDelayClickListener {
        }
        // The whole response is forwarded as a string, along with id and isMessage, so the upload
        // screen receives the current record.
        findViewById<Button>(R.id.buttonToUpload).setDelayClickListener {
            openIntent(CarOwnerUploadActivity::class)
                .putExtra("id", id)
                .putExtra("data", data.toString())
                .putExtra("isMessage", isMessage)
                .start()
        }
    }

    override fun loadData() {
        // The data object of a successful response drives initData, which reveals the content.
        apiCar.carOwnerInfo(id).okSuccess(base) {
            initData(it.data)
        }
    }

}
