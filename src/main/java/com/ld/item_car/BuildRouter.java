/*
 * Builds a two-way lookup between short string keys and the screen classes of this module, so code
 * can find a class from a key and the key from a class. Both tables are public static fields,
 * filled once by the static initializer when the class is first loaded. Each registration writes
 * the same pair into both tables, so they stay exact inverses of each other with 46 entries
 * apiece. Looking up an unknown key or class returns null from the HashMap rather than throwing an
 * error.
 */
package com.ld.item_car;

import com.ld.item_car.ui.car.CarAddActivity;
import com.ld.item_car.ui.car.CarFragment;
import com.ld.item_car.ui.car.CarInfoActivity;
import com.ld.item_car.ui.car.HotCarActivity;
import com.ld.item_car.ui.car.SelfCarActivity;
import com.ld.item_car.ui.car.license.LicenseCarInfoActivity;
import com.ld.item_car.ui.car.license.LicenseCarUploadActivity;
import com.ld.item_car.ui.car.license.LicenseOperationInfoActivity;
import com.ld.item_car.ui.car.license.LicenseOperationUploadActivity;
import com.ld.item_car.ui.car.license.LicenseSpecialInfoActivity;
import com.ld.item_car.ui.car.license.LicenseSpecialUploadActivity;
import com.ld.item_car.ui.car.license.LicenseTransportInfoActivity;
import com.ld.item_car.ui.car.license.LicenseTransportUploadActivity;
import com.ld.item_car.ui.car.motorcade.JoinedMotorcadeActivity;
import com.ld.item_car.ui.car.motorcade.MotorcadeActivity;
import com.ld.item_car.ui.car.motorcade.MotorcadeInfoActivity;
import com.ld.item_car.ui.car.motorcade.MotorcadeMessageActivity;
import com.ld.item_car.ui.car.motorcade.MotorcadeSearchActivity;
import com.ld.item_car.ui.car.owner.CarOwnerInfoActivity;
import com.ld.item_car.ui.car.owner.CarOwnerUploadActivity;
import com.ld.item_car.ui.car.select.CarPickInfoActivity;
import com.ld.item_car.ui.car.select.SelectAllCarActivity;
import com.ld.item_car.ui.car.select.SelectCarActivity;
import com.ld.item_car.ui.car.select.SelectCarTypeActivity;
import com.ld.item_car.ui.car.select.SetCarBankcardActivity;
import com.ld.item_car.ui.car3.Car3AddActivity;
import com.ld.item_car.ui.car3.Car3Fragment;
import com.ld.item_car.ui.car3.Car3InfoActivity;
import com.ld.item_car.ui.car3.HotCar3Activity;
import com.ld.item_car.ui.car3.SelfCar3Activity;
import com.ld.item_car.ui.car3.license.ShipBookInfoActivity;
import com.ld.item_car.ui.car3.license.ShipBookUploadActivity;
import com.ld.item_car.ui.car3.license.ShipNationInfoActivity;
import com.ld.item_car.ui.car3.license.ShipNationUploadActivity;
import com.ld.item_car.ui.car3.license.ShipOperateInfoActivity;
import com.ld.item_car.ui.car3.license.ShipOperateUploadActivity;
import com.ld.item_car.ui.car3.motorcade.JoinedMotorcade3Activity;
import com.ld.item_car.ui.car3.motorcade.Motorcade3Activity;
import com.ld.item_car.ui.car3.motorcade.Motorcade3InfoActivity;
import com.ld.item_car.ui.car3.motorcade.Motorcade3MessageActivity;
import com.ld.item_car.ui.car3.motorcade.Motorcade3SearchActivity;
import com.ld.item_car.ui.car3.owner.Car3OwnerInfoActivity;
import com.ld.item_car.ui.car3.owner.Car3OwnerUploadActivity;
import com.ld.item_car.ui.car3.select.Car3PickInfoActivity;
import com.ld.item_car.ui.car3.select.SelectAllCar3Activity;
import com.ld.item_car.ui.car3.select.SelectCar3Activity;

import java.util.HashMap;

/**
 * Has no methods, only the two maps and their initializer, so every use is direct access to the
 * fields.
 */
public class BuildRouter {
    /**
     * Key-to-class table. Its Class values are raw, so the compiler cannot check what kind of
     * class a caller gets back, and the values mix classes named like CarFragment with Activity
     * classes. The field is public, non-final and a plain HashMap with no locking, so a write from
     * anywhere changes it for every reader.
     */
    public static HashMap<String, Class> classMap = new HashMap();
    /**
     * Reverse table that recovers a key from a class. It is only correct while each class appears
     * under exactly one key, since a second put for the same class would replace the earlier key.
     */
    public static HashMap<Class, String> pathMap = new HashMap();

    static {
        // Each classMap put is followed at once by the matching pathMap put. Adding a screen means
        // adding both lines, or lookups in one direction miss it and return null.
        BuildRouter.classMap.put("addCar", CarAddActivity.class);
        BuildRouter.pathMap.put(CarAddActivity.class, "addCar");
        // The key "car" is a prefix of many other keys, but HashMap matches whole strings only, so
        // "car" and "carInfo" never collide.
        BuildRouter.classMap.put("car", CarFragment.class);
        BuildRouter.pathMap.put(CarFragment.class, "car");
        BuildRouter.classMap.put("carInfo", CarInfoActivity.class);
        BuildRouter.pathMap.put(CarInfoActivity.class, "carInfo");
        BuildRouter.classMap.put("hotCar", HotCarActivity.class);
        BuildRouter.pathMap.put(HotCarActivity.class, "hotCar");
        // The license group pairs each Info screen with an Upload screen. Keys follow the class
        // name without the Activity suffix, with a lowercase first letter; for example,
        // LicenseCarInfoActivity becomes "licenseCarInfo".
        BuildRouter.classMap.put("licenseCarInfo", LicenseCarInfoActivity.class);
        BuildRouter.pathMap.put(LicenseCarInfoActivity.class, "licenseCarInfo");
        BuildRouter.classMap.put("licenseCarUpload", LicenseCarUploadActivity.class);
        BuildRouter.pathMap.put(LicenseCarUploadActivity.class, "licenseCarUpload");
        BuildRouter.classMap.put("licenseOperationInfo", LicenseOperationInfoActivity.class);
        BuildRouter.pathMap.put(LicenseOperationInfoActivity.class, "licenseOperationInfo");
        BuildRouter.classMap.put("licenseOperationUpload", LicenseOperationUploadActivity.class);
        BuildRouter.pathMap.put(LicenseOperationUploadActivity.class, "licenseOperationUpload");
        BuildRouter.classMap.put("licenseSpecialInfo", LicenseSpecialInfoActivity.class);
        BuildRouter.pathMap.put(LicenseSpecialInfoActivity.class, "licenseSpecialInfo");
        BuildRouter.classMap.put("licenseSpecialUpload", LicenseSpecialUploadActivity.class);
        BuildRouter.pathMap.put(LicenseSpecialUploadActivity.class, "licenseSpecialUpload");
        BuildRouter.classMap.put("licenseTransportInfo", LicenseTransportInfoActivity.class);
        BuildRouter.pathMap.put(LicenseTransportInfoActivity.class, "licenseTransportInfo");
        BuildRouter.classMap.put("licenseTransportUpload", LicenseTransportUploadActivity.class);
        BuildRouter.pathMap.put(LicenseTransportUploadActivity.class, "licenseTransportUpload");
        // These motorcade keys have no digit, and the matching group further down uses the same
        // names with a 3 added, such as "motorcade" and "motorcade3", so both sets exist as
        // distinct keys.
        BuildRouter.classMap.put("joinedMotorcade", JoinedMotorcadeActivity.class);
        BuildRouter.pathMap.put(JoinedMotorcadeActivity.class, "joinedMotorcade");
        BuildRouter.classMap.put("motorcade", MotorcadeActivity.class);
        BuildRouter.pathMap.put(MotorcadeActivity.class, "motorcade");
        BuildRouter.classMap.put("motorcadeInfo", MotorcadeInfoActivity.class);
        BuildRouter.pathMap.put(MotorcadeInfoActivity.class, "motorcadeInfo");
        BuildRouter.classMap.put("motorcadeMessage", MotorcadeMessageActivity.class);
        BuildRouter.pathMap.put(MotorcadeMessageActivity.class, "motorcadeMessage");
        BuildRouter.classMap.put("motorcadeSearch", MotorcadeSearchActivity.class);
        BuildRouter.pathMap.put(MotorcadeSearchActivity.class, "motorcadeSearch");
        BuildRouter.classMap.put("carOwnerInfo", CarOwnerInfoActivity.class);
        BuildRouter.pathMap.put(CarOwnerInfoActivity.class, "carOwnerInfo");
        BuildRouter.classMap.put("carOwnerUpload", CarOwnerUploadActivity.class);
        BuildRouter.pathMap.put(CarOwnerUploadActivity.class, "carOwnerUpload");
        // The order of the puts does not affect lookups as long as keys stay unique. If two lines
        // used the same key, the later class would win in classMap while pathMap kept both
        // classes, and the tables would no longer be inverses.
        BuildRouter.classMap.put("carPickInfo", CarPickInfoActivity.class);
        BuildRouter.pathMap.put(CarPickInfoActivity.class, "carPickInfo");
        BuildRouter.classMap.put("selectAllCar", SelectAllCarActivity.class);
        BuildRouter.pathMap.put(SelectAllCarActivity.class, "selectAllCar");
        BuildRouter.classMap.put("selectCar", SelectCarActivity.class);
        BuildRouter.pathMap.put(SelectCarActivity.class, "selectCar");
        BuildRouter.classMap.put("selectCarType", SelectCarTypeActivity.class);
        BuildRouter.pathMap.put(SelectCarTypeActivity.class, "selectCarType");
        BuildRouter.classMap.put("setCarBankcard", SetCarBankcardActivity.class);
        BuildRouter.pathMap.put(SetCarBankcardActivity.class, "setCarBankcard");
        // selfCar is registered after the select group rather than beside the other top-level car
        // screens; its position has no effect on lookups.
        BuildRouter.classMap.put("selfCar", SelfCarActivity.class);
        BuildRouter.pathMap.put(SelfCarActivity.class, "selfCar");
        // Here the key does not follow the class name: Car3AddActivity is stored as "addShip".
        // Callers must use that exact string and cannot derive it from the class name.
        BuildRouter.classMap.put("addShip", Car3AddActivity.class);
        BuildRouter.pathMap.put(Car3AddActivity.class, "addShip");
        // From here on, the 3 variants of the same screens are registered, mostly under the
        // earlier key with a 3 added, such as "car3" and "hotCar3".
        BuildRouter.classMap.put("car3", Car3Fragment.class);
        BuildRouter.pathMap.put(Car3Fragment.class, "car3");
        BuildRouter.classMap.put("car3Info", Car3InfoActivity.class);
        BuildRouter.pathMap.put(Car3InfoActivity.class, "car3Info");
        BuildRouter.classMap.put("hotCar3", HotCar3Activity.class);
        BuildRouter.pathMap.put(HotCar3Activity.class, "hotCar3");
        // The license screens of the 3 group use ship-prefixed keys instead of license-prefixed
        // ones, again as Info and Upload pairs.
        BuildRouter.classMap.put("shipBookInfo", ShipBookInfoActivity.class);
        BuildRouter.pathMap.put(ShipBookInfoActivity.class, "shipBookInfo");
        BuildRouter.classMap.put("shipBookUpload", ShipBookUploadActivity.class);
        BuildRouter.pathMap.put(ShipBookUploadActivity.class, "shipBookUpload");
        BuildRouter.classMap.put("shipNationInfo", ShipNationInfoActivity.class);
        BuildRouter.pathMap.put(ShipNationInfoActivity.class, "shipNationInfo");
        BuildRouter.classMap.put("shipNationUpload", ShipNationUploadActivity.class);
        BuildRouter.pathMap.put(ShipNationUploadActivity.class, "shipNationUpload");
        BuildRouter.classMap.put("shipOperateInfo", ShipOperateInfoActivity.class);
        BuildRouter.pathMap.put(ShipOperateInfoActivity.class, "shipOperateInfo");
        BuildRouter.classMap.put("shipOperateUpload", ShipOperateUploadActivity.class);
        BuildRouter.pathMap.put(ShipOperateUploadActivity.class, "shipOperateUpload");
        // The motorcade keys of the 3 group put the digit straight after "motorcade", giving
        // "motorcade3Info" rather than "motorcadeInfo3".
        BuildRouter.classMap.put("joinedMotorcade3", JoinedMotorcade3Activity.class);
        BuildRouter.pathMap.put(JoinedMotorcade3Activity.class, "joinedMotorcade3");
        BuildRouter.classMap.put("motorcade3", Motorcade3Activity.class);
        BuildRouter.pathMap.put(Motorcade3Activity.class, "motorcade3");
        BuildRouter.classMap.put("motorcade3Info", Motorcade3InfoActivity.class);
        BuildRouter.pathMap.put(Motorcade3InfoActivity.class, "motorcade3Info");
        BuildRouter.classMap.put("motorcade3Message", Motorcade3MessageActivity.class);
        BuildRouter.pathMap.put(Motorcade3MessageActivity.class, "motorcade3Message");
        BuildRouter.classMap.put("motorcade3Search", Motorcade3SearchActivity.class);
        BuildRouter.pathMap.put(Motorcade3SearchActivity.class, "motorcade3Search");
        // The owner and pick keys put the 3 after "car", giving "car3OwnerInfo" and "car3PickInfo"
        // rather than "carOwnerInfo3".
        BuildRouter.classMap.put("car3OwnerInfo", Car3OwnerInfoActivity.class);
        BuildRouter.pathMap.put(Car3OwnerInfoActivity.class, "car3OwnerInfo");
        BuildRouter.classMap.put("car3OwnerUpload", Car3OwnerUploadActivity.class);
        BuildRouter.pathMap.put(Car3OwnerUploadActivity.class, "car3OwnerUpload");
        // The 3 group has no counterpart for selectCarType or setCarBankcard, so those keys exist
        // only in their plain form.
        BuildRouter.classMap.put("car3PickInfo", Car3PickInfoActivity.class);
        BuildRouter.pathMap.put(Car3PickInfoActivity.class, "car3PickInfo");
        BuildRouter.classMap.put("selectAllCar3", SelectAllCar3Activity.class);
        BuildRouter.pathMap.put(SelectAllCar3Activity.class, "selectAllCar3");
        BuildRouter.classMap.put("selectCar3", SelectCar3Activity.class);
        BuildRouter.pathMap.put(SelectCar3Activity.class, "selectCar3");
        // This is the last pair; after the block each map holds 46 entries, 25 from the plain
        // group and 21 from the 3 group.
        BuildRouter.classMap.put("selfCar3", SelfCar3Activity.class);
        BuildRouter.pathMap.put(SelfCar3Activity.class, "selfCar3");
    }
}
