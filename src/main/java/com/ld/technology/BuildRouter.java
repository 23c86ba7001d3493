/*
 * Keeps a two-way lookup between short string paths and page classes, so a name can be turned into
 * a class to open and a class can be turned back into its name. Both tables are public static
 * maps. A static initializer fills them once, when the JVM first initializes the class, and
 * nothing here changes them afterwards. Each registration writes the same pair into both maps, so
 * each map is the inverse of the other as long as no path or class is registered twice. Callers
 * read the maps directly, since no method wraps the lookups.
 */
package com.ld.technology;

import com.ld.technology.station.ui.MainActivity;
import com.ld.technology.station.ui.demo.DemoListActivity;
import com.ld.technology.station.ui.demo.DemoListFragment;
import com.ld.technology.station.ui.demo.SearchDemoActivity;
import com.ld.technology.station.ui.demo.SelectUiDemoActivity;
import com.ld.technology.station.ui.item1_goods.GoodsFragment;
import com.ld.technology.station.ui.item1_goods.GoodsFragment0;
import com.ld.technology.station.ui.item1_goods.GoodsFragment1;
import com.ld.technology.station.ui.item1_goods.OrderInfoActivity;
import com.ld.technology.station.ui.item1_goods.driver.LinkTransOrderActivity;
import com.ld.technology.station.ui.item1_goods.driver.SignActivity;
import com.ld.technology.station.ui.item1_goods.driver.trans.BuyInsureActivity;
import com.ld.technology.station.ui.item1_goods.driver.trans.GoodsTransActivity;
import com.ld.technology.station.ui.item1_goods.driver.trans.GoodsTransErrorActivity;
import com.ld.technology.station.ui.item1_goods.driver.trans.GoodsTransFragment0;
import com.ld.technology.station.ui.item1_goods.driver.trans.GoodsTransFragment1;
import com.ld.technology.station.ui.item1_goods.driver.trans.GoodsTransFragment2;
import com.ld.technology.station.ui.item1_goods.other.lines.AddLinesActivity;
import com.ld.technology.station.ui.item1_goods.other.lines.LineGoodsActivity;
import com.ld.technology.station.ui.item1_goods.publisher.OrderPubActivity;
import com.ld.technology.station.ui.item1_goods.publisher.SelectLineActivity;
import com.ld.technology.station.ui.item1_goods.publisher.SiteAddActivity;
import com.ld.technology.station.ui.item1_goods.publisher.SiteLibActivity;
import com.ld.technology.station.ui.item1_goods.publisher.customer.CustomerAdd1Activity;
import com.ld.technology.station.ui.item1_goods.publisher.customer.CustomerAdd2Activity;
import com.ld.technology.station.ui.item1_goods.publisher.customer.SelectCustomerActivity;
import com.ld.technology.station.ui.item1_goods.quoter.QuoteActivity;
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.TransCarActivity;
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.TransCarDetailActivity;
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.SelectTransBankcardActivity;
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.SelectTransCarActivity;
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.SelectTransDriverActivity;
import com.ld.technology.station.ui.item1_goods3.Goods3Fragment;
import com.ld.technology.station.ui.item1_goods3.Goods3Fragment0;
import com.ld.technology.station.ui.item1_goods3.Goods3Fragment1;
import com.ld.technology.station.ui.item1_goods3.driver.LinkTransOrder3Activity;
import com.ld.technology.station.ui.item1_goods3.quoter.Quote3Activity;
import com.ld.technology.station.ui.item1_goods3.quoter.trans_car.TransCar3Activity;
import com.ld.technology.station.ui.item1_goods3.quoter.trans_car.TransCar3DetailActivity;
import com.ld.technology.station.ui.item1_goods3.quoter.trans_car.select.SelectTransCar3Activity;
import com.ld.technology.station.ui.item20_stage.StageFragment;
import com.ld.technology.station.ui.item21_serve.ServeFragment;
import com.ld.technology.station.ui.item4_trans_order.TransOrderFragment;
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity;
import com.ld.technology.station.ui.item4_trans_order.menu.OtherFeeEnterActivity;
import com.ld.technology.station.ui.item4_trans_order3.TransOrder3Fragment;
import com.ld.technology.station.ui.item6_mine.MineFragment;
import com.ld.technology.station.ui.item6_mine.driver.BindCompanyActivity;
import com.ld.technology.station.ui.item6_mine.driver.CarDriverApplyActivity;
import com.ld.technology.station.ui.item6_mine.driver.CarDriverBindActivity;
import com.ld.technology.station.ui.item6_mine.info.QrInfoActivity;
import com.ld.technology.station.ui.item6_mine.info.UserInfoActivity;
import com.ld.technology.station.ui.item6_mine.setting.FeedbackActivity;
import com.ld.technology.station.ui.item6_mine.setting.SettingActivity;
import com.ld.technology.station.ui.item6_mine.total.TotalOrderActivity;
import com.ld.technology.station.ui.item6_mine.total.TotalTransOrderActivity;
import com.ld.technology.station.ui.item6_mine.trans_type.SelectTransTypeActivity;
import com.ld.technology.station.ui.item6_mine.verify.FaceVerifyActivity;
import com.ld.technology.station.ui.item6_mine.verify.IdCardUploadActivity;
import com.ld.technology.station.ui.item6_mine.verify.IdentityVerifyActivity;
import com.ld.technology.station.ui.item6_mine.verify3.Identity3VerifyActivity;
import com.ld.technology.station.ui.pub.CommonProtocolActivity;
import com.ld.technology.station.ui.pub.SelectAreasActivity;
import com.ld.technology.station.wxapi.PayActivity;
import com.ld.technology.station.wxapi.PayResultActivity;

import java.util.HashMap;

/**
 * Route table: path name to page class and page class to path name.
 */
public class BuildRouter {
    /**
     * Maps each path to its class. A get with a name that was never registered returns null from
     * HashMap, so callers must handle a missing route: classMap.get("goods") yields
     * GoodsFragment.class, while a misspelt "good" yields null. The value type is the raw Class,
     * so nothing here limits which kinds of class can be stored, and callers must cast or check
     * the class themselves.
     */
    public static HashMap<String, Class> classMap = new HashMap<>();
    /**
     * Maps each class back to its path, the reverse of classMap; pathMap.get(GoodsFragment.class)
     * yields "goods". Keys compare Class objects, so a subclass of a registered page is not found
     * under its parent's entry and gets null.
     */
    public static HashMap<Class, String> pathMap = new HashMap<>();

    static {
        // Runs once, after both fields above are created, because static initializers run in
        // textual order. Every pair is put into classMap and then into pathMap with the same two
        // values, so a new page needs both lines or one direction will return null for it. Putting
        // an existing path or class again would silently replace the earlier value in one map
        // while the other map keeps the old reverse entry.
        classMap.put("demoActList", DemoListActivity.class);
        pathMap.put(DemoListActivity.class, "demoActList");
        // Paths are literal strings, not derived from class names, so renaming a class leaves its
        // path unchanged and only editing these lines changes how it is reached.
        classMap.put("demoFragList", DemoListFragment.class);
        pathMap.put(DemoListFragment.class, "demoFragList");
        classMap.put("searchDemo", SearchDemoActivity.class);
        pathMap.put(SearchDemoActivity.class, "searchDemo");
        classMap.put("selectDemo", SelectUiDemoActivity.class);
        pathMap.put(SelectUiDemoActivity.class, "selectDemo");
        classMap.put("linkTransOrder", LinkTransOrderActivity.class);
        pathMap.put(LinkTransOrderActivity.class, "linkTransOrder");
        classMap.put("sign", SignActivity.class);
        pathMap.put(SignActivity.class, "sign");
        classMap.put("buyInsure", BuyInsureActivity.class);
        pathMap.put(BuyInsureActivity.class, "buyInsure");
        classMap.put("goodsTrans", GoodsTransActivity.class);
        pathMap.put(GoodsTransActivity.class, "goodsTrans");
        classMap.put("goodsTransError", GoodsTransErrorActivity.class);
        pathMap.put(GoodsTransErrorActivity.class, "goodsTransError");
        // Numbered paths take the index from the class name: GoodsTransFragment0 becomes
        // "goodsTrans0", and the same suffix rule gives "goods0" and "goods1" below.
        classMap.put("goodsTrans0", GoodsTransFragment0.class);
        pathMap.put(GoodsTransFragment0.class, "goodsTrans0");
        classMap.put("goodsTrans1", GoodsTransFragment1.class);
        pathMap.put(GoodsTransFragment1.class, "goodsTrans1");
        classMap.put("goodsTrans2", GoodsTransFragment2.class);
        pathMap.put(GoodsTransFragment2.class, "goodsTrans2");
        // "goods" is a prefix of "goods0", "goods3" and "goods30", but HashMap matches whole keys
        // only, so these entries never collide.
        classMap.put("goods", GoodsFragment.class);
        pathMap.put(GoodsFragment.class, "goods");
        classMap.put("goods0", GoodsFragment0.class);
        pathMap.put(GoodsFragment0.class, "goods0");
        classMap.put("goods1", GoodsFragment1.class);
        pathMap.put(GoodsFragment1.class, "goods1");
        classMap.put("orderInfo", OrderInfoActivity.class);
        pathMap.put(OrderInfoActivity.class, "orderInfo");
        classMap.put("addLines", AddLinesActivity.class);
        pathMap.put(AddLinesActivity.class, "addLines");
        classMap.put("lineGoods", LineGoodsActivity.class);
        pathMap.put(LineGoodsActivity.class, "lineGoods");
        classMap.put("customerAdd1", CustomerAdd1Activity.class);
        pathMap.put(CustomerAdd1Activity.class, "customerAdd1");
        classMap.put("customerAdd2", CustomerAdd2Activity.class);
        pathMap.put(CustomerAdd2Activity.class, "customerAdd2");
        classMap.put("selectCustomer", SelectCustomerActivity.class);
        pathMap.put(SelectCustomerActivity.class, "selectCustomer");
        classMap.put("orderPub", OrderPubActivity.class);
        pathMap.put(OrderPubActivity.class, "orderPub");
        classMap.put("selectLine", SelectLineActivity.class);
        pathMap.put(SelectLineActivity.class, "selectLine");
        classMap.put("siteAdd", SiteAddActivity.class);
        pathMap.put(SiteAddActivity.class, "siteAdd");
        classMap.put("siteLib", SiteLibActivity.class);
        pathMap.put(SiteLibActivity.class, "siteLib");
        classMap.put("quote", QuoteActivity.class);
        pathMap.put(QuoteActivity.class, "quote");
        // The three selection pages under quoter.trans_car.select share the selectTrans prefix;
        // only selectTransCar has a 3 variant, and it is registered further down.
        classMap.put("selectTransBankcard", SelectTransBankcardActivity.class);
        pathMap.put(SelectTransBankcardActivity.class, "selectTransBankcard");
        classMap.put("selectTransCar", SelectTransCarActivity.class);
        pathMap.put(SelectTransCarActivity.class, "selectTransCar");
        classMap.put("selectTransDriver", SelectTransDriverActivity.class);
        pathMap.put(SelectTransDriverActivity.class, "selectTransDriver");
        classMap.put("transCar", TransCarActivity.class);
        pathMap.put(TransCarActivity.class, "transCar");
        classMap.put("transCarDetail", TransCarDetailActivity.class);
        pathMap.put(TransCarDetailActivity.class, "transCarDetail");
        // Each variant with a 3 in its name gets its own path ending in 3, next to the path
        // without it, so LinkTransOrder3Activity at "linkTransOrder3" and LinkTransOrderActivity
        // at "linkTransOrder" both stay reachable.
        classMap.put("linkTransOrder3", LinkTransOrder3Activity.class);
        pathMap.put(LinkTransOrder3Activity.class, "linkTransOrder3");
        classMap.put("goods3", Goods3Fragment.class);
        pathMap.put(Goods3Fragment.class, "goods3");
        // "goods30" is "goods3" plus the index 0 from Goods3Fragment0, not the number thirty;
        // "goods31" is formed the same way for index 1.
        classMap.put("goods30", Goods3Fragment0.class);
        pathMap.put(Goods3Fragment0.class, "goods30");
        classMap.put("goods31", Goods3Fragment1.class);
        pathMap.put(Goods3Fragment1.class, "goods31");
        classMap.put("quote3", Quote3Activity.class);
        pathMap.put(Quote3Activity.class, "quote3");
        classMap.put("selectTransCar3", SelectTransCar3Activity.class);
        pathMap.put(SelectTransCar3Activity.class, "selectTransCar3");
        classMap.put("transCar3", TransCar3Activity.class);
        pathMap.put(TransCar3Activity.class, "transCar3");
        // The 3 does not always sit at the end: TransCar3DetailActivity is "transCar3Detail" while
        // the other detail page is "transCarDetail", so paths must be copied exactly rather than
        // built by appending a suffix.
        classMap.put("transCar3Detail", TransCar3DetailActivity.class);
        pathMap.put(TransCar3DetailActivity.class, "transCar3Detail");
        classMap.put("stage", StageFragment.class);
        pathMap.put(StageFragment.class, "stage");
        classMap.put("serve", ServeFragment.class);
        pathMap.put(ServeFragment.class, "serve");
        classMap.put("otherFeeEnter", OtherFeeEnterActivity.class);
        pathMap.put(OtherFeeEnterActivity.class, "otherFeeEnter");
        // The path "order" names TransOrderFragment, not OrderInfoActivity, which is registered as
        // "orderInfo"; a path need not match its class name, so look the name up in this table
        // instead of guessing it.
        classMap.put("order", TransOrderFragment.class);
        pathMap.put(TransOrderFragment.class, "order");
        classMap.put("transOrderInfo", TransOrderInfoActivity.class);
        pathMap.put(TransOrderInfoActivity.class, "transOrderInfo");
        classMap.put("order3", TransOrder3Fragment.class);
        pathMap.put(TransOrder3Fragment.class, "order3");
        classMap.put("bindCompany", BindCompanyActivity.class);
        pathMap.put(BindCompanyActivity.class, "bindCompany");
        classMap.put("carDriverApply", CarDriverApplyActivity.class);
        pathMap.put(CarDriverApplyActivity.class, "carDriverApply");
        classMap.put("carDriverBind", CarDriverBindActivity.class);
        pathMap.put(CarDriverBindActivity.class, "carDriverBind");
        classMap.put("qrInfo", QrInfoActivity.class);
        pathMap.put(QrInfoActivity.class, "qrInfo");
        classMap.put("userInfo", UserInfoActivity.class);
        pathMap.put(UserInfoActivity.class, "userInfo");
        classMap.put("mine", MineFragment.class);
        pathMap.put(MineFragment.class, "mine");
        classMap.put("feedback", FeedbackActivity.class);
        pathMap.put(FeedbackActivity.class, "feedback");
        classMap.put("setting", SettingActivity.class);
        pathMap.put(SettingActivity.class, "setting");
        classMap.put("totalOrder", TotalOrderActivity.class);
        pathMap.put(TotalOrderActivity.class, "totalOrder");
        classMap.put("totalTransOrder", TotalTransOrderActivity.class);
        pathMap.put(TotalTransOrderActivity.class, "totalTransOrder");
        // "selectTransType" is a separate page from the item6_mine package, even though it shares
        // the selectTrans prefix with the quoter pages above.
        classMap.put("selectTransType", SelectTransTypeActivity.class);
        pathMap.put(SelectTransTypeActivity.class, "selectTransType");
        classMap.put("faceVerify", FaceVerifyActivity.class);
        pathMap.put(FaceVerifyActivity.class, "faceVerify");
        classMap.put("idCardUpload", IdCardUploadActivity.class);
        pathMap.put(IdCardUploadActivity.class, "idCardUpload");
        classMap.put("identityVerify", IdentityVerifyActivity.class);
        pathMap.put(IdentityVerifyActivity.class, "identityVerify");
        classMap.put("identity3Verify", Identity3VerifyActivity.class);
        pathMap.put(Identity3VerifyActivity.class, "identity3Verify");
        // MainActivity is registered like any other page, so it too can be reached by name and
        // resolves back to "main".
        classMap.put("main", MainActivity.class);
        pathMap.put(MainActivity.class, "main");
        classMap.put("commonProtocol", CommonProtocolActivity.class);
        pathMap.put(CommonProtocolActivity.class, "commonProtocol");
        classMap.put("selectAreas", SelectAreasActivity.class);
        pathMap.put(SelectAreasActivity.class, "selectAreas");
        // The last two classes come from the wxapi package rather than ui, so the table is not
        // limited to one package. The order of these puts has no effect on lookups, because
        // HashMap keys are unordered.
        classMap.put("pay", PayActivity.class);
        pathMap.put(PayActivity.class, "pay");
        classMap.put("payResult", PayResultActivity.class);
        pathMap.put(PayResultActivity.class, "payResult");

    }
}
