/*
 * Registers 21 oil-module screens, all activities, under string route keys in two static maps that
 * mirror each other: classMap from key to class and pathMap from class to key. The static
 * initializer fills both in pairs when the class is first initialized, so a key read from pathMap
 * finds its class again in classMap unless other code changes the maps. This class shares its
 * simple name with the router of the IM module, so code using both has to tell them apart by
 * package.
 */
package com.ld.item_oil;

import com.ld.item_oil.ui.oil1.OilOrderActivity;
import com.ld.item_oil.ui.oil1.OilOrderInfoActivity;
import com.ld.item_oil.ui.oil1.OilPayActivity;
import com.ld.item_oil.ui.oil1.OilPaySuccessActivity;
import com.ld.item_oil.ui.oil1.OilStationActivity;
import com.ld.item_oil.ui.oil1.OilStationInfoActivity;
import com.ld.item_oil.ui.oil2.Oil2OrderActivity;
import com.ld.item_oil.ui.oil2.Oil2OrderInfoActivity;
import com.ld.item_oil.ui.oil2.Oil2TransferApplyInfoActivity;
import com.ld.item_oil.ui.oil2.Oil2TransferInfoActivity;
import com.ld.item_oil.ui.oil2.Oil2TransferListActivity;
import com.ld.item_oil.ui.oil2.OilCard2BaseInfoActivity;
import com.ld.item_oil.ui.oil2.OilCard2InfoActivity;
import com.ld.item_oil.ui.oil2.OilCard2TransferActivity;
import com.ld.item_oil.ui.oil2.SelectOilCustomActivity;
import com.ld.item_oil.ui.oilcard.OilCardActivity;
import com.ld.item_oil.ui.oilcard.OilCardInfoActivity;
import com.ld.item_oil.ui.oilcard.OilCardOrderActivity;
import com.ld.item_oil.ui.oilcard.OilCardOrderInfoActivity;
import com.ld.item_oil.ui.oilcard.OilCardTransferActivity;
import com.ld.item_oil.ui.oilcard.SelectOilCardActivity;

import java.util.HashMap;

public class BuildRouter {
    /**
     * Route key to activity class; a key not listed below gives null from HashMap.get, e.g.
     * "oilCardOrders" misses because only "oilCardOrder" is entered.
     */
    public static HashMap<String, Class> classMap = new HashMap<>();
    /**
     * Inverse of classMap, e.g. pathMap.get(OilPayActivity.class) gives "oilPay". Public and
     * mutable, so an entry added elsewhere must be put into both maps.
     */
    public static HashMap<Class, String> pathMap = new HashMap<>();

    static {
        // Screens from the oil1 package. Each key is followed by its reverse put; a repeated key
        // or class would overwrite one map's entry and break the mirroring.
        classMap.put("oilOrder", OilOrderActivity.class);
        pathMap.put(OilOrderActivity.class, "oilOrder");
        classMap.put("oilOrderInfo", OilOrderInfoActivity.class);
        pathMap.put(OilOrderInfoActivity.class, "oilOrderInfo");
        classMap.put("oilPay", OilPayActivity.class);
        pathMap.put(OilPayActivity.class, "oilPay");
        classMap.put("oilPaySuccess", OilPaySuccessActivity.class);
        pathMap.put(OilPaySuccessActivity.class, "oilPaySuccess");
        classMap.put("oilStation", OilStationActivity.class);
        pathMap.put(OilStationActivity.class, "oilStation");
        classMap.put("oilStationInfo", OilStationInfoActivity.class);
        pathMap.put(OilStationInfoActivity.class, "oilStationInfo");
        // Screens from the oil2 package. Not all of their keys carry the "oil2" prefix: three use
        // "oilCard2" and selectOilCustom has no prefix, so the package can't be inferred from the
        // key.
        classMap.put("oil2Order", Oil2OrderActivity.class);
        pathMap.put(Oil2OrderActivity.class, "oil2Order");
        classMap.put("oil2OrderInfo", Oil2OrderInfoActivity.class);
        pathMap.put(Oil2OrderInfoActivity.class, "oil2OrderInfo");
        classMap.put("oil2TransferApplyInfo", Oil2TransferApplyInfoActivity.class);
        pathMap.put(Oil2TransferApplyInfoActivity.class, "oil2TransferApplyInfo");
        classMap.put("oil2TransferInfo", Oil2TransferInfoActivity.class);
        pathMap.put(Oil2TransferInfoActivity.class, "oil2TransferInfo");
        classMap.put("oil2TransferList", Oil2TransferListActivity.class);
        pathMap.put(Oil2TransferListActivity.class, "oil2TransferList");
        classMap.put("oilCard2BaseInfo", OilCard2BaseInfoActivity.class);
        pathMap.put(OilCard2BaseInfoActivity.class, "oilCard2BaseInfo");
        classMap.put("oilCard2Info", OilCard2InfoActivity.class);
        pathMap.put(OilCard2InfoActivity.class, "oilCard2Info");
        classMap.put("oilCard2Transfer", OilCard2TransferActivity.class);
        pathMap.put(OilCard2TransferActivity.class, "oilCard2Transfer");
        classMap.put("selectOilCustom", SelectOilCustomActivity.class);
        pathMap.put(SelectOilCustomActivity.class, "selectOilCustom");
        // Screens from the oilcard package, keyed without a digit, which keeps them distinct from
        // the "oilCard2" keys above.
        classMap.put("oilCard", OilCardActivity.class);
        pathMap.put(OilCardActivity.class, "oilCard");
        classMap.put("oilCardInfo", OilCardInfoActivity.class);
        pathMap.put(OilCardInfoActivity.class, "oilCardInfo");
        classMap.put("oilCardOrder", OilCardOrderActivity.class);
        pathMap.put(OilCardOrderActivity.class, "oilCardOrder");
        classMap.put("oilCardOrderInfo", OilCardOrderInfoActivity.class);
        pathMap.put(OilCardOrderInfoActivity.class, "oilCardOrderInfo");
        classMap.put("oilCardTransfer", OilCardTransferActivity.class);
        pathMap.put(OilCardTransferActivity.class, "oilCardTransfer");
        classMap.put("selectOilCard", SelectOilCardActivity.class);
        pathMap.put(SelectOilCardActivity.class, "selectOilCard");
    }
}
