/*
 * Loads a vehicle-owner document record by id and shows its images and audit status. The type
 * extra sets the title: 0 gives the registration-certificate title, and any other value gives the
 * affiliation-agreement title. onCreate hides the content, sets the title and starts the request.
 * Its success callback runs initData, which shows the content, fills the views and wires the
 * upload button.
 */
package com.ld.item_car.ui.car3.owner

import android.os.Bundle
import android.view.View

import androidx.core.text.HtmlCompat

import com.ld.item_car.R
import com.ld.item_car.ui.car.owner.CarOwnerUploadActivity
import com.ld.library.util.*
import com.lorsator.json_ext.*
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.*
import com.lorsator.mvp.ext_java.*
import com.lorsator.mvp.ext_view.*
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import kotlinx.android.synthetic.main.activity_car_owner_info.*

import org.json.JSONObject

@Router("car3OwnerInfo")
class Car3OwnerInfoActivity : BaseActivity() {
    private val id: String by intentStringExtra("id")
    private val isMessage: Boolean by intentBooleanExtra("isMessage")
    private val type by intentIntExtra("type")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_owner_info)
        // Stays hidden until initData runs in the success callback, so an unfilled layout is never
        // shown.
        viewContent.visibility = View.GONE
        initView()
        loadData()


    }

    override fun initView() {
        titleView.textTitleView.text = if (type == 0) "机动车登记证书" else "挂靠协议"
    }


    private fun initData(data: JSONObject) {
        viewContent.visibility = View.VISIBLE
        // The edit bar appears only when the record's canEdit is true.
        viewBottom.visibility = if (data.gotBoolean("canEdit")) View.VISIBLE else View.GONE
        var images = data.gotArray("imgUrls").toList<String>()
        // Placeholder names replace empty URLs only when there are at least two entries, so a
        // one-entry list is shown unchanged.
        if (images.size > 1) {
            if (images[0].isEmpty()) {
                images[0] = "img_carowner_self1_def"
            }
            if (images[1].isEmpty()) {
                images[1] = "img_carowner_self2_def"
            }
        }
        imageListView.visibility = View.VISIBLE
        imageListView.setData(images)

        // 1 and 4 both show the pending text. 2 adds auditOpinion to the rejection prefix. 3
        // reports expiry. Any other value, including 0, shows the approved text.
        val status = data.gotInt("auditStatus")
        textStatus.text = HtmlCompat.fromHtml(
            when (status) {
                1 -> "证件正在审核中，请耐心等待结果"
                2 -> ("驳回原因：" + data.gotString("auditOpinion")).c("#ff0000")
                3 -> "该证件已过期，请重新上传".c("#ff0000")
                4 -> "证件正在审核中，请耐心等待结果"
                else -> "该证件已通过审核"
            },
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        textProtocol.setDelayClickListener {
        }
        // Passes the id, isMessage and the whole record as a JSON string.
        buttonToUpload.setDelayClickListener { openIntent(CarOwnerUploadActivity::class).putExtra("id", id).putExtra("data", data.toString()).putExtra("isMessage", isMessage).start() }
    }

    override fun loadData() {
        apiCar.carOwnerInfo(id).okSuccess(base) {
            initData(it.data)
        }
    }
}
