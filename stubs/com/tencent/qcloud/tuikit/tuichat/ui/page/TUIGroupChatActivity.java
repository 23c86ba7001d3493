// Stand-in for the chat UI kit (TUIChat): the group chat page, opened with chatId, chatName, chatType.
package com.tencent.qcloud.tuikit.tuichat.ui.page;

public class TUIGroupChatActivity extends TUIBaseChatActivity {
}
