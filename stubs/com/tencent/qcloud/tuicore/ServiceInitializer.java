// Stand-in for the chat UI kit (TUICore): keeps the application context for the kit.
package com.tencent.qcloud.tuicore;

import android.content.Context;

public class ServiceInitializer {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
