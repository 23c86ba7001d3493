/*
 * Collects a user report for the target passed in the "id" intent extra. The user picks one reason
 * from a fixed list and must also type a description. Both are sent through apiMain.feedback
 * together with the cached phone number. onCreate sets the layout before initData and initEvent
 * because both look up views by id. On a successful response a ReportOkDialog is shown, and
 * closing it finishes this screen.
 */
package com.ld.item_im.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ld.item_im.R
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.jsOf
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.SpCache

@Router("imReport")
class ImReportActivity : BaseActivity() {

    /**
     * Read lazily from the intent extra "id" and passed as the last argument of feedback.
     */
    private val id by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_report)
        initData()
        initEvent()
    }

    override fun initData() {
        // Each reason is a Json object whose "text" key holds the label the picker displays.
        findViewById<KtFormSelectView>(R.id.formSelect).setSinglePicker(
            jsOf(
                Json("text", "发布色情/违法信息"),
                Json("text", "存在欺诈/骗钱行为"),
                Json("text", "侵犯未成年人权益"),
                Json("text", "发布仿冒品信息"),
                Json("text", "水军/黑公关"),
                Json("text", "无底线追星"),
                Json("text", "账号被盗"),
                Json("text", "其他")
            )
        )
    }

    override fun initEvent() {
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            ok()
        }
    }

    private fun ok() {
        val formSelect = findViewById<KtFormSelectView>(R.id.formSelect)
        // Validation runs in order: a reason must be selected, then the trimmed description must
        // be non-blank, so input of only spaces is rejected too.
        if (formSelect.isEmpty()) return toast("请选择举报原因")
        val editText = findViewById<EditText>(R.id.editText)
        val text = if (editText is TextView) editText.text.trim().toString() else ""
        if (text.isEmpty()) return toast("请详细描述举报原因，便于平台判断违规情况")

        // The message is the selected reason string, a newline, then the trimmed description, for
        // example "reason\ndetails".
        apiMain.feedback(
            "${formSelect.string}\n${if (editText is TextView) editText.text.trim().toString() else ""}",
            SpCache.phone,
            id
        )
            .okSuccess(base) {
                // Runs only in the success callback, so a failed request shows no confirmation and
                // the screen stays open.
                ReportOkDialog(activity).show()
            }
    }

}
