// Stand-in for the chat UI kit (TUIChat): makes message beans from the service's messages (custom ones by the businessID of their JSON).
package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class ChatMessageParser {
    /** The bean of a message: a text bean, the registered bean of a custom message's businessID, or a text bean saying it is not supported. */
    public static TUIMessageBean parseMessage(V2TIMMessage message) {
        TUIMessageBean bean = null;
        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            try {
                String businessID = new JSONObject(new String(message.getCustomElem().getData(), StandardCharsets.UTF_8)).optString("businessID");
                Class<?> beanClass = TUIChatService.getMessageBeanClass(businessID);
                if (beanClass != null) bean = (TUIMessageBean) beanClass.newInstance();
            } catch (Exception e) {
                TUIChatLog.e("ChatMessageParser", "custom message: " + e);
            }
            if (bean == null) {
                bean = new TextMessageBean();
                bean.setCommonAttribute(V2TIMManager.getMessageManager().createTextMessage(
                        TUIChatService.getAppContext().getString(com.tencent.qcloud.tuikit.tuichat.R.string.no_support_msg)));
                return bean;
            }
        } else {
            bean = new TextMessageBean();
        }
        bean.setCommonAttribute(message);
        return bean;
    }
}
