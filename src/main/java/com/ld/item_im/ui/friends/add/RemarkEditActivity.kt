/*
 * Edits a friend's remark, taking the friend id and current remark from intent extras. initData
 * prefills formRemark and calls showSoft on its edit text after 200 ms. Both the title bar's right
 * action and the editor action call ok, which sends the id and typed text through apiIm.remarkEdit
 * and then shows a toast, calls updatePage for FriendsInfoActivity and finishes.
 */
package com.ld.item_im.ui.friends.add

import android.os.Bundle
import android.view.KeyEvent
import com.ld.item_im.R
import com.ld.library.util.okSuccess
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_app.showSoft
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm
import kotlinx.android.synthetic.main.activity_remark_edit.*

@Router("remarkEdit")
class RemarkEditActivity : BaseActivity() {
    private val id: String by intentStringExtra("id")
    private val remark: String by intentStringExtra("remark")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remark_edit)
        initData()
        initEvent()
    }

    override fun initData() {
        formRemark.putText(remark)
        delay(200) {
            showSoft(formRemark.getEditTextView())
        }
    }

    override fun initEvent() {
        titleView.setDelayRightListener {
            ok()
        }
        // Any editor action saves (a hardware Enter on its key down only), and returning true
        // consumes it so the default action does not also run.
        formRemark.setOnEditorActionListener { _, _, event ->
            if (event?.action != KeyEvent.ACTION_UP) ok()
            true
        }
    }

    private fun ok() {
        // The text is read when ok runs, so an emptied field is sent as it is, and every trigger
        // sends its own request.
        val observable = apiIm.remarkEdit(id, formRemark.getString())
        observable.okSuccess(base) {
            toast("保存成功")
            updatePage(FriendsInfoActivity::class)
            // The 500 passed to finish sets a delay before the screen closes.
            finish(500)
        }
    }
}
