/*
 * Shows one friend's profile and the actions on it. onCreate requests the profile with the id
 * extra. initData stores name and remark before filling the views, because the remark, chat and
 * delete handlers set up in initEvent read those two fields later. The delete button is hidden for
 * colleagues, so the delete path only runs for other friends.
 */
package com.ld.item_im.ui.friends.add

import android.os.Bundle
import android.view.View
import com.ld.item_im.R
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.okSuccess
import com.ld.library.util.headUrl
import com.lorsator.json_ext.gotString
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentBooleanExtra
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tim.demo.ImModel
import com.tencent.qcloud.tuicore.api.apiIm
import kotlinx.android.synthetic.main.activity_friends_info.*
import org.json.JSONObject

/**
 * 好友详情信息
 */
@Router("friendsInfo")
class FriendsInfoActivity : BaseActivity() {
    private val id by intentStringExtra("id")
    private val isColleague by intentBooleanExtra("isColleague")
    private var name = ""
    /**
     * Both start empty and stay that way until friendInfo answers, so a chat tap before then opens
     * the chat with an empty title.
     */
    private var remark = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends_info)
        loadData()
        initEvent()
    }

    private fun initData(data: JSONObject) {
        name = data.gotString("name")
        remark = data.gotString("remark")
        imageHead.headUrl = data.gotString("header")
        // With a remark, the name follows in full-width brackets: remark Lee and name Wang give
        // Lee（Wang）. Without a remark, only the name is shown.
        textName.text = if (remark.isEmpty()) name else "$remark（$name）"
        textPhone.text = data.gotString("mobile")
        textCompany.text = data.gotString("org")
        // 同事不可删除
        buttonDelete.visibility = if (isColleague) View.GONE else View.VISIBLE
    }

    override fun initEvent() {
        textRemark.setDelayClickListener {
            openIntent("remarkEdit").putExtra("id", id).putExtra("remark", remark).start()
        }
        buttonChat.setDelayClickListener {
            ImModel.toChat(root, id, if (remark.isEmpty()) name else remark)
        }
        buttonReport.setDelayClickListener {
            openIntent("imReport").putExtra("id", id).start()
        }
        buttonDelete.setDelayClickListener {
            DoubleDialog(this, "是否删除该好友？").show {
                // On success it toasts the server message, asks the page registered as friends to
                // update, then closes this screen.
                apiIm.deleteFriend(id).okSuccess(getBase()) {
                    toast(it.msg)
                    updatePage("friends")
                    finish(1000)
                }
            }
        }
    }

    override fun loadData() {
        apiIm.friendInfo(id).okSuccess(getBase(), true) {
            initData(it.data)
        }
    }
}
