/*
 * Shows a user's profile, fetched for the id intent extra, and sends that user a friend request.
 * loadData passes the response data to initData, which fills the views. The button and the remark
 * field's editor action both call addFriend with the trimmed remark and message. On success it
 * toasts, closes FriendsAddActivity, asks the "cardOther" page to update and finishes after 1000
 * ms.
 */
package com.ld.item_im.ui.friends.add

import android.os.Bundle
import android.view.KeyEvent
import com.ld.item_im.R
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentBooleanExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.closePage
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm
import kotlinx.android.synthetic.main.activity_friends_info2.*
import org.json.JSONObject

/**
 * 好友详情信息 选择搜索 显示的
 */
@Router("friendsInfo2")
class FriendsInfo2Activity : BaseActivity() {
    private val id by intentStringExtra("id")
    private val hide by intentBooleanExtra("hide")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends_info2)
        loadData()
        initEvent()
    }

    private fun initData(data: JSONObject) {
        val friendName = data.gotString("name")
        val namePrivacy = data.gotString("namePrivacy")

        imageHead.headUrl = data.gotString("header")
        // When the hide extra is true, the namePrivacy value replaces the real name.
        textName.text = if (hide) namePrivacy else friendName
        textPhone.text = data.gotString("mobile")
        textCompany.text = data.gotString("org")
    }

    override fun initEvent() {
        // Any editor action on the remark field submits (a hardware Enter on its key down only), and
        // returning true consumes it.
        editRemark.setOnEditorActionListener { _, _, event ->
            if (event?.action != KeyEvent.ACTION_UP) addFriend()
            true
        }
        button.setDelayClickListener {
            addFriend()
        }
    }

    override fun loadData() {
        apiIm.friendInfo(id).okSuccess(getBase(), true) {
            initData(it.data)
        }
    }

    private fun addFriend() {
        // The remark and message are sent as typed after trimming; empty values are not checked
        // here.
        apiIm.addFriend(id, editRemark.text.trim().toString(), editMsg.text.trim().toString())
            .okSuccess(getBase()) {
                toast(it.msg)
                closePage(FriendsAddActivity::class)
                updatePage("cardOther")
                finish(1000)
            }
    }
}
