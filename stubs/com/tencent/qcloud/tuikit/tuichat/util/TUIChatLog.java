// Stand-in for the chat UI kit (TUIChat): the kit's log.
package com.tencent.qcloud.tuikit.tuichat.util;

import android.util.Log;

public class TUIChatLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
