/*
 * Builds the message tab as one list: system message groups from the server first, followed by the
 * IM conversations. Each refresh runs the server request and turns its array into Bean rows. It
 * then asks ImModel for conversations and sets either the system rows alone or both kinds. The
 * adapter tells the two kinds apart by whether Bean.conversation is null. That decides how a row
 * is drawn, what a tap opens and whether a long press offers pin and delete.
 */
package com.ld.item_im.ui.message

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_im.R
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.groupHeadUrl
import com.ld.library.util.headUrl
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtImageView
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tim.demo.ImModel
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuicore.util.ImageUtil
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import kotlinx.android.synthetic.main.activity_list.view.*
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 消息：系统消息分组 + 聊天会话
 */
@Router("message")
class MessageFragment : BaseFragment() {

    override fun getLayout() = R.layout.activity_list

    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        loadData()
    }

    override fun initView() {
        rootView.titleView.textTitleView.text = "消息"
        rootView.recyclerView.adapter = adapter
        rootView.refreshLayout.adapter = adapter
        rootView.refreshLayout.setOnRefresh {
            apiIm.systemMessageMenu().okRefreshSuccess(base, rootView.refreshLayout, false) {
                // Each system group becomes a Bean with no conversation; groupID becomes the id
                // later sent to the system message screen.
                val system = it.array.toList<JSONObject>().map { json ->
                    Bean().apply {
                        id = json.gotString("groupID")
                        title = json.gotString("title")
                        icon = json.gotString("icon")
                        message = json.gotString("contents")
                        time = json.gotString("time")
                    }
                }
                // 会话取自IM，未登录IM时只显示系统消息
                ImModel.messageList({ rootView.refreshLayout.setData(system) }) { infos ->
                    rootView.refreshLayout.setData(system + infos.map { info -> Bean().apply { conversation = info } })
                }
            }
        }
    }

    override fun loadData() {
        rootView.refreshLayout.loadData()
    }

    /**
     * This is set when the fragment object is built, before onCreated runs, so initView can hand
     * it to the list and the refresh layout.
     */
    private val adapter = object : QuickAdapter<Bean>(R.layout.item_conversation) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) {
            val conversation = bean.conversation
            val imageHead = findViewById<KtImageView>(R.id.imageHead)
            val textUnread = findViewById<TextView>(R.id.textUnread)
            // System rows have no conversation, so their badge text is empty and the badge is
            // hidden. Conversation rows show the badge only when unRead is above 0.
            textUnread.text = conversation?.unRead?.toString() ?: ""
            textUnread.visibility = if ((conversation?.unRead ?: 0) > 0) View.VISIBLE else View.GONE
            if (conversation == null) {
                imageHead.headUrl = bean.icon
                findViewById<TextView>(R.id.textName).text = bean.title
                findViewById<TextView>(R.id.textMessage).text = bean.message
                findViewById<TextView>(R.id.textTime).text = bean.time
            } else {
                if (conversation.isGroup) {
                    imageHead.groupHeadUrl = "file://" + ImageUtil.getGroupConversationAvatar("group_" + conversation.id)
                } else {
                    imageHead.headUrl = ""
                }
                findViewById<TextView>(R.id.textName).text = (if (conversation.isTop) "[置顶] " else "") + conversation.title
                findViewById<TextView>(R.id.textMessage).text =
                    conversation.lastMessage?.let { ChatMessageParser.parseMessage(it).onGetDisplayString() } ?: ""
                findViewById<TextView>(R.id.textTime).text =
                    if (conversation.lastMessageTime == 0L) "" else SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(conversation.lastMessageTime * 1000))
            }
            findViewById<View>(R.id.viewItem).setDelayClickListener {
                // System rows open that group's message list with its id and title. Group
                // conversations open group chat, and the rest open a single chat with the unread
                // count.
                when {
                    conversation == null -> openIntent("systemMessage").putExtra("id", bean.id).putExtra("title", bean.title).start()
                    conversation.isGroup -> ImModel.toGroupChat(context, conversation.id)
                    else -> ImModel.toChat(context, conversation.id, unRead = conversation.unRead)
                }
            }
            findViewById<View>(R.id.viewItem).setOnLongClickListener {
                if (conversation != null) {
                    // 确认：置顶/取消置顶；取消：删除会话
                    DoubleDialog(root, "对该会话进行操作")
                        .okText(if (conversation.isTop) "取消置顶" else "置顶")
                        .cancelText("删除")
                        .cancel {
                            ImModel.hideMessage(conversation.conversationId) { loadData() }
                        }
                        .show {
                            ImModel.setMessageTop(conversation, !conversation.isTop)
                            loadData()
                        }
                }
                // Returning true consumes the long press, so the tap handler does not also fire.
                // System rows consume it too but show nothing.
                true
            }
        }
    }

    /**
     * One list row: id, title, icon, message and time describe a system group, while conversation
     * is set instead for IM rows.
     */
    class Bean {
        var id = ""
        var title = ""
        var icon = ""
        var message = ""
        var time = ""
        var conversation: ConversationInfo? = null
    }
}
