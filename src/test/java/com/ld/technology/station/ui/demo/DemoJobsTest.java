/*
 * Tests of the demo screens. Each one opens a page, by route through open() or directly with
 * Robolectric.buildActivity, and checks it through the data list of a BaseQuickAdapter.
 * tenRowsAndPull is shared by the list and search demos. It waits for ten rows, plays a pull-down
 * gesture, ends the refresh spinner's animation by reflection, and then waits for a new first row.
 * Whether a reload happened is judged by object identity of the first row, not by count, because
 * both loads hold ten rows.
 */
package com.ld.technology.station.ui.demo;

import static com.ld.technology.station.AppSteps.agreed;
import static com.ld.technology.station.AppSteps.answer;
import static com.ld.technology.station.AppSteps.follow;
import static com.ld.technology.station.AppSteps.idle;
import static com.ld.technology.station.AppSteps.loginByCode;
import static com.ld.technology.station.AppSteps.nextStarted;
import static com.ld.technology.station.AppSteps.open;
import static com.ld.technology.station.AppSteps.picker;
import static com.ld.technology.station.AppSteps.tap;
import static com.ld.technology.station.AppSteps.waitFor;
import static com.ld.technology.station.AppSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ld.technology.station.R;
import com.ld.technology.station.ui.TestActivity;
import com.lorsator.ktui.KtUi;
import com.lorsator.ktui.custom.KtRefreshLayout;
import com.lorsator.mvp.FragmentPathActivity;
import com.tencent.qcloud.tuicore.dao.SpCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/** The demo screens: lists with refresh, search, select, tabs and button pages. */
@RunWith(RobolectricTestRunner.class)
public class DemoJobsTest {

    private static Activity main(String phone) throws Exception {
        agreed();
        return loginByCode(phone);
    }

    /**
     * The list's adapter must be a BaseQuickAdapter. Its data list is what the page has loaded,
     * whether or not the rows have been laid out.
     */
    private static List<?> rows(View list) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) list).getAdapter()).getData();
    }

    /**
     * Ten rows show; a pull down on the list reloads ten fresh ones in their place (the spinner's
     * settling animation does not run here, so its end is played).
     */
    private static void tenRowsAndPull(View refresh, View list) throws Exception {
        // The old first row is kept so a reload can be seen as a different object in position 0.
        waitFor(() -> rows(list).size() == 10);
        Object first = rows(list).get(0);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The finger goes down at y=10 in the middle of the list. Fifteen moves follow at y = 40,
        // 80, ..., 600, then it lifts at 600 after 700 ms, a pull of 590 pixels.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 600; y += 40) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue(((KtRefreshLayout) refresh).isRefreshing());
        // onAnimationEnd is a protected View method, so it is called by reflection. Each ImageView
        // child of the refresh layout, taken to be the spinner, gets it, and the refresh then goes
        // on to finish.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < ((ViewGroup) refresh).getChildCount(); i++) {
            if (((ViewGroup) refresh).getChildAt(i) instanceof ImageView) end.invoke(((ViewGroup) refresh).getChildAt(i));
        }
        // Only once the first row is a new object has the reload landed. Then the count is checked
        // again and the spinner must be off.
        waitFor(() -> rows(list).get(0) != first);
        assertEquals(10, rows(list).size());
        assertFalse(((KtRefreshLayout) refresh).isRefreshing());
    }

    @Test
    public void demoListActivityShowsTenRowsAndRefreshes() throws Exception {
        DemoListActivity page = open(main("13902910001"), "demoActList");
        withText(page, "列表示例");
        tenRowsAndPull(page.findViewById(R.id.refreshLayout), page.findViewById(R.id.recyclerView));
    }

    @Test
    public void demoListFragmentIsHostedAndRefreshes() throws Exception {
        FragmentPathActivity page = open(main("13902910002"), "demoFragList");
        // The route opens a FragmentPathActivity whose "fragClass" extra names DemoListFragment.
        assertEquals(DemoListFragment.class.getName(), page.getIntent().getStringExtra("fragClass"));
        // The fragment's view arrives after the activity, so the test waits before looking up the
        // list and the refresh layout.
        waitFor(() -> page.findViewById(R.id.recyclerView) != null);
        tenRowsAndPull(page.findViewById(R.id.refreshLayout), page.findViewById(R.id.recyclerView));
    }

    @Test
    public void searchDemoSearchesAndReloadsTenRows() throws Exception {
        SearchDemoActivity page = open(main("13902910003"), "searchDemo");
        withText(page, "累计运单");
        View list = page.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list).size() == 10);
        Object first = rows(list).get(0);
        EditText search = (EditText) withText(page, "搜索关键词");
        // The keyword is set and then the IME search action is sent, the way a keyboard's search
        // key submits it. The ten rows are then replaced.
        search.setText("苏A");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list).get(0) != first);
        assertEquals(10, rows(list).size());
        tenRowsAndPull(page.findViewById(R.id.refreshLayout), list);
    }

    @Test
    public void selectDemoReturnsTheTappedRow() throws Exception {
        Activity main = main("13902910004");
        // A one-element array lets the callback store the tapped bean, because a lambda cannot
        // assign a local variable.
        SelectUiDemoActivity.Bean[] picked = {null};
        SelectUiDemoActivityKt.selectDemo(main, bean -> {
            picked[0] = bean;
            // The callback's return value is not used; null satisfies its declared return type.
            return null;
        });
        SelectUiDemoActivity picker = picker(main);
        withText(picker, "标题");
        // The list's id is looked up by name through KtUi, not through this app's R class.
        RecyclerView list = picker.findViewById(KtUi.INSTANCE.getId("listView"));
        // The test waits for at least ten items in the adapter and at least one laid-out child
        // before tapping.
        waitFor(() -> list.getAdapter().getItemCount() >= 10 && list.getChildCount() > 0);
        assertNull(picked[0]);
        View row = list.getChildAt(0);
        while (!row.hasOnClickListeners()) row = ((ViewGroup) row).getChildAt(0);
        row.performClick();
        idle(100);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // answer passes the picker's result back to Main; only then does the callback fill
        // picked[0].
        answer(main, picker);
        assertNotNull(picked[0]);
        assertEquals("", picked[0].getId());
    }

    @Test
    public void tabAndButtonDemosOpenedByClass() throws Exception {
        agreed();
        // DemoTabActivity is built directly by class here, without a route.
        DemoTabActivity tabs = Robolectric.buildActivity(DemoTabActivity.class).setup().get();
        for (String tab : new String[]{"全部", "未发货", "已发货", "已完成"}) withText(tabs, tab);
        // The list sits in the first tab's page, so the test waits for both the view and its ten
        // rows.
        waitFor(() -> tabs.findViewById(R.id.recyclerView) != null && rows(tabs.findViewById(R.id.recyclerView)).size() == 10);
        tap(tabs, "未发货");
        waitFor(() -> withText(tabs.getWindow().getDecorView(), "开始") != null);
        assertNotNull(tabs.findViewById(R.id.postImageView));
        tap(tabs, "开始");
        // Tapping 开始 on the 未发货 page starts another DemoTabActivity, and follow builds that new
        // instance.
        DemoTabActivity again = follow(DemoTabActivity.class);
        withText(again, "标签示例");

        DemoActivity button = Robolectric.buildActivity(DemoActivity.class).setup().get();
        tap(button, "确定");
        // 确定 neither finishes DemoActivity nor starts a page.
        assertFalse(button.isFinishing());
        assertNull(nextStarted());

        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        EditText url = test.findViewById(R.id.editText);
        // A freshly built TestActivity shows its default address in the edit text.
        assertEquals("http://10.19.11.198/test/ds.html?title=测试", url.getText().toString());
        url.setText("https://example.com/a.html");
        // Typing in the field stores the text in SpCache's name at once.
        assertEquals("https://example.com/a.html", SpCache.INSTANCE.getName());
        TestActivity reopened = Robolectric.buildActivity(TestActivity.class).setup().get();
        // A second TestActivity reads the stored text back into its field.
        assertEquals("https://example.com/a.html", ((EditText) reopened.findViewById(R.id.editText)).getText().toString());
    }
}
