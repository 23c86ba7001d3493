/*
 * Shows a two-field form that either adds an entry or edits one; the mode depends on whether the
 * claimIDStr extra is empty. The name and idCard extras only prefill the form in edit mode. A
 * valid submit sends both fields through apiUpload.cardAdd, then asks Card3OtherFragment to
 * refresh and closes this screen.
 */
package com.ld.item_card.ui.card3

import android.os.Bundle
import android.widget.Button
import com.ld.item_card.R
import com.ld.library.util.okSuccess
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import kotlinx.android.synthetic.main.activity_card3_add.*

@Router("card3Add")
class Card3AddActivity : BaseActivity() {
    // Read from the launching intent; Card3OtherFragment's add button starts this screen without
    // passing any extras.
    private val name: String by intentStringExtra("name")
    private val idCard: String by intentStringExtra("idCard")
    private val claimIDStr: String by intentStringExtra("claimIDStr")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card3_add)
        initEvent()
        initData()
        loadData()
    }

    // A non-empty claimIDStr means edit mode, so the title, the button text and both fields take
    // the passed values.
    override fun initData() {
        if (claimIDStr.isNotEmpty()) {
            titleView.textTitleView.text = "修改用户"
            findViewById<Button>(R.id.buttonOk).text = "确认修改"
            formName.text = name
            formIdCard.text = idCard
        }
    }

    override fun initEvent() {
        buttonOk.setDelayClickListener {
            ok()
        }
    }

    // Checks the name first and then the ID, toasting the hint of the first empty field, so each
    // tap shows at most one message.
    private fun ok() {
        if (formName.isEmpty()) {
            toast(formName.hint)
            return
        }
        if (formIdCard.isEmpty()) {
            toast(formIdCard.hint)
            return
        }
        apiUpload.cardAdd(claimIDStr)
            .param("driverLicenseName", formName.getString())
            .param("driverLicenseNumber", formIdCard.getString())
            .okSuccess(base) {
                if (claimIDStr.isEmpty()) {
                    toast("添加成功")
                } else {
                    toast("修改成功")
                }
                // Refreshes the list page so the added or changed entry shows up there, then
                // finishes with a delay of 500.
                updatePage(Card3OtherFragment::class)
                finish(this, 500)
            }
    }

}
