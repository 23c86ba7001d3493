// Stand-in for the chat UI kit (TUIChat): the group chat screen, opened with chatId, chatName, chatType.
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.app.Activity;
import android.os.Bundle;

public class TUIGroupChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("chatName"));
    }
}
