// Stand-in for the chat UI kit (TUIChat): the kit's context and its table of custom message types (businessID -> bean -> holder).
package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;

import com.tencent.qcloud.tuicore.ServiceInitializer;

import java.util.LinkedHashMap;
import java.util.Map;

public class TUIChatService {
    private static final String BEAN = "com.tencent.qcloud.tuikit.tuichat.bean.message.";
    private static final String HOLDER = "com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.";
    /** businessID of a custom message's JSON payload -> {bean class, holder class} (the app's custom messages). */
    private static final Map<String, String[]> customMessageTypes = new LinkedHashMap<>();

    static {
        addCustomMessageType("ld_car", "CustomCarMessageBean", "CustomCarMessageHolder");
        addCustomMessageType("ld_huoyuan", "CustomGoodsMessageBean", "CustomGoodsMessageHolder");
        addCustomMessageType("ld_location", "CustomLocationMessageBean", "CustomLocationMessageHolder");
        addCustomMessageType("ld_matter", "CustomMatterMessageBean", "CustomMatterMessageHolder");
        addCustomMessageType("ld_motorcade", "CustomMotorcadeMessageBean", "CustomMotorcadeMessageHolder");
        addCustomMessageType("ld_person_card", "CustomPersonCardMessageBean", "CustomPersonCardMessageHolder");
        addCustomMessageType("ld_remind", "CustomPickMessageBean", "CustomPickMessageHolder");
        addCustomMessageType("ld_system", "CustomSystemMessageBean", "CustomSystemMessageHolder");
    }

    private static void addCustomMessageType(String businessID, String bean, String holder) {
        customMessageTypes.put(businessID, new String[]{BEAN + bean, HOLDER + holder});
    }

    public static Context getAppContext() {
        return ServiceInitializer.getAppContext();
    }

    /** The bean class of a businessID, or null when the type is unknown (or its class is not in the app). */
    public static Class<?> getMessageBeanClass(String businessID) {
        return load(businessID, 0);
    }

    /** The holder class that draws a bean class, or null. */
    public static Class<?> getMessageHolderClass(Class<?> beanClass) {
        for (String[] names : customMessageTypes.values()) {
            if (names[0].equals(beanClass.getName())) return load(names[1]);
        }
        return null;
    }

    private static Class<?> load(String businessID, int index) {
        String[] names = customMessageTypes.get(businessID);
        return names == null ? null : load(names[index]);
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
