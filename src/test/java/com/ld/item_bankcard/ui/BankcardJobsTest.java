/*
 * Drives the bank card screens end to end under Robolectric, backed by StandInServer. The helpers
 * seed a verified user and cards, then log in and open the list route. The tests work the UI
 * through taps and typing, then check both the visible rows and the records StandInServer stores.
 * Most actions are followed by waitFor, because loading and saving finish asynchronously. press
 * and detail sleep before clicking so that each tap gets past the page's click guard. Each test
 * uses its own phone number, so records seeded by one test never reach another.
 */
package com.ld.item_bankcard.ui;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.type;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.item_bankcard.R;
import com.lorsator.ktui.custom.KtFormEditView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StandInServer;

/** Bank cards: list, own card, someone else's card, card detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BankcardJobsTest {

    /**
     * Type 0 builds the user's own card: holder 张三, actualRelation 0 and claimState 2. Any other
     * type builds a card for 李四 with actualRelation 1 and claimState 1. The masked number keeps
     * the digits after index 12, so "6217000200110002" gives "**** **** **** 0002" and a number
     * shorter than 12 characters throws.
     */
    private static JSONObject card(int type, String number, String bank) throws JSONException {
        return new JSONObject().put("type", type).put("accountName", type == 0 ? "张三" : "李四").put("accountNumber", number)
                .put("accountNumberPoint", "**** **** **** " + number.substring(12)).put("bankName", bank)
                .put("provinceCityTitle", "北京市").put("actualRelation", type == 0 ? 0 : 1).put("claimState", type == 0 ? 2 : 1);
    }

    /** Logs in as a verified 张三 with these cards and opens the bank card list (certificates menu route). */
    private static BankcardActivity list(String phone, JSONObject... cards) throws Exception {
        // The profile is verified and carries a full ID number, which the add-own-card form later
        // reads and masks.
        agreed();
        StandInServer.user(phone).put("name", "张三").put("idCard", "110101199001011234").put("isVerify", true);
        // Cards are stored in seed order, and the tests rely on that order when they index
        // stored(phone).
        for (JSONObject c : cards) StandInServer.seed("bankCards", phone, c);
        BankcardActivity page = open(loginByCode(phone), "bankcard");
        // Waits until both adapters together hold one row per seeded card and both lists have laid
        // those rows out. With no cards, the condition is true at once.
        waitFor(() -> rows(page, R.id.recyclerView1).size() + rows(page, R.id.recyclerView2).size() == cards.length && shown(page));
        return page;
    }

    /** Both lists show their rows. */
    private static boolean shown(BankcardActivity page) {
        // Counts the laid-out child views of each RecyclerView, so it is true only once every
        // adapter row has a view that taps and text searches can find.
        return ((RecyclerView) page.findViewById(R.id.recyclerView1)).getChildCount() >= rows(page, R.id.recyclerView1).size()
                && ((RecyclerView) page.findViewById(R.id.recyclerView2)).getChildCount() >= rows(page, R.id.recyclerView2).size();
    }

    /**
     * Reads the adapter's data list rather than the views, so it counts rows that are not yet laid
     * out as well.
     */
    private static List<?> rows(Activity page, int list) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(list)).getAdapter()).getData();
    }

    /**
     * Turns the checked JSONException into an AssertionError so callers, including the waitFor
     * conditions, need not declare it.
     */
    private static List<JSONObject> stored(String phone) {
        try {
            return StandInServer.records("bankCards", phone);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity page, int form) {
        return ((KtFormEditView) page.findViewById(form)).getString();
    }

    /** Taps 获取验证码 and types the code the stand-in sent. */
    private static void code(Activity page, String phone) {
        // The code is read before the tap so the wait below can tell when a new SMS has been
        // issued and does not type an old code.
        String before = StandInServer.lastSmsCode(phone);
        page.findViewById(R.id.buttonGetCode).performClick();
        waitFor(() -> !StandInServer.lastSmsCode(phone).equals(before));
        type(page, R.id.formVerifyCode, StandInServer.lastSmsCode(phone));
    }

    /** Taps the view past its 1.2 s guard and expects the toast. */
    private static void press(Activity page, int button, String toast) throws InterruptedException {
        // The 1250 ms sleep keeps this tap past the 1.2 s guard left by any earlier tap.
        Thread.sleep(1250);
        // Clears earlier toasts so that a previous toast with the same text cannot satisfy the
        // wait.
        ShadowToast.reset();
        page.findViewById(button).performClick();
        waitFor(() -> toast.equals(lastToast()));
    }

    private static BankcardInfoActivity detail(BankcardActivity list, String bank) throws Exception {
        // Sleeps so the row tap is not swallowed by the click guard of the tap that came just
        // before.
        Thread.sleep(1250);
        waitFor(() -> shown(list));
        tap(list, bank);
        BankcardInfoActivity info = follow(BankcardInfoActivity.class);
        // viewContent becomes visible only once the detail has loaded, so the checks that follow
        // see real data.
        waitFor(() -> info.findViewById(R.id.viewContent).getVisibility() == View.VISIBLE);
        return info;
    }

    /**
     * The seed holds two own cards (type 0) and one other card (type 1). Own cards go to
     * recyclerView1 and others' cards to recyclerView2. The first card is the default, so only the
     * second row shows its set-default button.
     */
    @Test
    public void listShowsBothTabsMovesTheDefaultAndOpensADetail() throws Exception {
        String phone = "13902600001";
        BankcardActivity page = list(phone, card(0, "6222020200110001", "中国工商银行").put("isDefault", true),
                card(0, "6217000200110002", "中国建设银行"), card(1, "6228480200110003", "中国农业银行"));
        assertEquals(2, rows(page, R.id.recyclerView1).size());
        assertEquals(1, rows(page, R.id.recyclerView2).size());
        withText(page, "**** **** **** 0002");
        RecyclerView own = page.findViewById(R.id.recyclerView1);
        waitFor(() -> own.getChildCount() == 2);
        View setDefault = own.getChildAt(1).findViewById(R.id.buttonDefault);
        assertTrue(setDefault.isShown());
        setDefault.performClick();
        // Setting a new default moves isDefault from record 0 to record 1 rather than adding a
        // second default.
        waitFor(() -> stored(phone).get(1).optBoolean("isDefault"));
        assertFalse(stored(phone).get(0).optBoolean("isDefault"));

        tap(page, "中国农业银行");
        BankcardInfoActivity info = follow(BankcardInfoActivity.class);
        // The detail page receives the stored record's id as the "id" string extra.
        assertEquals(stored(phone).get(2).getString("id"), info.getIntent().getStringExtra("id"));
    }

    /**
     * Opens the add form with no cards. The name and masked ID number come from the profile, and
     * the bank name and city appear once a full card number is typed. The test then saves, reopens
     * the card from its detail as an edit, and checks the changed branch both in storage and on
     * the detail page.
     */
    @Test
    public void ownCardIsAddedWithTheProfileAndEditedFromItsDetail() throws Exception {
        String phone = "13902600002";
        BankcardActivity list = list(phone);
        list.findViewById(R.id.buttonAdd1).performClick();
        BankcardAddMineActivity add = follow(BankcardAddMineActivity.class);
        waitFor(() -> "张三".equals(text(add, R.id.formName)));
        assertEquals("11010*********1234", text(add, R.id.formIdCard)); // one star a hidden digit
        type(add, R.id.formBankcard, "6222020200112233");
        // The bank name is filled after the card number is typed, so the test waits for it rather
        // than typing it.
        waitFor(() -> "中国工商银行".equals(text(add, R.id.formBankName)));
        assertEquals("北京市", text(add, R.id.formBankCity));
        type(add, R.id.formBankInfo, "朝阳支行");
        code(add, phone);
        press(add, R.id.buttonAdd, "添加成功");
        JSONObject card = stored(phone).get(0);
        // The stored record keeps the full ID number, even though the form shows it masked.
        assertEquals("110101199001011234", card.getString("personaCardNumber"));
        assertEquals("张三", card.getString("accountName"));
        assertEquals(0, card.getInt("type"));
        waitFor(() -> rows(list, R.id.recyclerView1).size() == 1);

        BankcardInfoActivity info = detail(list, "中国工商银行");
        tap(info, "编辑");
        BankcardAddMineActivity edit = follow(BankcardAddMineActivity.class);
        // The same page class serves editing, shown by the title 修改银行卡 and the prefilled number.
        withText(edit, "修改银行卡");
        assertEquals("6222020200112233", text(edit, R.id.formBankcard));
        type(edit, R.id.formBankInfo, "海淀支行");
        code(edit, phone);
        press(edit, R.id.buttonAdd, "修改成功");
        assertEquals("海淀支行", stored(phone).get(0).getString("openingBank"));
        // The detail page stays open under the edit page and shows the new branch after the save,
        // so the text is searched in its window.
        waitFor(() -> withText(info.getWindow().getDecorView(), "海淀支行") != null);
    }

    /**
     * Checks the validation order shared by the get-code and add buttons: card number, then bank
     * name, then city, then (on add only) the code. Each press fills the missing field before the
     * next check.
     */
    @Test
    public void ownCardNeedsNumberBankCityAndCode() throws Exception {
        String phone = "13902600003";
        list(phone).findViewById(R.id.buttonAdd1).performClick();
        BankcardAddMineActivity add = follow(BankcardAddMineActivity.class);
        // The last SMS code is recorded before any press so the test can show that no failed
        // get-code tap sent a new code.
        String sent = StandInServer.lastSmsCode(phone);
        press(add, R.id.buttonGetCode, "请输入银行卡号");
        // A partial number leaves the bank name empty, so the next press stops at the bank name
        // check.
        type(add, R.id.formBankcard, "62220202");
        press(add, R.id.buttonAdd, "请输入银行名称");
        type(add, R.id.formBankName, "中国工商银行");
        press(add, R.id.buttonGetCode, "请输入开户行省市");
        type(add, R.id.formBankCity, "北京市");
        press(add, R.id.buttonAdd, "请输入验证码");
        // The code is unchanged, because every get-code tap failed its checks before any send.
        assertEquals(sent, StandInServer.lastSmsCode(phone));
        assertTrue(stored(phone).isEmpty());
    }

    /**
     * Adds a card for someone else in personal mode, then a company account with radio2 checked.
     * Personal cards store type 1 and company cards store type 2. The test then edits the company
     * card from its detail.
     */
    @Test
    public void othersPersonalAndCompanyCardsAreAddedAndEdited() throws Exception {
        String phone = "13902600004";
        BankcardActivity list = list(phone);
        list.findViewById(R.id.buttonAdd2).performClick();
        BankcardAddOtherActivity add = follow(BankcardAddOtherActivity.class);
        type(add, R.id.formIdCard, "320102199205051234");
        type(add, R.id.formName, "李四");
        type(add, R.id.formBankcard, "6217000200114455");
        // As with own cards, the bank and the province-plus-city are filled in from the card
        // number.
        waitFor(() -> "中国建设银行".equals(text(add, R.id.formBankName)));
        assertEquals("江苏省南京市", text(add, R.id.formBankCity));
        code(add, phone);
        press(add, R.id.buttonAdd, "添加成功");
        JSONObject card = stored(phone).get(0);
        assertEquals(1, card.getInt("type"));
        assertEquals("320102199205051234", card.getString("personaCardNumber"));
        // claimState 1 on a new card for someone else matches the pending-claim state that card()
        // seeds for type 1.
        assertEquals(1, card.getInt("claimState"));
        waitFor(() -> rows(list, R.id.recyclerView2).size() == 1);

        // Sleeps so the second tap on buttonAdd2 gets past the click guard.
        Thread.sleep(1250);
        list.findViewById(R.id.buttonAdd2).performClick();
        BankcardAddOtherActivity company = follow(BankcardAddOtherActivity.class);
        ((RadioButton) company.findViewById(R.id.radio2)).setChecked(true);
        // In company mode a separate set of fields is used: account name, account number, bank and
        // branch.
        type(company, R.id.formCompanyName, "南京顺达物流有限公司");
        type(company, R.id.formCompanyBankCode, "32001881800052512345");
        type(company, R.id.formCompanyBankName, "中国银行");
        type(company, R.id.formCompanyBankInfo, "南京江宁支行");
        code(company, phone);
        press(company, R.id.buttonAdd, "添加成功");
        // Records keep insertion order, so the company card is index 1.
        assertEquals(2, stored(phone).get(1).getInt("type"));
        waitFor(() -> rows(list, R.id.recyclerView2).size() == 2);

        BankcardInfoActivity info = detail(list, "中国银行");
        withText(info, "南京顺达物流有限公司");
        tap(info, "编辑");
        BankcardAddOtherActivity edit = follow(BankcardAddOtherActivity.class);
        // The edit page restores company mode from the stored type, so radio2 comes back checked.
        assertTrue(((RadioButton) edit.findViewById(R.id.radio2)).isChecked());
        assertEquals("32001881800052512345", text(edit, R.id.formCompanyBankCode));
        type(edit, R.id.formCompanyBankInfo, "南京鼓楼支行");
        code(edit, phone);
        press(edit, R.id.buttonAdd, "修改成功");
        assertEquals("南京鼓楼支行", stored(phone).get(1).getString("openingBank"));
    }

    /**
     * Walks the required-field order of the others' card form: ID number, holder name, card
     * number, bank name, city, then code. It then switches to company mode, whose checks are
     * account name, account number, bank and branch. Nothing is stored at any point.
     */
    @Test
    public void othersCardFormsNeedEachField() throws Exception {
        String phone = "13902600005";
        list(phone).findViewById(R.id.buttonAdd2).performClick();
        BankcardAddOtherActivity add = follow(BankcardAddOtherActivity.class);
        press(add, R.id.buttonAdd, "请输入身份证号");
        type(add, R.id.formIdCard, "320102199205051234");
        press(add, R.id.buttonAdd, "请输入开户名");
        type(add, R.id.formName, "李四");
        press(add, R.id.buttonAdd, "请输入银行卡号");
        type(add, R.id.formBankcard, "62170002");
        press(add, R.id.buttonGetCode, "请输入银行名称");
        type(add, R.id.formBankName, "中国建设银行");
        press(add, R.id.buttonAdd, "请输入开户行省市");
        type(add, R.id.formBankCity, "南京市");
        press(add, R.id.buttonAdd, "请输入验证码");
        ((RadioButton) add.findViewById(R.id.radio2)).setChecked(true);
        // After the switch the personal fields are no longer checked, and the first company field
        // is the one reported.
        press(add, R.id.buttonAdd, "请输入账户名称");
        type(add, R.id.formCompanyName, "南京顺达物流有限公司");
        press(add, R.id.buttonAdd, "请输入银行账号");
        type(add, R.id.formCompanyBankCode, "32001881800052512345");
        press(add, R.id.buttonAdd, "请输入银行名称");
        type(add, R.id.formCompanyBankName, "中国银行");
        press(add, R.id.buttonAdd, "请输入开户银行");
        assertTrue(stored(phone).isEmpty());
    }

    @Test
    public void detailShowsTheNumberSetsTheDefaultAndDeletes() throws Exception {
        String phone = "13902600006";
        BankcardActivity list = list(phone, card(0, "6222020200110001", "中国工商银行").put("isDefault", true),
                card(0, "6217000200110002", "中国建设银行"));
        // Opens the non-default second card so that both the visibility toggle and the default
        // move can be seen.
        BankcardInfoActivity info = detail(list, "中国建设银行");
        TextView number = info.findViewById(R.id.textCode);
        assertEquals("**** **** **** 0002", number.getText().toString());
        // Each tap on imageVisible flips the text between the masked and the full number, so two
        // taps bring back the mask.
        info.findViewById(R.id.imageVisible).performClick();
        assertEquals("6217000200110002", number.getText().toString());
        info.findViewById(R.id.imageVisible).performClick();
        assertEquals("**** **** **** 0002", number.getText().toString());
        info.findViewById(R.id.buttonDefault).performClick();
        waitFor(() -> stored(phone).get(1).optBoolean("isDefault"));
        assertFalse(stored(phone).get(0).optBoolean("isDefault"));

        // Deletion asks for confirmation in a dialog, and idle lets that dialog appear before its
        // OK button is looked up.
        info.findViewById(R.id.buttonDelete).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        waitFor(() -> "删除成功".equals(lastToast()));
        // Only the deleted record is removed, so one of the two cards remains.
        assertEquals(1, stored(phone).size());
        waitFor(() -> rows(list, R.id.recyclerView1).size() == 1);
    }

    /**
     * Covers the claim states. An own card with actualRelation 0 and claimState 1 waits for the
     * user's claim: accepting sets claimState 2, and refusing deletes the record. A card for
     * someone else with claimState 3 shows as refused by the other party, and resubmitting sets
     * claimState back to 1.
     */
    @Test
    public void cardsAddedForTheUserAreClaimedOrRefusedAndARefusedCardResubmitted() throws Exception {
        String phone = "13902600007";
        // put replaces the claimState that card() set, so the third card starts at 3.
        BankcardActivity list = list(phone, card(0, "6222020200110001", "中国工商银行").put("actualRelation", 0).put("claimState", 1),
                card(0, "6217000200110002", "中国建设银行").put("actualRelation", 0).put("claimState", 1),
                card(1, "6228480200110003", "中国农业银行").put("claimState", 3));
        withText(list, "待认领");
        BankcardInfoActivity info = detail(list, "中国工商银行");
        // A card still waiting for the user's claim hides the edit button.
        assertFalse(info.findViewById(R.id.buttonEdit).isShown());
        tap(info, "同意");
        waitFor(() -> "认领成功".equals(lastToast()));
        assertEquals(2, stored(phone).get(0).getInt("claimState"));

        BankcardInfoActivity other = detail(list, "中国建设银行");
        tap(other, "拒绝");
        waitFor(() -> "已拒绝认领".equals(lastToast()));
        // Refusing deletes the record rather than changing its state, so three records become two.
        assertEquals(2, stored(phone).size());
        waitFor(() -> rows(list, R.id.recyclerView1).size() == 1);

        BankcardInfoActivity refused = detail(list, "中国农业银行");
        withText(refused, "对方拒认领");
        tap(refused, "重新提交");
        waitFor(() -> "已重新提交".equals(lastToast()));
        // After the refused own card is deleted, the third seeded card is at index 1.
        assertEquals(1, stored(phone).get(1).getInt("claimState"));
        // The open detail page refreshes its status text to 对方待认领 after the resubmit.
        waitFor(() -> withText(refused.getWindow().getDecorView(), "对方待认领") != null);
    }

    @Test
    public void aCardInUseCannotBeEdited() throws Exception {
        String phone = "13902600008";
        // status 1 marks a card as in use, and such a card blocks editing.
        BankcardActivity list = list(phone, card(0, "6222020200110001", "中国工商银行").put("status", 1));
        BankcardInfoActivity info = detail(list, "中国工商银行");
        tap(info, "编辑");
        assertEquals("该银行卡已被使用，不可修改", lastToast());
        // The blocked edit shows a toast and starts no page.
        assertNull(nextStarted());
    }
}
