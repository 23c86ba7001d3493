/*
 * Robolectric tests of the stage page, where items are grouped and can be rearranged. stage(phone)
 * seeds a verified road carrier, logs in and opens the stage route; stage(Activity) reopens it
 * from any page, and both wait until the refresh ends. group() climbs from a title to its list
 * row, and icon() finds an item's image. Tests edit the arrangement by hiding an item, removing a
 * group's items and dragging, then check what StandInServer keeps under _stageMenus and what a
 * reopened page shows.
 */
package com.ld.technology.station.ui.item20_stage;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.lastToast;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.item6_mine.info.UserInfoActivity;
import com.lorsator.ktui.custom.KtRefreshLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * Stage (workbench): the stand-in's groups, an item's link, editing. An unverified user's tap on an item:
 * SettingsJobsTest.anUnverifiedUsersStageItemShowsTheVerifyDialogAndOkOpensIdCardUpload.
 */
@RunWith(RobolectricTestRunner.class)
public class StageJobsTest {

    /** The stage page of a logged-in, verified road carrier, once the stand-in answered. */
    private static Activity stage(String phone) throws Exception {
        agreed();
        StandInServer.user(phone).put("isVerify", true).put("transTypeCode", 1).put("transTypeTitle", "公路运输");
        return stage(loginByCode(phone));
    }

    private static Activity stage(Activity from) throws Exception {
        Activity page = open(from, "stage");
        KtRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        // The groups appear only when StandInServer's answer has ended the refresh. idle then lets
        // the lists lay out so titles can be found.
        waitFor(() -> !refresh.isRefreshing());
        idle(100);
        return page;
    }

    /** The row of the group titled so. */
    private static View group(Activity page, String title) {
        View view = withText(page, title);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The icon of the item named so. */
    private static View icon(Activity page, String name) {
        // The icon is a sibling of the item's name, under the same parent.
        return ((View) withText(page, name).getParent()).findViewById(R.id.imageView);
    }

    private static boolean shows(Activity page, String text) {
        // withText on the decor view returns null for absent text, so this can test that an item
        // is hidden.
        return withText(page.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void anItemOpensItsLinkAndTheEditedArrangementIsSavedOnTheStandIn() throws Exception {
        String phone = "13901920001";
        Activity page = stage(phone);
        tap(page, "我的资料");
        assertEquals(UserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());

        tap(page, "编辑");
        assertNotNull(withText(page, "拖动可调整业务位置"));
        tap(page, "设置"); // hidden
        // Removing all of 订单's items and hiding 设置 are both undone unless 保存 is tapped.
        group(page, "订单").findViewById(R.id.buttonRemoveAll).performClick();
        // drags 切换运输类型 before 我的资料
        RecyclerView items = group(page, "常用").findViewById(R.id.recyclerView);
        BaseItemDraggableAdapter<?, ?> adapter = (BaseItemDraggableAdapter<?, ?>) items.getAdapter();
        RecyclerView.ViewHolder first = items.findViewHolderForAdapterPosition(0), second = items.findViewHolderForAdapterPosition(1);
        // The drag is driven through the adapter's callbacks directly, moving the holder at
        // position 1 onto position 0.
        adapter.onItemDragStart(second);
        adapter.onItemDragMoving(second, first);
        adapter.onItemDragEnd(second);
        tap(page, "保存");
        waitFor(() -> "保存成功".equals(lastToast()));
        assertNotNull(withText(page, "编辑"));
        // After saving, the hidden item and the removed group's items are no longer shown.
        assertEquals(false, shows(page, "设置") || shows(page, "全部运单") || shows(page, "订单"));

        JSONArray kept = (JSONArray) StandInServer.userValue(phone, "_stageMenus");
        // The first group's list now starts with childID 102. Its fourth entry is kept with isShow
        // false rather than dropped, so 4 entries are saved and 3 are shown, as the reopened page
        // checks.
        assertEquals("102", kept.getJSONObject(0).getJSONArray("lAppMenuInfo").getJSONObject(0).getString("childID"));
        assertEquals(false, kept.getJSONObject(0).getJSONArray("lAppMenuInfo").getJSONObject(3).getBoolean("isShow"));
        // opened again, the page shows the saved order
        Activity again = stage(page);
        RecyclerView shown = group(again, "常用").findViewById(R.id.recyclerView);
        assertEquals(3, shown.getAdapter().getItemCount());
        assertNotNull(withText(shown.findViewHolderForAdapterPosition(0).itemView, "切换运输类型"));
        assertEquals(false, shows(again, "设置") || shows(again, "订单"));
    }

    @Test
    public void saveWithoutAChangeIsACancelAndCancelRestoresTheList() throws Exception {
        String phone = "13901920002";
        Activity page = stage(phone);
        tap(page, "编辑");
        tap(page, "保存");
        assertNotNull(withText(page, "编辑"));
        // Saving with no change only leaves edit mode; nothing is stored for the user.
        assertNull(StandInServer.userValue(phone, "_stageMenus"));

        tap(page, "编辑");
        group(page, "订单").findViewById(R.id.buttonRemoveAll).performClick();
        idle(100);
        // Removed items stay listed in edit mode but with their icon dimmed to 0.25 alpha; adding
        // them all back restores 1.
        assertEquals(0.25f, icon(page, "全部订单").getAlpha(), 0);
        group(page, "订单").findViewById(R.id.buttonAddAll).performClick();
        idle(100);
        assertEquals(1f, icon(page, "全部订单").getAlpha(), 0);
        tap(page, "设置");
        // Cancel brings back the hidden item and the removed group, and nothing is saved.
        tap(page, "取消");
        assertNotNull(withText(page, "设置"));
        assertNotNull(withText(page, "全部运单"));
        assertNull(StandInServer.userValue(phone, "_stageMenus"));
    }
}
