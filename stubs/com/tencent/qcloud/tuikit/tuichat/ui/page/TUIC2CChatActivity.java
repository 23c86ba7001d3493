// Stand-in for the chat UI kit (TUIChat): the one-to-one chat screen, opened with chatId, chatName, chatType.
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.app.Activity;
import android.os.Bundle;

public class TUIC2CChatActivity extends Activity {
    /** Opened to pick a location to hand back, not to chat. */
    public boolean isSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        setTitle(getIntent().getStringExtra("chatName"));
    }
}
