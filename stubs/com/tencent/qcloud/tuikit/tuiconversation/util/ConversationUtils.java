// Stand-in for the chat UI kit (TUIConversation): turns the service's conversations into the kit's.
package com.tencent.qcloud.tuikit.tuiconversation.util;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a new list with one ConversationInfo per service conversation, identified by group ID for
 * groups and by user ID otherwise.
 */
public class ConversationUtils {
    public static List<ConversationInfo> convertV2TIMConversationList(List<V2TIMConversation> list) {
        List<ConversationInfo> infos = new ArrayList<>();
        for (V2TIMConversation c : list) {
            ConversationInfo info = new ConversationInfo();
            boolean group = c.getType() == V2TIMConversation.V2TIM_GROUP;
            info.setGroup(group);
            info.setId(group ? c.getGroupID() : c.getUserID());
            info.setConversationId(c.getConversationID());
            info.setTop(c.isPinned());
            info.setTitle(c.getShowName());
            info.setLastMessage(c.getLastMessage());
            info.setUnRead(c.getUnreadCount());
            infos.add(info);
        }
        // pinned ones first, then the latest message first
        infos.sort((a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1) : Long.compare(b.getLastMessageTime(), a.getLastMessageTime()));
        return infos;
    }
}
