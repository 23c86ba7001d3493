/*
 * Collects a problem description and a contact phone number, then submits them. onCreate inflates
 * the layout and calls initData, which sets an HTML hint and prefills the phone from SpCache. It
 * then calls initEvent, which wires the submit button to ok(). ok() rejects an empty description
 * with a toast; otherwise it sends both trimmed fields through apiMain.feedback and opens
 * FeedbackOkDialog once the call succeeds.
 */
package com.ld.technology.station.ui.item6_mine.setting

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.core.text.HtmlCompat
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.lorsator.ktui.KtEditText
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_java.c
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.SpCache

@Router("feedback")
class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initData()
        initEvent()
    }

    override fun initData() {
        // Hint text followed by a red required-field marker
        val d = "请描述您遇到的问题 " + "*".c("#f63c54")
        // The hint is parsed in legacy HTML mode so that markup in the string renders instead of
        // showing as plain text.
        findViewById<EditText>(R.id.editText).hint = HtmlCompat.fromHtml(d, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<KtEditText>(R.id.editPhone).setText(SpCache.phone)
    }

    override fun initEvent() {
        findViewById<Button>(R.id.buttonOk).setDelayClickListener { ok() }
    }

    private fun ok() {
        // Trimming first means input made only of spaces counts as empty and is rejected.
        val content = findViewById<EditText>(R.id.editText).text.trim().toString()
        if (content.isEmpty()) {
            toast("请描述您遇到的问题")
            return
        }
        apiMain.feedback(
            findViewById<EditText>(R.id.editText).text.trim().toString(),
            findViewById<KtEditText>(R.id.editPhone).text.trim().toString()
        ).okSuccess(base) {
            FeedbackOkDialog(activity).show()
        }
    }

}
