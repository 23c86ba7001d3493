package com.ld.item_bankcard;

import com.ld.item_bankcard.ui.BankcardActivity;
import com.ld.item_bankcard.ui.BankcardAddMineActivity;
import com.ld.item_bankcard.ui.BankcardAddOtherActivity;
import com.ld.item_bankcard.ui.BankcardInfoActivity;

import java.util.HashMap;

/**
 * Route table for the bankcard screens, one entry per @Router class of this module. Each route is
 * put into both maps with the same string.
 */
public class BuildRouter {
    public static HashMap<String, Class> classMap = new HashMap();
    public static HashMap<Class, String> pathMap = new HashMap();

    static {
        BuildRouter.classMap.put("bankcard", BankcardActivity.class);
        BuildRouter.pathMap.put(BankcardActivity.class, "bankcard");
        BuildRouter.classMap.put("bankcardAddMine", BankcardAddMineActivity.class);
        BuildRouter.pathMap.put(BankcardAddMineActivity.class, "bankcardAddMine");
        BuildRouter.classMap.put("bankcardAddOther", BankcardAddOtherActivity.class);
        BuildRouter.pathMap.put(BankcardAddOtherActivity.class, "bankcardAddOther");
        BuildRouter.classMap.put("bankcardInfo", BankcardInfoActivity.class);
        BuildRouter.pathMap.put(BankcardInfoActivity.class, "bankcardInfo");
    }
}
