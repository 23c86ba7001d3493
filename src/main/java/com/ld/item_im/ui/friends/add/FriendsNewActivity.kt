/*
 * Shows a pull-to-refresh list of friend applications, where each row can be accepted or refused.
 * On refresh, the list from ImModel.newFriendsList comes first, followed by the current server
 * page from apiIm.newFriendsList, which toFriendList converts into beans. Later pages add only
 * server entries. Each row's status field decides whether it shows action buttons or just a label.
 * onCreate wires the adapter and the load callback before loadData starts the first load.
 */
package com.ld.item_im.ui.friends.add

import android.os.Bundle
import android.view.View
import com.ld.item_im.R
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.headUrl
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tim.demo.ImModel
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean
import kotlinx.android.synthetic.main.activity_friends_new.*
import kotlinx.android.synthetic.main.item_friends_new.view.*
import org.json.JSONArray
import org.json.JSONObject

@Router("friendsNew")
class FriendsNewActivity : BaseActivity() {

    /**
     * Row views such as textName come from the item layout's synthetic properties, while
     * recyclerView is the activity's list, so the binding also reads the live adapter's item
     * count.
     */
    private val adapter =
        createAdapter<FriendApplicationBean>(R.layout.item_friends_new) { holder, data ->
            // the divider is hidden on the last item
            viewLine.visibility =
                if (holder.layoutPosition < (recyclerView.adapter?.itemCount ?: 1) - 1) View.VISIBLE
                else View.GONE
            imageHead.headUrl = data.faceUrl
            // Falls back to userId when nickName is null or empty, so a row never shows a blank
            // name.
            textName.text =
                if (data.nickName.isNullOrEmpty()) data.userId else data.nickName
            textMsg.text =
                if (data.addWording.isNullOrEmpty()) {
                    // This only applies when there is no addWording: addType equal to 1 picks the
                    // first phrase, and any other value picks the second.
                    if (data.addType == 1) {
                        "请求添加对方为好友"
                    } else {
                        "请求添加您为好友"
                    }
                } else {
                    "验证消息：${data.addWording}"
                }
            // An empty status means the row can still be acted on: isAccept switches between the
            // accepted label and the accept button, and delete stays visible.
            if (data.status.isEmpty()) {
                textAccepted.visibility =
                    if (data.isAccept) View.VISIBLE else View.GONE
                textAccepted.text = "已同意"
                buttonAccept.visibility =
                    if (data.isAccept) View.GONE else View.VISIBLE
                buttonDelete.visibility = View.VISIBLE
            } else {
                // A non-empty status is shown as-is and hides both buttons, so rows from the
                // server that carry a status are read-only.
                textAccepted.visibility = View.VISIBLE
                textAccepted.text = data.status
                buttonAccept.visibility = View.GONE
                buttonDelete.visibility = View.GONE
            }
            buttonAccept.setDelayClickListener {
                ImModel.acceptNewFriends(data) {
                    ImModel.toChat(
                        root,
                        data.userId,
                        data.nickName
                    )
                    // holder.layoutPosition is read when the callback runs, not at bind time, so
                    // the rebind hits the row's current position.
                    recyclerView.adapter?.notifyItemChanged(holder.layoutPosition)
                }
            }
            buttonDelete.setDelayClickListener {
                // On refusal the row is removed at its current position rather than re-queried
                // from the server.
                ImModel.refuseNewFriends(data) {
                    (recyclerView.adapter as QuickAdapter<*>?)?.remove(holder.layoutPosition)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends_new)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        recyclerView.adapter = adapter
        refreshLayout.setAdapter(adapter)
        adapter.setEmptyView(inflate(R.layout.layout_list_empty))
    }

    override fun initEvent() {
        refreshLayout.setOnLoaData { isRefresh ->
            if (isRefresh) {
                // The server page is requested inside the callback, so the first refresh always
                // puts the ImModel entries before the server entries.
                ImModel.newFriendsList { newList ->
                    apiIm.newFriendsList(refreshLayout.page)
                        .okRefreshSuccess(base, refreshLayout, isRefresh) {
                            refreshLayout.setData(
                                newList + it.array.toFriendList(),
                                isRefresh
                            )
                        }
                }
            } else {
                apiIm.newFriendsList(refreshLayout.page)
                    .okRefreshSuccess(base, refreshLayout, isRefresh) {
                        refreshLayout.setData(
                            it.array.toFriendList(),
                            isRefresh
                        )
                    }
            }
        }
    }

    /**
     * Maps the server keys header, name, IMUserName, remark, status and addType onto the bean
     * fields the row binding reads.
     */
    fun JSONArray.toFriendList(): List<FriendApplicationBean> {
        return toList<JSONObject>().map {
            FriendApplicationBean().apply {
                faceUrl = it.gotString("header")
                nickName = it.gotString("name")
                userId = it.gotString("IMUserName")
                addWording = it.gotString("remark")
                status = it.gotString("status")
                addType = it.gotInt("addType")
            }
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }
}
