/*
 * Exercises dialogs, popup menus and form widgets inside the pages that show them, plus the
 * agreement reader, the audio playlist and cached video frames. login sets the user's profile on
 * StandInServer before logging in. ownerUpload seeds the user's car and opens
 * CarOwnerUploadActivity for it, and several tests build on that page. Dialogs are reached through
 * ShadowDialog.getLatestDialog and searched with in, which looks in the dialog's decor view. Popup
 * menus are reached through the application's shadow. Each test uses its own phone number, so
 * seeded records do not mix between tests.
 */
package com.ld.library.dialog;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ld.item_car.ui.car.owner.CarOwnerUploadActivity;
import com.ld.item_car.ui.car.owner.ValidateNameDialog;
import com.ld.item_card.ui.card.CardActivity;
import com.ld.technology.station.ui.dialog.PickerCarTypeDialog;
import com.ld.technology.station.ui.item1_goods.other.DepositDialog;
import com.ld.technology.station.ui.item1_goods.OrderInfoActivity;
import com.ld.technology.station.ui.item1_goods.quoter.QuoteActivity;
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity;
import com.ld.technology.station.view.SubAddView;
import com.tencent.qcloud.tuicore.dao.SpCache;
import com.tencent.qcloud.tuicore.ui.enter.ProtocolActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.StandInServer;

/** Dialogs, menus and form widgets inside the pages that host them; the agreement reader, the playlist and video frames, the unused dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    private static Activity login(String phone) throws Exception {
        agreed();
        // The profile is set before loginByCode, so the session starts with a name and isVerify
        // already set.
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("isVerify", true);
        return loginByCode(phone);
    }

    /** The car owner upload of the user's car, opened as the car detail's owner row does. */
    private static CarOwnerUploadActivity ownerUpload(Activity from, String phone) throws Exception {
        // The car id is the phone plus c, so the link below names the seeded car; calling this
        // twice for one phone seeds a second car under the same id.
        StandInServer.seed("transCars", phone, new JSONObject().put("id", phone + "c").put("plateNo", "苏BHF8233")
                .put("plateColor", 1).put("owner", "张三").put("ownerType", 0));
        CarOwnerUploadActivity page = open(from, "carOwnerUpload?id=" + phone + "c");
        // The tests take a visible viewContent1 as the page having loaded the car.
        waitFor(() -> page.findViewById(com.ld.item_car.R.id.viewContent1).getVisibility() == View.VISIBLE);
        return page;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static View in(Dialog dialog, String text) {
        return withText(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void aCertificateUploadedByAnotherShowsOnlyANotice() throws Exception {
        agreed();
        String phone = "13902930001";
        // A person whose driver licence is claimed with status 1, whom the page is expected to
        // treat as uploaded by someone else.
        StandInServer.seed("people", phone, new JSONObject().put("claimIDStr", "p1").put("name", "李四")
                .put("isClaimDriverLicense", true).put("driverLicenseStatus", 1));
        CardActivity page = open(login(phone), "license");
        ((ViewPager) page.findViewById(com.ld.item_card.R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> withText(page.getWindow().getDecorView(), "李四") != null);
        View row = withText(page, "李四");
        while (row.findViewById(com.ld.item_card.R.id.viewItem2) == null) row = (View) row.getParent();
        // Takes any earlier start off the queue, so the null check at the end concerns only this
        // click.
        nextStarted();
        row.findViewById(com.ld.item_card.R.id.viewItem2).performClick();
        idle(100);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(in(notice, "温馨提示"));
        assertNotNull(in(notice, "该证件为他人上传，您无法查看"));
        in(notice, "确定").performClick();
        idle(100);
        assertFalse(notice.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void theWaybillsMoreMenuOpensItsItemAndThePlateShowsInItsColour() throws Exception {
        agreed();
        String phone = "13902930002";
        String id = StandInServer.seed("transOrders", phone, new JSONObject().put("orderID", "o1").put("sysTranNum", "YD2930002")
                .put("signStatus", 1).put("tranStatus", 2).put("tranStatusStr", "运输中").put("isTransporter", true)
                .put("carriageUser", "王五").put("plateNo", "苏BHF823").put("plateColor", 1));
        TransOrderInfoActivity page = open(login(phone), "transOrderInfo?id=" + id);
        waitFor(() -> page.findViewById(com.ld.technology.station.R.id.refreshLayout).getVisibility() == View.VISIBLE);
        idle(100);
        // The plate is drawn in two text views, its first two characters and the rest, and both
        // must carry the same background colour.
        TextView head = (TextView) withText(page, "苏B"), rest = (TextView) withText(page, "HF823");
        assertEquals(0xffffd557, ((ColorDrawable) head.getBackground()).getColor());
        assertEquals(0xffffd557, ((ColorDrawable) rest.getBackground()).getColor());

        tap(page, "更多");
        // The more menu is a PopupWindow, not a dialog, so it is found through the application's
        // shadow.
        PopupWindow menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertNotNull(withText(menu.getContentView(), "异常上报"));
        View item = withText(menu.getContentView(), "其他费用录入");
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        idle(100);
        assertFalse(menu.isShowing());
        // Choosing the fee entry closes the menu and starts the fee page with the waybill's id as
        // its id extra.
        Intent fee = waitForStarted().get(0);
        assertTrue(fee.getComponent().getClassName().endsWith("OtherFeeEnterActivity"));
        assertEquals(id, fee.getStringExtra("id"));
    }

    @Test
    public void aRecentContactFillsTheOwnerSearchAndTheCodeButtonCountsDown() throws Exception {
        agreed();
        String phone = "13902930003", other = "13902930090";
        StandInServer.user(other).put("name", "李四");
        StandInServer.seed("imRecentContacts", phone, new JSONObject().put("name", "李四").put("mobile", other));
        // A contact with no mobile, which the recent list is expected to leave out.
        StandInServer.seed("imRecentContacts", phone, new JSONObject().put("name", "群聊"));
        CarOwnerUploadActivity page = ownerUpload(login(phone), phone);
        RecyclerView recent = page.findViewById(com.ld.item_car.R.id.selectFriendView).findViewById(com.ld.item_car.R.id.recyclerView);
        waitFor(() -> withText(recent, "李四") != null);
        assertNull(withText(recent, "群聊"));
        View row = withText(recent, "李四");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // Clicking the contact puts its mobile into the search field, and the lookup then shows
        // the contact's name.
        row.performClick();
        idle(100);
        assertEquals(other, ((EditText) page.findViewById(com.ld.item_car.R.id.editSearch)).getText().toString());
        waitFor(() -> "李四".contentEquals(((TextView) page.findViewById(com.ld.item_car.R.id.textResultName)).getText()));

        // the code goes to the user's own phone; the button waits 60 s before the next one
        String before = StandInServer.lastSmsCode(phone);
        TextView get = page.findViewById(com.tencent.qcloud.tuicore.R.id.buttonGetCode);
        get.performClick();
        waitFor(() -> "验证码已发送".equals(lastToast()));
        // A new code was stored for the user's own phone, so the last code differs from the one
        // before the click.
        assertFalse(StandInServer.lastSmsCode(phone).equals(before));
        assertFalse(get.isEnabled());
        // Right after the click the button is disabled and shows 59 seconds; idle(60_000) runs the
        // looper through the whole countdown, after which the button is enabled with its first
        // label.
        assertEquals("59秒", get.getText().toString());
        idle(60_000);
        assertTrue(get.isEnabled());
        assertEquals("获取验证码", get.getText().toString());
    }

    @Test
    public void anAgreementIsAgreedOnlyAfterReadingToTheEnd() throws Exception {
        String phone = "13902930004";
        CarOwnerUploadActivity page = ownerUpload(login(phone), phone);
        // Real time passes here, which idle would not give, since idle only advances looper time.
        Thread.sleep(1250);
        page.findViewById(com.ld.item_car.R.id.buttonProtocol).performClick();
        idle(100);
        Intent read = shadowOf(page).getNextStartedActivityForResult().intent;
        while (!read.getComponent().getClassName().equals(ProtocolActivity.class.getName())) read = shadowOf(page).getNextStartedActivityForResult().intent;
        ProtocolActivity protocol = build(read);
        assertNotNull(withText(protocol, "《电子承诺书》"));
        WebView web = protocol.findViewById(com.tencent.qcloud.tuicore.R.id.webView);
        assertEquals("https://h5.example/agreements/privacyAgreement.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, read.getStringExtra("url")); // the page has loaded
        TextView button = protocol.findViewById(com.tencent.qcloud.tuicore.R.id.buttonOk);
        assertEquals("我要签署", button.getText().toString());
        button.performClick(); // not read yet: it only scrolls
        idle(1100);
        assertFalse(protocol.isFinishing());
        assertEquals("同意协议", button.getText().toString()); // a page with nothing below is read once at its end
        web.scrollTo(0, 10); // the reader reaches the end
        assertEquals("同意协议", button.getText().toString());
        // Real time passes again before the agreeing click.
        Thread.sleep(600);
        button.performClick();
        idle(100);
        assertTrue(protocol.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(protocol).getResultCode());
        // The page gets RESULT_OK for its request intent, after which the agreement check box must
        // be ticked.
        shadowOf(page).receiveResult(read, Activity.RESULT_OK, null);
        idle(100);
        assertTrue(((com.lorsator.ktui.custom.KtCheckText) page.findViewById(com.ld.item_car.R.id.checkProtocol)).isChecked());
    }

    /** The ± counter of a quote row, the SMS-code field without a phone, the masked-name dialog. */
    @Test
    public void formWidgetsRefuseWhatTheyCannotTake() throws Exception {
        String phone = "13902930005";
        Activity main = login(phone);
        CarOwnerUploadActivity page = ownerUpload(main, phone);
        SpCache.INSTANCE.setPhone(""); // an earlier start kept no phone
        String before = StandInServer.lastSmsCode(phone);
        // A second upload page opened after the phone was cleared; its code button is refused with
        // the empty-phone toast and no new code is stored.
        CarOwnerUploadActivity again = ownerUpload(main, phone);
        again.findViewById(com.tencent.qcloud.tuicore.R.id.buttonGetCode).performClick();
        idle(100);
        assertEquals("手机号不能为空", lastToast());
        assertEquals(before, StandInServer.lastSmsCode(phone));
        SpCache.INSTANCE.setPhone(phone);

        List<String> names = new ArrayList<>();
        // The dialog is given a masked name, and its callback collects every name it returns.
        ValidateNameDialog name = new ValidateNameDialog(page, "李*");
        name.show(s -> { names.add(s); return kotlin.Unit.INSTANCE; });
        idle(300);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(in(shown, "请补全姓名"));
        assertNotNull(in(shown, "李"));
        // Confirming with nothing typed is refused with a toast, and the dialog stays shown.
        shown.findViewById(com.ld.item_car.R.id.buttonOk).performClick();
        idle(100);
        assertEquals("请补全姓名", lastToast());
        assertTrue(shown.isShowing());
        // The missing character goes into the first EditText in the dialog; on confirm the
        // callback gets the completed name once and the dialog closes.
        editText(shown.getWindow().getDecorView()).setText("四");
        // Real time passes before the second confirm, as in the agreement test.
        Thread.sleep(1250);
        shown.findViewById(com.ld.item_car.R.id.buttonOk).performClick();
        idle(100);
        assertEquals(Collections.singletonList("李四"), names);
        assertFalse(shown.isShowing());
    }

    @Test
    public void theDepositNoticeClosesAndTheModelPickerReturnsTheChosenModel() throws Exception {
        Activity main = login("13902930006");
        DepositDialog deposit = new DepositDialog(main);
        deposit.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(in(shown, "履约保证金"));
        assertNotNull(in(shown, "履约保证金由订单发布人缴纳，运输完成后自动退还"));
        in(shown, "确定").performClick();
        idle(100);
        assertFalse(shown.isShowing());

        List<String> models = new ArrayList<>();
        new PickerCarTypeDialog(main, s -> { models.add(s); return kotlin.Unit.INSTANCE; }).show();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = picker.findViewById(com.lorsator.picker.R.id.pickerWheel);
        // The wheel's values fill asynchronously, so the test waits until more than one is there.
        waitFor(() -> wheel.getDisplayedValues() != null && wheel.getDisplayedValues().length > 1);
        assertEquals("重型半挂牵引车", wheel.getDisplayedValues()[0]);
        // Value 1 is the second displayed model, which the callback receives as its only call once
        // the pick is confirmed.
        wheel.setValue(1);
        picker.findViewById(com.lorsator.picker.R.id.pickerOk).performClick();
        idle(100);
        assertEquals(Collections.singletonList("重型厢式货车"), models);
    }

    @Test
    public void theQuoteRowsCounterStopsAtItsBoundsWithItsHints() throws Exception {
        String phone = "13902930007";
        agreed();
        // One vehicle row with num 2; the checks below show the counter's upper bound is this num.
        JSONObject road = new JSONObject().put("orderNum", "GD2930007").put("quotationMethod", 2).put("goodsName", "钢材")
                .put("lOrderHighroadVeh", new org.json.JSONArray().put(new JSONObject().put("vehicleTypeID", "t96").put("length", "9.6").put("num", 2)))
                .put("mMyOrderHighroadQuotation", new JSONObject().put("quotationStatus", 0));
        String id = StandInServer.seed("goods", phone, new JSONObject().put("mOrderBasic",
                new JSONObject().put("orderID", "GD2930007").put("title", "华东物流").put("mOrderHighroad", road)));
        OrderInfoActivity info = open(login(phone), "orderInfo?id=" + id);
        waitFor(() -> withText(info.getWindow().getDecorView(), "我要报价") != null);
        tap(info, "我要报价");
        QuoteActivity quote = follow(QuoteActivity.class);
        waitFor(() -> !quote.getOriginalList().isEmpty());
        RecyclerView rows = quote.findViewById(com.ld.technology.station.R.id.recyclerView);
        idle(100);
        // Picks the first car length on the row's wheel, after which the counter starts at 1.
        rows.getChildAt(0).findViewById(com.ld.technology.station.R.id.formCarLen).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(com.lorsator.picker.R.id.pickerWheel)).setValue(0);
        picker.findViewById(com.lorsator.picker.R.id.pickerOk).performClick();
        idle(100);
        SubAddView counter = rows.getChildAt(0).findViewById(com.ld.technology.station.R.id.subAddAccount);
        // The counter's children are used by position: 0 lowers, 1 is the EditText and 2 raises.
        SubAddView bar = counter;
        assertEquals(1, counter.getValue());
        // Lowering from 1 is refused with a toast and the value stays 1.
        bar.getChildAt(0).performClick();
        assertEquals("您至少需要选择一辆车", lastToast());
        assertEquals(1, counter.getValue());
        // The first raise goes from 1 to 2, the seeded num; the second is refused with a toast and
        // the value stays 2.
        bar.getChildAt(2).performClick();
        bar.getChildAt(2).performClick();
        assertEquals("您超出了该车辆最大需求数量了", lastToast());
        assertEquals(2, counter.getValue());
        ((EditText) bar.getChildAt(1)).setText("0"); // typed below the least
        assertEquals(1, counter.getValue());
    }

    /** A short silent WAV clip in the app's cache. */
    private static String clip(Activity page, String name) throws Exception {
        java.io.File file = new java.io.File(page.getCacheDir(), name);
        // A 44-byte WAV header followed by 800 bytes of samples.
        byte[] wav = new byte[44 + 800];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size of 36 + 800 covers everything after the first 8 bytes. The fmt chunk gives
        // PCM, one channel, 8000 samples and 8000 bytes per second, 1-byte blocks and 8 bits per
        // sample, so the 800 samples last 0.1 s.
        b.put("RIFF".getBytes()).putInt(36 + 800).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(800);
        // 8-bit PCM samples are unsigned with 128 as the midpoint, so every sample is silent.
        java.util.Arrays.fill(wav, 44, wav.length, (byte) 128);
        java.nio.file.Files.write(file.toPath(), wav);
        return android.net.Uri.fromFile(file).toString();
    }

    @Test
    public void thePlaylistPlaysItsClipsInTurnAndAVideoShowsItsCachedFrame() throws Exception {
        Activity main = login("13902930008");
        List<String> heard = new ArrayList<>();
        // clear comes first, so listeners added by earlier tests do not write into heard.
        com.ld.library.util.MyPlayer.INSTANCE.clear();
        com.ld.library.util.MyPlayer.INSTANCE.addOnStart(() -> { heard.add("start"); return kotlin.Unit.INSTANCE; });
        com.ld.library.util.MyPlayer.INSTANCE.addOnItemStart(i -> { heard.add("item" + i); return kotlin.Unit.INSTANCE; });
        com.ld.library.util.MyPlayer.INSTANCE.addOnStop(() -> { heard.add("stop"); return kotlin.Unit.INSTANCE; });
        com.ld.library.util.MyPlayer.INSTANCE.play(main, Arrays.asList(new com.ld.library.util.PlayBean(clip(main, "a.wav"), -1),
                new com.ld.library.util.PlayBean(clip(main, "b.wav"), -1)));
        // Waits for the end of playback; heard must then hold start first, item0 before item1, and
        // stop last.
        waitFor(() -> heard.contains("stop"));
        assertEquals("start", heard.get(0));
        assertTrue(heard.indexOf("item1") > heard.indexOf("item0"));
        assertEquals("stop", heard.get(heard.size() - 1));

        String url = StandInServer.start() + "/upload/trip.mp4";
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(16, 9, android.graphics.Bitmap.Config.ARGB_8888);
        // Registers a frame for the url at 2,500,000 microseconds, that is 2.5 s, the time passed
        // to displayVideoImage below.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(url, new java.util.HashMap<>(), 2_500_000L, frame);
        android.widget.ImageView first = new android.widget.ImageView(main), second = new android.widget.ImageView(main);
        // The thumbnail view is attached to the shown page before an image is loaded into it.
        main.addContentView(first, new android.view.ViewGroup.LayoutParams(16, 9)); // thumbnails sit in a shown page
        com.ld.library.util.ImageLoader.Companion.displayVideoImage(first, url, 2.5);
        waitFor(() -> first.getDrawable() != null);
        // The frame is cached under videoFrame with a name made from the url's MD5 and the time in
        // microseconds: 2.5 s gives -2500000.jpg.
        java.io.File cached = new java.io.File(main.getCacheDir(), "videoFrame/" + com.ld.library.util.Md5.INSTANCE.getMD5(url) + "-2500000.jpg");
        assertTrue(cached.exists());
        // The second view is checked without a wait, so the test expects the cached frame to be
        // set at once; its width matches the 16-pixel frame.
        com.ld.library.util.ImageLoader.Companion.displayVideoImage(second, url, 2.5);
        assertEquals(16, ((android.graphics.drawable.BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
    }
}
