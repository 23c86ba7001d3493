// Stand-in for the chat UI kit (TUIChat): the one-to-one chat page (isSelect: opened to pick a location message to hand back).
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.os.Bundle;

public class TUIC2CChatActivity extends TUIBaseChatActivity {
    /** Opened to pick a location to hand back, not to chat. */
    public boolean isSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        super.onCreate(savedInstanceState);
    }
}
