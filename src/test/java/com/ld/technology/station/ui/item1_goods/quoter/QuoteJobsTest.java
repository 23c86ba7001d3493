/*
 * Tests quoting a road bidding order, paying its bond through WeChat, and the pay result page.
 * order seeds one order with two vehicle types, quotePage opens it from the order detail, and row
 * and pick work the quote rows and their length picker. payPage goes on to the pay page and keeps
 * the quote page in quote, so the last test can see it close. The WeChat factory is shadowed so
 * each request the app sends is kept in ShadowWXAPIFactory.sent, while every call still reaches
 * the real API object. Payments and the order are read and seeded again through StandInServer.
 */
package com.ld.technology.station.ui.item1_goods.quoter;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ld.technology.station.R;
import com.ld.technology.station.ui.item1_goods.OrderInfoActivity;
import com.ld.technology.station.view.SubAddView;
import com.ld.technology.station.wxapi.PayActivity;
import com.ld.technology.station.wxapi.WXPayEntryActivity;
import com.lorsator.ktui.custom.KtFormEditView;
import com.lorsator.ktui.custom.KtFormSelectView;
import com.lorsator.ktui.custom.KtTitleView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** Quote a road order, pay its bond by WeChat, the pay result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuoteJobsTest.ShadowWXAPIFactory.class)
public class QuoteJobsTest {

    /** The WeChat API the app creates, as made, noting the requests the app hands to WeChat. */
    @Implements(WXAPIFactory.class)
    public static class ShadowWXAPIFactory {
        /**
         * Static, so it is shared by every test of the class and never cleared; tests read its
         * last entry.
         */
        static final List<BaseReq> sent = new ArrayList<>();

        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId, boolean check) {
            // Shadow.directlyOn runs the real createWXAPI with the same three arguments, past this
            // shadow.
            IWXAPI api = Shadow.directlyOn(WXAPIFactory.class, "createWXAPI", ClassParameter.from(Context.class, context),
                    ClassParameter.from(String.class, appId), ClassParameter.from(boolean.class, check));
            // A dynamic proxy over IWXAPI: a sendReq call adds its request to sent first, and
            // every call, sendReq included, goes on to the real API and returns its result.
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
                if (m.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
                return m.invoke(api, args);
            });
        }
    }

    /** A road carrier logged in, and a bidding order the platform published with two vehicle types. */
    private String order(String phone, double bond, int open13) throws Exception {
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        // Type t96 has num 2 and t13 has num open13; the tests pass 1, and 0 leaves the 13 m type
        // fully quoted.
        JSONArray types = new JSONArray()
                .put(new JSONObject().put("vehicleTypeID", "t96").put("length", "9.6").put("num", 2).put("money", 0))
                .put(new JSONObject().put("vehicleTypeID", "t13").put("length", "13").put("num", open13).put("money", 0));
        // quotationMethod 2 with earnestMoney bond; quotationStatus 0 is shown on the detail as
        // 未报价, and a submitted quote stores 1.
        JSONObject road = new JSONObject().put("orderNum", "GD0001").put("quotationMethod", 2).put("earnestMoney", bond)
                .put("goodsName", "钢材").put("lOrderHighroadVeh", types)
                .put("mMyOrderHighroadQuotation", new JSONObject().put("quotationStatus", 0));
        // The order sits under mOrderBasic.mOrderHighroad; seed returns the id the orderInfo route
        // takes.
        return StandInServer.seed("goods", phone, new JSONObject().put("mOrderBasic",
                new JSONObject().put("orderID", "GD0001").put("title", "华东物流").put("mOrderHighroad", road)));
    }

    /** From the order detail, 我要报价 opens the quote page once it shows the order's types. */
    private QuoteActivity quotePage(String phone, String id) throws Exception {
        OrderInfoActivity info = open(loginByCode(phone), "orderInfo?id=" + id);
        // 我要报价 is tapped only once the detail shows the unquoted status; contentEquals compares
        // the TextView's CharSequence.
        waitFor(() -> "未报价".contentEquals(text(info, R.id.textOrderStatus)));
        tap(info, "我要报价");
        QuoteActivity page = follow(QuoteActivity.class);
        // follow gives the quote page the tap started; it is returned once getOriginalList holds
        // the order's types.
        waitFor(() -> !page.getOriginalList().isEmpty());
        return page;
    }

    private static CharSequence text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText();
    }

    private static View row(QuoteActivity page, int i) {
        // Idles so the list lays out its rows, then returns the i-th attached child.
        RecyclerView list = page.findViewById(R.id.recyclerView);
        idle(100);
        return list.getChildAt(i);
    }

    /** Picks the car length at this place of the row's picker. */
    private static void pick(View row, int at) {
        // The latest dialog is taken as this row's length picker; at is the wheel index, and place
        // 0 on the first row gives 9.6.
        row.findViewById(R.id.formCarLen).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(com.lorsator.picker.R.id.pickerWheel)).setValue(at);
        picker.findViewById(com.lorsator.picker.R.id.pickerOk).performClick();
        idle(100);
    }

    @Test
    public void aQuoteOfTheOrdersTypesIsKeptAndTheDetailShowsItQuoted() throws Exception {
        String phone = "13902020001";
        String id = order(phone, 0, 1);
        QuoteActivity page = quotePage(phone, id);
        assertEquals("竞价报价", ((KtTitleView) page.findViewById(R.id.titleView)).textTitleView.getText().toString());

        View row = row(page, 0);
        pick(row, 0);
        // Row 0 is fetched again after the picker closed, so the check reads the row as now laid
        // out.
        row = row(page, 0);
        assertEquals("9.6", ((KtFormSelectView) row.findViewById(R.id.formCarLen)).getText().toString());
        ((SubAddView) row.findViewById(R.id.subAddAccount)).setValue(2);
        ((KtFormEditView) row.findViewById(R.id.formPrice)).getEditTextView().setText("1200");
        // Row 0 is 9.6 m, 2 vehicles, price 1200; with a zero bond OK submits the quote and no pay
        // page is checked.
        page.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> "报价成功".equals(lastToast()));
        // The page finishes after a delay, so the test idles past it.
        idle(1100);
        assertTrue(page.isFinishing());

        // The stored quotation: status 1, earnestMoney 0 and one vehicle entry, t96 with 2
        // vehicles at 1200.
        JSONObject mine = StandInServer.records("goods", phone).get(0).getJSONObject("mOrderBasic")
                .getJSONObject("mOrderHighroad").getJSONObject("mMyOrderHighroadQuotation");
        assertEquals(1, mine.getInt("quotationStatus"));
        // the bond field left empty sends its hint
        assertEquals("0", mine.getString("earnestMoney"));
        JSONObject quoted = mine.getJSONArray("lMyProlMyOrderHighroadQuotationVehNum").getJSONObject(0);
        assertEquals("t96", quoted.getString("vehicleTypeID"));
        assertEquals(2, quoted.getInt("num"));
        assertEquals(1200.0, quoted.getDouble("money"), 0);

        // Reopened, the detail shows the quoted status and offers 重新报价.
        OrderInfoActivity info = open(page, "orderInfo?id=" + id);
        waitFor(() -> "已报价".contentEquals(text(info, R.id.textOrderStatus)));
        withText(info, "重新报价");
    }

    /** Taps the view; its delayed listener runs on the main looper. */
    private static void click(View view) {
        view.performClick();
        idle(100);
    }

    @Test
    public void rowsStayWithinTheOrdersTypesAndEachNeedsALength() throws Exception {
        String phone = "13902020002";
        QuoteActivity page = quotePage(phone, order(phone, 0, 0));

        // With no length picked, OK stops at the length toast.
        click(page.findViewById(R.id.buttonOk));
        assertEquals("请选择车长", lastToast());

        // Deleting the only row is refused.
        row(page, 0).findViewById(R.id.buttonDelete).performClick();
        assertEquals("您至少需要添加一种类型车辆", lastToast());

        // The first tap adds a second row; the second is refused, as the order has two types.
        page.findViewById(R.id.buttonAddQuote).performClick();
        page.findViewById(R.id.buttonAddQuote).performClick();
        assertEquals("您无法添加更多类型车辆了", lastToast());

        // the 13 m type is fully quoted: the second row can't take it
        pick(row(page, 0), 0);
        // Row 0 took place 0; row 1 at place 0 reaches the fully quoted 13 m type, so the pick is
        // refused and its length stays empty.
        pick(row(page, 1), 0);
        assertEquals("该类型车辆已被报完，无法报价", lastToast());
        assertEquals("", ((KtFormSelectView) row(page, 1).findViewById(R.id.formCarLen)).getText().toString());

        // click idles after the tap because this listener runs later on the main looper.
        click(page.findViewById(R.id.buttonProblem));
        assertEquals("履约保证金由订单发布人缴纳，运输完成后自动退还", lastToast());
    }

    /**
     * Set by payPage, so the result test can check that the quote page finished.
     */
    private QuoteActivity quote;

    /** A quote of an order that wants a bond: the pay page it opens, once it lists the pay types. */
    private PayActivity payPage(String phone) throws Exception {
        // Bond 800 with one open 13 m slot; row 0 gets 9.6 m and price 1100, its count left as it
        // is.
        String id = order(phone, 800, 1);
        quote = quotePage(phone, id);
        pick(row(quote, 0), 0);
        ((KtFormEditView) row(quote, 0).findViewById(R.id.formPrice)).getEditTextView().setText("1100");
        quote.findViewById(R.id.buttonOk).performClick();
        // With a bond, OK starts PayActivity with type 1 and data JSON whose id is the order id.
        Intent pay = waitForStarted().get(0);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("type", 0));
        assertEquals(id, new JSONObject(pay.getStringExtra("data")).getString("id"));
        // The pay page is built and set up from the captured intent.
        PayActivity page = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // 确认 before the pay types came
        withText(page, "确认").performClick();
        // 确认 before the pay types load gives 请选择支付方式; the wait then ends once 微信支付 is listed.
        assertEquals("请选择支付方式", lastToast());
        waitFor(() -> withTextOrNull(page, "微信支付"));
        return page;
    }

    private static boolean withTextOrNull(Activity page, String text) {
        // True when a view with that text exists in the page's window.
        return withText(page.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void theBondIsPaidByWeChatWithThePaymentTheStandInMade() throws Exception {
        String phone = "13902020003";
        PayActivity page = payPage(phone);
        withText(page, "履约保证金(元)");
        withText(page, "800.00");

        // The other pay type only gives a toast and pays nothing.
        tap(page, "支付宝支付");
        assertEquals("暂不支付该方式支付", lastToast());
        tap(page, "确认");
        // Confirming stores a payment with money 800.00 and starts WXPayEntryActivity with that
        // payment's id.
        Intent wx = waitForStarted().get(0);
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        JSONObject payment = StandInServer.records("payments", phone).get(0);
        assertEquals("800.00", payment.getString("money"));
        assertEquals(payment.getString("id"), wx.getStringExtra("id"));

        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        // The last request sent is the PayReq the entry page built; its prepayId is wx plus the
        // payment id.
        PayReq req = (PayReq) ShadowWXAPIFactory.sent.get(ShadowWXAPIFactory.sent.size() - 1);
        assertEquals("wx0000000000000001", req.appId);
        assertEquals("1900000001", req.partnerId);
        assertEquals("wx" + payment.getString("id"), req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);

        // WeChat answers the payment: paid
        PayResp resp = new PayResp();
        // errCode 0 is WeChat's success code; the response for the same prepayId goes into a
        // bundle with the token key, and MMessageActV2.send delivers it to WXPayEntryActivity in
        // the app's own package, as WeChat would.
        resp.errCode = 0;
        resp.prepayId = req.prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        Context weChat = RuntimeEnvironment.getApplication();
        args.targetPkgName = weChat.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + req.appId;
        args.bundle = bundle;
        MMessageActV2.send(weChat, args);
        // send only starts an intent; newIntent hands that started intent to the entry activity
        // already set up, which finishes with RESULT_OK and resultStatus 9000.
        entry.newIntent(nextStarted());
        assertTrue(entry.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entry.get()).getResultCode());
        assertEquals("9000", shadowOf(entry.get()).getResultIntent().getStringExtra("resultStatus"));
    }

    @Test
    public void thePayResultShowsThePaidPaymentAndClosesPayAndQuote() throws Exception {
        String phone = "13902020004";
        PayActivity page = payPage(phone);
        tap(page, "确认");
        waitForStarted();
        // the pay service records the payment as paid
        JSONObject payment = StandInServer.records("payments", phone).get(0);
        // Seeds the same payment again with paid set to true before the result page asks for it.
        StandInServer.seed("payments", phone, payment.put("paid", true));

        // The result page takes the payment id in data, URL-encoded into the route.
        String data = new JSONObject().put("id", payment.getString("id")).toString();
        Activity result = open(page, "payResult?type=1&data=" + Uri.encode(data));
        // Opening the result page finishes both the pay page and the quote page.
        assertTrue(page.isFinishing());
        assertTrue(quote.isFinishing());
        // A paid result shows 支付成功 and 确认, with no 返回.
        waitFor(() -> withTextOrNull(result, "支付成功") && withTextOrNull(result, "确认") && !withTextOrNull(result, "返回"));
        tap(result, "确认");
        assertTrue(result.isFinishing());
        // a payment the pay service keeps unpaid fails
        StandInServer.seed("payments", phone, payment.put("paid", false));
        Activity unpaid = open(result, "payResult?type=1&data=" + Uri.encode(data));
        waitFor(() -> withTextOrNull(unpaid, "支付失败") && withTextOrNull(unpaid, "返回"));
    }
}
