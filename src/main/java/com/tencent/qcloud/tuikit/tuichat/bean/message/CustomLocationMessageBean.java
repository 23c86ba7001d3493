/*
 * Turns an IM custom message whose data is JSON into a location bean. onProcessMessage must run
 * first. It parses the bytes into locationMessage with Gson, stores the description or a fallback
 * text as the extra, and marks the bean custom. The getters then read that field and use fallbacks
 * when it is null.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomLocationMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.CustomLocationReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

public class CustomLocationMessageBean extends TUIMessageBean {
    private CustomLocationMessage locationMessage;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // The bytes are decoded with the platform default charset, and empty data skips parsing so
        // locationMessage is left as it was.
        String data = new String(v2TIMMessage.getCustomElem().getData());
        if (!TextUtils.isEmpty(data)) {
            try {
                Gson gson = new Gson();
                locationMessage = gson.fromJson(data, CustomLocationMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("CustomLinkMessageBean", "exception e = " + e);
            }
        }

        if (locationMessage != null) {
            setExtra(locationMessage.desc);
        } else {
            // Without a parsed payload, the extra becomes the app's no_support_msg string
            // resource.
            setExtra(TUIChatService.getAppContext().getString(R.string.no_support_msg));
        }
        isCustom = true;
    }

    public String getDesc() {
        if (locationMessage != null) {
            return locationMessage.desc;
        }
        // If nothing was parsed, the description falls back to the extra text.
        return getExtra();
    }

    public double getLatitude() {
        if (locationMessage != null) {
            return locationMessage.latitude;
        }
        // With no payload both coordinates read 0.0, the same values as a point on the equator at
        // the prime meridian.
        return 0.0;
    }

    public double getLongitude() {
        if (locationMessage != null) {
            return locationMessage.longitude;
        }
        return 0.0;
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        // Replies that quote this message are built with the class returned here.
        return CustomLocationReplyQuoteBean.class;
    }

    @Override
    public String onGetDisplayString() {
        // A fixed bracketed label that does not depend on the payload.
        return "[位置]";
    }
}
