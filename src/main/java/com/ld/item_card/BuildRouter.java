/*
 * Builds the same kind of two-way key-and-class lookup for the card screens: classMap finds a
 * class from a short string, and pathMap finds the string from a class. The static initializer
 * fills both public HashMaps once when the class loads and writes each pair to both, so they stay
 * inverses with 16 entries each. A missing key or class returns null.
 */
package com.ld.item_card;

import com.ld.item_card.ui.card.CardActivity;
import com.ld.item_card.ui.card.CardAddActivity;
import com.ld.item_card.ui.card.CardMineFragment;
import com.ld.item_card.ui.card.CardOtherFragment;
import com.ld.item_card.ui.card.CardOtherHistoryActivity;
import com.ld.item_card.ui.card.info.DrivingCardInfoActivity;
import com.ld.item_card.ui.card.info.IdCardInfoActivity;
import com.ld.item_card.ui.card.info.ProfessionalCardInfoActivity;
import com.ld.item_card.ui.card.upload.DrivingCardUploadActivity;
import com.ld.item_card.ui.card.upload.ProfessionalCardUploadActivity;
import com.ld.item_card.ui.card3.Card3Activity;
import com.ld.item_card.ui.card3.Card3AddActivity;
import com.ld.item_card.ui.card3.Card3MineFragment;
import com.ld.item_card.ui.card3.Card3OtherFragment;
import com.ld.item_card.ui.card3.ShipCertifyInfoActivity;
import com.ld.item_card.ui.card3.ShipCertifyUploadActivity;

import java.util.HashMap;

/**
 * This class shares its simple name with the router in com.ld.item_car, so code that uses both
 * must refer to one of them by its full package name.
 */
public class BuildRouter {
    /**
     * The values include classes named with Fragment as well as Activity, so a caller should check
     * the type of the returned Class before starting or creating it.
     */
    public static HashMap<String, Class> classMap = new HashMap();
    public static HashMap<Class, String> pathMap = new HashMap();

    static {
        // The key "license" is not derived from the class name CardActivity; the string itself is
        // what lookups must use.
        BuildRouter.classMap.put("license", CardActivity.class);
        BuildRouter.pathMap.put(CardActivity.class, "license");
        BuildRouter.classMap.put("cardAdd", CardAddActivity.class);
        BuildRouter.pathMap.put(CardAddActivity.class, "cardAdd");
        // Mine and Other entries come in pairs, in both the plain group and the 3 group.
        BuildRouter.classMap.put("cardMine", CardMineFragment.class);
        BuildRouter.pathMap.put(CardMineFragment.class, "cardMine");
        BuildRouter.classMap.put("cardOther", CardOtherFragment.class);
        BuildRouter.pathMap.put(CardOtherFragment.class, "cardOther");
        BuildRouter.classMap.put("cardOtherHistory", CardOtherHistoryActivity.class);
        BuildRouter.pathMap.put(CardOtherHistoryActivity.class, "cardOtherHistory");
        BuildRouter.classMap.put("drivingCardInfo", DrivingCardInfoActivity.class);
        BuildRouter.pathMap.put(DrivingCardInfoActivity.class, "drivingCardInfo");
        BuildRouter.classMap.put("idCardInfo", IdCardInfoActivity.class);
        BuildRouter.pathMap.put(IdCardInfoActivity.class, "idCardInfo");
        BuildRouter.classMap.put("professionalCardInfo", ProfessionalCardInfoActivity.class);
        BuildRouter.pathMap.put(ProfessionalCardInfoActivity.class, "professionalCardInfo");
        BuildRouter.classMap.put("drivingCardUpload", DrivingCardUploadActivity.class);
        BuildRouter.pathMap.put(DrivingCardUploadActivity.class, "drivingCardUpload");
        // This key also differs from its class: ProfessionalCardUploadActivity is stored as
        // "licenseProfessionalUpload", while its Info screen uses "professionalCardInfo" with no
        // license prefix.
        BuildRouter.classMap.put("licenseProfessionalUpload", ProfessionalCardUploadActivity.class);
        BuildRouter.pathMap.put(ProfessionalCardUploadActivity.class, "licenseProfessionalUpload");
        // The 3 group starts here with "license3". Keys stay unique across both groups, which
        // keeps pathMap an exact inverse.
        BuildRouter.classMap.put("license3", Card3Activity.class);
        BuildRouter.pathMap.put(Card3Activity.class, "license3");
        BuildRouter.classMap.put("card3Add", Card3AddActivity.class);
        BuildRouter.pathMap.put(Card3AddActivity.class, "card3Add");
        BuildRouter.classMap.put("card3Mine", Card3MineFragment.class);
        BuildRouter.pathMap.put(Card3MineFragment.class, "card3Mine");
        BuildRouter.classMap.put("card3Other", Card3OtherFragment.class);
        BuildRouter.pathMap.put(Card3OtherFragment.class, "card3Other");
        BuildRouter.classMap.put("shipCertifyInfo", ShipCertifyInfoActivity.class);
        BuildRouter.pathMap.put(ShipCertifyInfoActivity.class, "shipCertifyInfo");
        // This is the last pair; 10 plain entries and 6 from the 3 group make 16 in each map.
        BuildRouter.classMap.put("shipCertifyUpload", ShipCertifyUploadActivity.class);
        BuildRouter.pathMap.put(ShipCertifyUploadActivity.class, "shipCertifyUpload");
    }
}
