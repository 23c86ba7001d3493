/*
 * Robolectric tests of shared views inside the pages that host them: the server-configured filter
 * bar on the waybill list and goods hall, the area picker, the image upload field with its photo
 * viewer, and SkewView's measuring. Each test seeds records through StandInServer for its own
 * phone, logs in, opens the tab or page, then drives views by clicks and typed text, waiting until
 * the list adapter holds the expected number of items. Fragment views are located by a recursive
 * search of the fragment tree, because a tab's content sits in nested fragments. Filter
 * configurations are cached per sId in FilterCacheDb, which one test fills before login so the
 * hall uses the cached entry.
 */
package com.ld.library.view;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.pickFromAlbum;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.library.dialog.ScalePhotoDialog;
import com.ld.library.view.post.PostImageView;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.item1_goods.GoodsFragment0;
import com.ld.technology.station.ui.item1_goods.driver.trans.GoodsTransErrorActivity;
import com.ld.technology.station.ui.item4_trans_order.TransOrderFragment;
import com.ld.technology.station.ui.pub.SelectAreasActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** The common views inside the pages that host them: server filters, the area picker, the image upload field. */
@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {

    /** A verified road carrier whose bottom menu has the tab route under the filter resource sId; logged in, the tab shown. */
    private static FragmentActivity main(String phone, String sId, String title, String route) throws Exception {
        agreed();
        StandInServer.user(phone).put("name", "张三").put("isVerify", true).put("transTypeCode", 1)
                .put("_basics", new JSONObject().put("bottomMenu", new JSONArray()
                        .put(new JSONObject().put("id", sId).put("title", title).put("url", "native://" + route))
                        .put(new JSONObject().put("id", "3").put("title", "我的").put("url", "native://mine"))));
        FragmentActivity main = (FragmentActivity) loginByCode(phone);
        tap(main, title);
        return main;
    }

    private static <T extends Fragment> View page(FragmentManager fm, Class<T> type) {
        // Depth-first over the fragment tree: a fragment of the type counts only once its view
        // exists; otherwise its child fragments are searched, and null means no match yet.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f.getView();
            View child = page(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    private static View page(FragmentActivity main, Class<? extends Fragment> type) {
        // The search runs again after the wait so the view found is returned.
        waitFor(() -> page(main.getSupportFragmentManager(), type) != null);
        return page(main.getSupportFragmentManager(), type);
    }

    private static void rows(View page, int id, int count) {
        RecyclerView list = page.findViewById(id);
        // Waits for exactly count items in the adapter and at least one laid-out row, then idles
        // so rows finish binding.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == count && list.getChildCount() > 0);
        idle(100);
    }

    private static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle(200);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void edits(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        // Collects EditTexts in depth-first order, so the filter dialog's fields come back in
        // layout order, which the test's fill-in steps rely on.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) edits(((ViewGroup) view).getChildAt(i), found);
    }

    private static void waybill(String phone, String number, int sign, int status, String driver, double length) throws Exception {
        // id and sysTranNum both take the number, which is what the search box and the 运单编号 row
        // match on.
        StandInServer.seed("transOrders", phone, new JSONObject().put("id", number).put("transportType", 1).put("sysTranNum", number)
                .put("signStatus", sign).put("tranStatus", status).put("driverName", driver).put("vehicleType", length).put("plateNo", "苏A12345"));
    }

    private static void goods(String phone, String end, int method) throws Exception {
        // The end is given as province-city-district, e.g. 北京市-北京市-朝阳区, and the three parts fill
        // the last line entry, which has no coordinates.
        String[] e = end.split("-");
        StandInServer.seed("goods", phone, new JSONObject().put("mOrderHighroad", new JSONObject().put("goodsTypeTitle", "钢材").put("quotationMethod", method)
                .put("lOrderHighroadLine", new JSONArray()
                        .put(new JSONObject().put("province", "江苏省").put("city", "苏州市").put("area", "虎丘区").put("longitude", 120.6).put("latitude", 31.3))
                        .put(new JSONObject().put("province", e[0]).put("city", e[1]).put("area", e[2])))));
    }

    @Test
    public void theWaybillFilterBarReloadsTheListWithTheChosenValuesAndCachesItsConfig() throws Exception {
        String phone = "13902920001";
        // YD1 is unsigned; YD2 and YD3 are signed, with different statuses, drivers and vehicle
        // lengths.
        waybill(phone, "YD1", 0, 0, "李四", 9.6);
        waybill(phone, "YD2", 1, 2, "王五", 13);
        waybill(phone, "YD3", 1, 4, "李四", 9.6);
        View page = page(main(phone, "92", "运单", "order"), TransOrderFragment.class);
        rows(page, R.id.listView0, 3);
        // The filter config fetched for sId 92 has been stored in the cache, its first entry with
        // id 921.
        assertEquals("921", new JSONArray(FilterCacheDb.INSTANCE.get("92")).getJSONObject(0).getString("id"));
        View bar = page.findViewById(R.id.filterView0);

        // inline tab: one value; tapping it again clears the filter
        for (String shown : new String[]{"已签约", "签约状态"}) {
            // First pass: choosing 已签约 leaves the two signed waybills and the label shows it;
            // second pass: tapping it again clears the filter, restores all three rows and the
            // label 签约状态.
            bar.findViewById(R.id.viewSelect1).performClick();
            idle(200);
            click(withText(bar.findViewById(R.id.recyclerFilterView), "已签约"));
            rows(page, R.id.listView0, shown.equals("已签约") ? 2 : 3);
            assertEquals(shown, text(bar, R.id.textSelect1));
        }
        // the input that follows it is the search box
        ((EditText) bar.findViewById(R.id.editSearch)).setText("YD2");
        rows(page, R.id.listView0, 1);
        ((EditText) bar.findViewById(R.id.editSearch)).setText("");
        rows(page, R.id.listView0, 3);

        // the rest in the dialog: check (two values), input, range
        bar.findViewById(R.id.textFilter).performClick();
        idle(300);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Two statuses are checked, the driver field gets 李四, and the length range runs from 9.6
        // to 13.
        click(withText(dialog, "运输中"));
        click(withText(dialog, "已完成"));
        List<EditText> fields = new ArrayList<>();
        edits(dialog, fields);
        fields.get(0).setText("李四");
        fields.get(1).setText("9.6");
        fields.get(2).setText("13");
        dialog.findViewById(R.id.buttonOk).performClick();
        // YD2's driver 王五 rules it out, and YD1 is excluded as well, leaving YD3 alone.
        rows(page, R.id.listView0, 1);
        assertNotNull(withText(page, "运单编号：YD3"));

        // reset and OK: every value is cleared
        bar.findViewById(R.id.textFilter).performClick();
        idle(300);
        dialog.findViewById(R.id.buttonReset).performClick();
        dialog.findViewById(R.id.buttonOk).performClick();
        rows(page, R.id.listView0, 3);
    }

    @Test
    public void theGoodsHallTakesTheConfigCachedForItsSIdAndItsPopUpChoiceNarrowsTheList() throws Exception {
        String phone = "13902920002";
        agreed();
        // cached earlier for this sId (the stand-in has no config for it)
        FilterCacheDb.INSTANCE.put("94", new JSONArray().put(new JSONObject().put("lSysTableBtn", "goods").put("lSysSearch", new JSONArray()
                .put(new JSONObject().put("text", "报价方式").put("type", 2).put("code", "quotationMethod").put("lData", new JSONArray()
                        .put(new JSONObject().put("value", "1").put("text", "一口价")).put(new JSONObject().put("value", "2").put("text", "竞价")))))).toString());
        // One order per quotation method, so choosing 竞价 should leave one row.
        goods(phone, "北京市-北京市-朝阳区", 1);
        goods(phone, "北京市-北京市-东城区", 2);
        View hall = page(main(phone, "94", "货源", "goods"), GoodsFragment0.class);
        rows(hall, R.id.recyclerView, 2);
        View choice = hall.findViewById(R.id.viewSelect3);
        // The choice's first child shows the search's text until a value is picked.
        assertEquals("报价方式", ((TextView) ((ViewGroup) choice).getChildAt(0)).getText().toString());

        for (String shown : new String[]{"竞价", "报价方式"}) {
            // First pass picks 竞价 and narrows to one row; second pass taps it again, clearing the
            // choice back to two rows and the label 报价方式.
            choice.performClick();
            idle(200);
            click(withText(hall.findViewById(R.id.filterPopView).findViewById(R.id.recyclerFilterView), "竞价"));
            rows(hall, R.id.recyclerView, shown.equals("竞价") ? 1 : 2);
            assertEquals(shown, ((TextView) ((ViewGroup) choice).getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void theAreaPickerDrillsDownSelectsSeveralClearsAndReturnsTheChosenAreas() throws Exception {
        String phone = "13902920003";
        goods(phone, "江苏省-南京市-玄武区", 1);
        goods(phone, "北京市-北京市-朝阳区", 1);
        FragmentActivity main = main(phone, "1", "货源", "goods");
        View hall = page(main, GoodsFragment0.class);
        rows(hall, R.id.recyclerView, 2);

        hall.findViewById(R.id.viewSelect2).performClick();
        // The area choice starts the picker for a result; its intent is kept to pass back to
        // receiveResult later.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectAreasActivity picker = build(pick);
        View grid = picker.findViewById(R.id.areaCheckView);
        // The chosen-area list sits two levels down inside areaShowView, as the first child of its
        // first child.
        BaseQuickAdapter<?, ?> chosen = (BaseQuickAdapter<?, ?>) ((RecyclerView) ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.areaShowView)).getChildAt(0)).getChildAt(0)).getAdapter();
        withText(picker, "选择目的地");
        // Provinces load asynchronously, so the grid is polled before the first click.
        waitFor(() -> withText(grid, "江苏省") != null);
        click(withText(grid, "江苏省"));
        assertEquals("江苏省", text(picker.getWindow().getDecorView(), R.id.textProvince));
        click(withText(grid, "南京市"));
        click(withText(grid, "玄武区"));
        click(withText(grid, "鼓楼区"));
        // Two districts of one city are two chosen entries.
        assertEquals(2, chosen.getData().size());
        // the whole city replaces its districts
        click(withText(grid, "全市"));
        assertEquals(1, chosen.getData().size());
        // Back climbs one level to the province's city list, where 苏州市 is picked next.
        picker.findViewById(R.id.buttonBack).performClick();
        idle(100);
        click(withText(grid, "苏州市"));
        click(withText(grid, "虎丘区"));
        // 南京市 as a whole city plus 虎丘区 makes two entries.
        assertEquals(2, chosen.getData().size());

        picker.findViewById(R.id.buttonClear).performClick();
        assertEquals(0, chosen.getData().size());
        // The country tab returns to the province list after the clear.
        picker.findViewById(R.id.textCountry).performClick();
        idle(100);
        click(withText(grid, "江苏省"));
        click(withText(grid, "南京市"));
        click(withText(grid, "玄武区"));
        picker.findViewById(R.id.buttonOk).performClick();
        idle(100);
        // The picker's result is delivered to main by hand with RESULT_OK.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("玄武区", text(hall, R.id.textSelect2));
        // Only the goods order ending in 玄武区 remains; the 朝阳区 one is filtered out.
        rows(hall, R.id.recyclerView, 1);
    }

    @Test
    public void theImageFieldAddsDeletesAndReplacesThroughTheViewersReUpload() throws Exception {
        String phone = "13902920004";
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", 1).put("isVerify", true);
        // The error page is opened for a waybill id built from the phone number.
        GoodsTransErrorActivity page = open(loginByCode(phone), "goodsTransError?id=YD" + phone);
        PostImageView field = page.findViewById(R.id.postImageView);
        RecyclerView grid = field.findViewById(R.id.recyclerView);
        for (int i = 0; i < 2; i++) {
            // The add cell follows the images, so child i is the add cell while i images exist;
            // each pick adds one image and keeps the add cell, giving n+1 children.
            grid.getChildAt(i).performClick();
            idle(100);
            pickFromAlbum(page);
            int n = i + 1;
            waitFor(() -> field.getData().length() == n && grid.getChildCount() == n + 1);
        }
        String first = field.getData().getString(0), second = field.getData().getString(1);

        // Deleting the first image keeps only the second in the data and records the first in the
        // delete array.
        grid.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        idle(100);
        assertEquals(new JSONArray().put(second).toString(), field.getData().toString());
        assertEquals(new JSONArray().put(first).toString(), field.getDeleteArray().toString());

        // the viewer of an image offers 重新上传, which runs the field's upload in its place
        grid.getChildAt(0).performClick();
        idle(200);
        // The viewer is found by its fragment tag, photo.
        ScalePhotoDialog viewer = (ScalePhotoDialog) page.getSupportFragmentManager().findFragmentByTag("photo");
        viewer.requireView().findViewById(R.id.buttonUpload).performClick();
        idle(100);
        pickFromAlbum(page);
        // Waits until the single slot's value differs from the second image, meaning the re-upload
        // replaced it.
        waitFor(() -> !field.getData().optString(0).equals(second));
        assertEquals(1, field.getData().length());
        assertNotEquals(first, field.getData().getString(0));
        // The replaced image joins the delete array after the deleted one, giving first then
        // second.
        assertEquals(new JSONArray().put(first).put(second).toString(), field.getDeleteArray().toString());
    }

    @Test
    public void aSkewViewFirstMeasuredWithNoSizeInAScrollingParentDrawsItsBackgroundOnceSized() {
        SkewView view = new SkewView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setBackgroundColor(Color.BLUE);
        // The first pass measures with size 0 and no limit, as a scrolling parent may; the second
        // gives an exact 90 by 30.
        int none = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(none, none);
        view.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        assertEquals(90, view.getMeasuredWidth());
        // After the exact pass the width follows the 90-pixel spec, and the view's own background
        // drawable reads transparent, not the blue set above.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view.getBackground()).getColor());
    }
}
