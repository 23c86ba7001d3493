/*
 * Checks the common-lines pages for road and water carriers: the lines list with its recommended
 * goods, managing rows, the add-line page with its two area pickers, and a line's goods list.
 * Tests log in with main, open pages by route and wait on adapter counts with lines. Area picks go
 * through picker, which finds the SelectAreasActivity intent among the for-result starts; the test
 * then builds that picker and hands its result back with receiveResult. Only the seeded user comes
 * from StandInServer.
 */
package com.ld.technology.station.ui.item1_goods.other.lines;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.build;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.waitForStarted;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.technology.station.R;
import com.ld.technology.station.bean.AreaBean;
import com.ld.technology.station.view.AreaShowAddView;
import com.lorsator.ktui.KtUi;
import com.ld.technology.station.ui.pub.SelectAreasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StandInServer;

/** Common lines & recommended goods; add a line, a line's goods: placeholder pages, no server calls. */
@RunWith(RobolectricTestRunner.class)
public class LinesJobsTest {

    private static Activity main(String phone, int type, String title) throws Exception {
        agreed();
        StandInServer.user(phone).put("name", "张三").put("transTypeCode", type).put("transTypeTitle", title).put("isVerify", true);
        return loginByCode(phone);
    }

    /**
     * Both lists fill asynchronously, so this waits until the lines adapter and the recommended
     * adapter reach the given counts, then idles so rows are laid out before any tap.
     */
    private static void lines(View page, int lines, int goods) {
        LinesListView view = page.findViewById(R.id.linesListView);
        RecyclerView recommend = page.findViewById(R.id.recyclerRecommend);
        waitFor(() -> view.getAdapter().getData().size() == lines && recommend.getAdapter().getItemCount() == goods);
        idle(100);
    }

    /** The area picker the page started for a result (pages started earlier are skipped). */
    private static Intent picker(Activity page) {
        // Idles so the start is queued, then pops queued for-result intents until one targets
        // SelectAreasActivity; the ones skipped are dropped from the queue.
        idle(100);
        Intent i = shadowOf(page).getNextStartedActivityForResult().intent;
        while (i.getComponent() == null || !SelectAreasActivity.class.getName().equals(i.getComponent().getClassName())) {
            i = shadowOf(page).getNextStartedActivityForResult().intent;
        }
        return i;
    }

    @Test
    public void commonLinesAreManagedAndOpenTheAddLinePageAndALinesGoods() throws Exception {
        Activity main = main("13902130001", 1, "公路运输");
        Activity page = open(main, "goods1");
        View root = page.getWindow().getDecorView();
        lines(root, 4, 2);
        LinesListView view = root.findViewById(R.id.linesListView);
        // Before 管理 no row shows 删除.
        assertNull(withText(root, "删除"));

        // 管理: each row shows 编辑/删除; a deleted row leaves the list; 完成 hides them again
        tap(page, "管理");
        assertNotNull(withText(page, "完成"));
        // withText gives the first 删除 found, and one click removes that row, so 4 rows become 3.
        withText(page, "删除").performClick();
        idle(100);
        assertEquals(3, view.getAdapter().getData().size());
        tap(page, "完成");
        assertNotNull(withText(page, "管理"));
        assertNull(withText(root, "删除"));

        // 添加线路 → the add-line page; a line → its goods
        while (nextStarted() != null) ;
        tap(page, "+ 添加线路");
        assertEquals(AddLinesActivity.class.getName(), waitForStarted().get(0).getComponent().getClassName());
        // Tapping a row's origin text opens that line's goods.
        tap(page, "始发地");
        assertEquals(LineGoodsActivity.class.getName(), waitForStarted().get(0).getComponent().getClassName());

        // the water carrier's goods tab: its second page is the same lines page
        Activity goods3 = open(main, "goods3");
        ViewPager pager = goods3.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        idle(100);
        // With the pager on page 1, its last attached child is taken as that page's root, and it
        // must show the same 4 lines and 2 goods.
        lines(pager.getChildAt(pager.getChildCount() - 1), 4, 2);
    }

    @Test
    public void addLinePicksOriginAndDestinationAreasAndLineGoodsListsTen() throws Exception {
        Activity main = main("13902130002", 1, "公路运输");
        Activity page = open(open(main, "goods1"), "addLines");
        AreaShowAddView origin = page.findViewById(R.id.areaShowAddView0);
        AreaShowAddView dest = page.findViewById(R.id.areaShowAddView1);
        idle(100);
        // The origin view starts with no areas; its only cell is 添加.
        assertEquals(0, origin.getData().size());

        // origin: 添加 → the area picker titled 选择始发地 → 江苏省 comes back before the 添加 cell
        withText(origin, "添加").performClick();
        Intent pick = picker(page);
        assertEquals("选择始发地", pick.getStringExtra("title"));
        // build creates the picker from the captured intent; the province, then 全省, then OK set
        // its result intent.
        SelectAreasActivity picker = build(pick);
        waitFor(() -> withText(picker.getWindow().getDecorView(), "江苏省") != null);
        tap(picker, "江苏省");
        tap(picker, "全省");
        picker.findViewById(R.id.buttonOk).performClick();
        idle(100);
        // Hands the picker's result intent to the add-line page under the intent it was started
        // with, as if the picker had returned.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle(100);
        List<AreaBean> picked = origin.getData();
        assertEquals(1, picked.size());
        assertEquals("江苏省", picked.get(0).getName());
        assertNotNull(withText(origin, "江苏省"));
        // The picked area is listed and the 添加 cell stays, while the destination is untouched.
        assertNotNull(withText(origin, "添加"));
        assertEquals(0, dest.getData().size());

        // the destination's picker has its own title; the origin's close icon drops 江苏省
        withText(dest, "添加").performClick();
        assertEquals("选择目的地", picker(page).getStringExtra("title"));
        // The cell is the parent of the area's text; its close icon is found through KtUi by the
        // name imageView.
        View cell = (View) withText(origin, "江苏省").getParent();
        cell.findViewById(KtUi.INSTANCE.getId("imageView")).performClick();
        idle(100);
        assertEquals(0, origin.getData().size());

        // the line's goods: ten placeholder orders
        Activity goods = open(page, "lineGoods");
        assertEquals("线路货源", ((TextView) withText(goods, "线路货源")).getText().toString());
        RecyclerView list = goods.findViewById(R.id.recyclerView);
        // The list fills asynchronously; the wait ends at exactly ten rows.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 10);
    }
}
