// Stand-in for the chat UI kit (TUIChat): settings of the chat pages (a notice view shown above the messages).
package com.tencent.qcloud.tuikit.tuichat.config;

import android.view.View;

public class TUIChatConfigs {
    private static final TUIChatConfigs configs = new TUIChatConfigs();
    private final NoticeLayoutConfig noticeLayoutConfig = new NoticeLayoutConfig();

    public static TUIChatConfigs getConfigs() {
        return configs;
    }

    public NoticeLayoutConfig getNoticeLayoutConfig() {
        return noticeLayoutConfig;
    }

    public static class NoticeLayoutConfig {
        private View customNoticeLayout;

        public View getCustomNoticeLayout() { return customNoticeLayout; }
        public void setCustomNoticeLayout(View customNoticeLayout) { this.customNoticeLayout = customNoticeLayout; }
    }
}
